/*
 * Answers PlaceholderAPI requests for online players only. onRequest finds the territory under the
 * player once and fetches the player's localized words from the LangManager. It then tests params
 * against a fixed chain of keys and returns the first match. Text results for a missing territory
 * or a yes/no state carry an '&' color code before the localized word, while counts, the owner
 * name and the on/off flag form are plain. A key that matches nothing falls through to null.
 */
package com.zenrevia.hooks;

import com.zenrevia.ZenreVia;
import com.zenrevia.models.Territory;

import java.util.List;
import java.util.UUID;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Expansion for "%zenrevia_<param>%" placeholders. Most values describe the territory at the
 * player's current location. The "has_territory", "count" and "territories" values come from the
 * player's own territory list instead.
 */
public class PlaceholderHook extends PlaceholderExpansion {

    private final ZenreVia plugin;

    public PlaceholderHook(ZenreVia plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getIdentifier() {
        return "zenrevia";
    }

    @Override
    public String getAuthor() {
        return "ZenreVia";
    }

    @Override
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean canRegister() {
        // Registration does not depend on any other plugin being present.
        return true;
    }

    @Override
    public boolean persist() {
        // Asks PlaceholderAPI to keep this expansion registered when PlaceholderAPI reloads its
        // expansions.
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, String params) {
        // Most keys depend on where the player stands, so an offline or null player gets an empty
        // string for every key.
        if (player == null || !player.isOnline()) return "";

        Player onlinePlayer = player.getPlayer();
        // isOnline can be true while getPlayer still returns null, so both checks are kept.
        if (onlinePlayer == null) return "";

        // Null when the player stands outside every territory; each branch below decides its own
        // fallback for that case.
        Territory territory = plugin.getTerritoryManager().getTerritoryAt(onlinePlayer.getLocation());

        // Gestión de idioma para placeholders
        String noneText = plugin.getLangManager().getPlaceholder(onlinePlayer, "none");
        // All eight words are fetched on every request, whichever key is asked for.
        String youText = plugin.getLangManager().getPlaceholder(onlinePlayer, "you");
        String yesText = plugin.getLangManager().getPlaceholder(onlinePlayer, "yes");
        String noText = plugin.getLangManager().getPlaceholder(onlinePlayer, "no");
        String guestText = plugin.getLangManager().getPlaceholder(onlinePlayer, "guest");
        String ownerText = plugin.getLangManager().getPlaceholder(onlinePlayer, "owner");
        String coOwnerText = plugin.getLangManager().getPlaceholder(onlinePlayer, "coowner");
        String memberText = plugin.getLangManager().getPlaceholder(onlinePlayer, "member");

        if (params.equalsIgnoreCase("name")) {
            return territory != null ? territory.getName() : "&7" + noneText;
        }

        if (params.equalsIgnoreCase("owner")) {
            if (territory == null) return "&7" + noneText;
            // Returns the bare name with no color code, unlike owner_display.
            return Bukkit.getOfflinePlayer(territory.getOwner()).getName();
        }

        if (params.equalsIgnoreCase("owner_display")) {
            if (territory == null) return "&7" + noneText;
            UUID owner = territory.getOwner();
            // The viewer sees the localized "you" in green when they own the territory, and the
            // owner's name in yellow otherwise.
            if (onlinePlayer.getUniqueId().equals(owner)) {
                return "&a" + youText;
            }
            return "&e" + Bukkit.getOfflinePlayer(owner).getName();
        }

        if (params.equalsIgnoreCase("size")) {
            return territory != null ? String.valueOf(territory.getSize()) : "0";
        }

        if (params.equalsIgnoreCase("members")) {
            return territory != null ? String.valueOf(territory.getMembers().size()) : "0";
        }

        if (params.equalsIgnoreCase("coowners")) {
            return territory != null ? String.valueOf(territory.getCoOwners().size()) : "0";
        }

        if (params.equalsIgnoreCase("has_territory")) {
            // Reads the player's own territory list, so it does not change with the player's
            // location.
            return String.valueOf(!plugin.getTerritoryManager().getPlayerTerritories(onlinePlayer.getUniqueId()).isEmpty());
        }

        if (params.equalsIgnoreCase("count")) {
            return String.valueOf(plugin.getTerritoryManager().getPlayerTerritories(onlinePlayer.getUniqueId()).size());
        }

        if (params.equalsIgnoreCase("max")) {
            // Falls back to 5 when the config key is absent.
            return String.valueOf(plugin.getConfig().getInt("settings.max-territories-per-player", 5));
        }

        if (params.equalsIgnoreCase("territories")) {
            List<String> territories = plugin.getTerritoryManager().getPlayerTerritories(onlinePlayer.getUniqueId());
            if (territories.isEmpty()) return "&7" + noneText;
            // For example, a list of Home and Farm gives "Home, Farm".
            return String.join(", ", territories);
        }

        if (params.equalsIgnoreCase("in_territory")) {
            return territory != null ? "&a" + yesText : "&c" + noText;
        }

        if (params.equalsIgnoreCase("can_build")) {
            // Outside territories nothing restricts building, so the answer is yes.
            if (territory == null) return "&a" + yesText;
            return territory.canAccess(onlinePlayer) ? "&a" + yesText : "&c" + noText;
        }

        if (params.equalsIgnoreCase("role")) {
            if (territory == null) return "&7" + guestText;
            // Roles are tested in order owner, co-owner, member. A player found in several lists
            // gets the first match, and one in none is a guest.
            if (territory.getOwner().equals(onlinePlayer.getUniqueId())) {
                return "&6" + ownerText;
            }
            if (territory.getCoOwners().contains(onlinePlayer.getUniqueId())) {
                return "&e" + coOwnerText;
            }
            if (territory.getMembers().contains(onlinePlayer.getUniqueId())) {
                return "&a" + memberText;
            }
            return "&7" + guestText;
        }

        // Handle flags: %zenrevia_flag_<flagname>% and %zenrevia_flag_<flagname>_status%
        if (params.startsWith("flag_")) {
            // Unlike the keys above, this prefix match is case-sensitive; substring(5) strips
            // "flag_", leaving for example "pvp_status".
            String flagParam = params.substring(5);

            // Check if requesting status format
            if (flagParam.endsWith("_status")) {
                // Drops the 7 characters of "_status": "pvp_status" (10 characters) becomes "pvp".
                // Any flag parameter ending in "_status" always takes this branch.
                String flagName = flagParam.substring(0, flagParam.length() - 7);
                if (territory == null) {
                    return "&7" + plugin.getLangManager().getFlagStatus(onlinePlayer, false);
                }
                boolean value = territory.getFlag(flagName);
                // The status text is returned as the LangManager gives it, with no color prefix
                // added here.
                return plugin.getLangManager().getFlagStatus(onlinePlayer, value);
            }

            // Default flag format (on/off)
            if (territory == null) return "off";
            // The whole remainder after "flag_" is used as the flag name.
            boolean value = territory.getFlag(flagParam);
            return value ? "on" : "off";
        }

        // Null is returned for every key not matched above.
        return null;
    }
}
