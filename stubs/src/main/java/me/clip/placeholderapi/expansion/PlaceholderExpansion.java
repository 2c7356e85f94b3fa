// Stand-in for PlaceholderAPI, written for ZenreVia's build and the stand-in server; not the real library.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.OfflinePlayer;

/**
 * A plugin's placeholders, %identifier_params%, answered by onRequest.
 */
public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();
    public abstract String getAuthor();
    public abstract String getVersion();

    public boolean canRegister() { return true; }
    public boolean persist() { return false; }

    /** Null leaves the placeholder as it is. */
    public String onRequest(OfflinePlayer player, String params) { return null; }

    /** False when canRegister says no. */
    public boolean register() {
        if (!canRegister()) return false;
        PlaceholderAPI.register(this);
        return true;
    }

    public boolean unregister() {
        PlaceholderAPI.unregister(this);
        return true;
    }
}
