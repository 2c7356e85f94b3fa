// Stand-in for the Bukkit API, written for ZenreVia's build and the stand-in server; not the real library.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public class OfflinePlayer {
    private final UUID uuid;
    private final String name;

    public OfflinePlayer(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public UUID getUniqueId() { return uuid; }
    public String getName() { return name; }
    public boolean isOnline() { return getPlayer() != null; }

    /** The online player with this UUID, or null. */
    public Player getPlayer() {
        Player player = name == null ? null : Bukkit.getServer().getPlayer(name);
        return player != null && player.getUniqueId().equals(uuid) ? player : null;
    }
}
