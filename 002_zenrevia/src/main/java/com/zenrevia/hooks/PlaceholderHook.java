/*
 * Resolves PlaceholderAPI requests for the zenrevia identifier by mapping the text after the
 * prefix to a string. onRequest looks up the territory at the online player's location once, then
 * tests each known key in turn and returns at the first match. has_territory, count and
 * territories instead query the player's own territory list from the manager, and max reads the
 * config. Offline players get an empty string and unrecognised keys get null.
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
 * Answers %zenrevia_<params>% for PlaceholderAPI. Most values describe the territory at the
 * player's current location, not the player's own territories.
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
        return true;
    }

    @Override
    public boolean persist() {
        // Returning true keeps the expansion registered across PlaceholderAPI reloads; the plugin
        // removes it explicitly in onDisable.
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, String params) {
        // A location is needed for most keys, so offline players get an empty string. getPlayer is
        // checked again because it yields null whenever the player is not online here.
        if (player == null || !player.isOnline()) {
            return "";
        }

        Player onlinePlayer = player.getPlayer();
        if (onlinePlayer == null) {
            return "";
        }

        // Looked up once per request before the key is examined, so keys that ignore it still pay
        // for the lookup. Null means the player stands outside every territory.
        Territory territory = plugin.getTerritoryManager().getTerritoryAt(onlinePlayer.getLocation());

        // %zenrevia_name% - current territory name
        if (params.equalsIgnoreCase("name")) {
            // These plain keys are compared ignoring case, so NAME and name return the same value;
            // the flag_ keys further down are matched case-sensitively.
            return territory != null ? territory.getName() : "§7Немає";
        }

        // %zenrevia_owner% - territory owner name
        if (params.equalsIgnoreCase("owner")) {
            if (territory == null) return "§7Немає";
            return Bukkit.getOfflinePlayer(territory.getOwner()).getName();
        }

        // %zenrevia_owner_display% - owner or "Ви" if own territory
        if (params.equalsIgnoreCase("owner_display")) {
            if (territory == null) return "§7Немає";
            UUID ownerUUID = territory.getOwner();
            if (onlinePlayer.getUniqueId().equals(ownerUUID)) {
                return "§aВи";
            } else {
                return "§e" + Bukkit.getOfflinePlayer(ownerUUID).getName();
            }
        }

        // %zenrevia_size% - territory size
        if (params.equalsIgnoreCase("size")) {
            return territory != null ? String.valueOf(territory.getSize()) : "0";
        }

        // %zenrevia_members% - number of members
        if (params.equalsIgnoreCase("members")) {
            return territory != null ? String.valueOf(territory.getMembers().size()) : "0";
        }

        // %zenrevia_coowners% - number of co-owners
        if (params.equalsIgnoreCase("coowners")) {
            return territory != null ? String.valueOf(territory.getCoOwners().size()) : "0";
        }

        // %zenrevia_has_territory% - does player have any territory (true/false)
        if (params.equalsIgnoreCase("has_territory")) {
            // Based on the names the manager lists for the player's UUID, regardless of where the
            // player is standing.
            boolean has = !plugin.getTerritoryManager().getPlayerTerritories(onlinePlayer.getUniqueId()).isEmpty();
            return String.valueOf(has);
        }

        // %zenrevia_count% - number of territories owned by player
        if (params.equalsIgnoreCase("count")) {
            int count = plugin.getTerritoryManager().getPlayerTerritories(onlinePlayer.getUniqueId()).size();
            return String.valueOf(count);
        }

        // %zenrevia_max% - max territories allowed
        if (params.equalsIgnoreCase("max")) {
            // Falls back to 5 when settings.max-territories-per-player is absent from the config.
            return String.valueOf(plugin.getConfig().getInt("settings.max-territories-per-player", 5));
        }

        // %zenrevia_territories% - list of territory names owned by player
        if (params.equalsIgnoreCase("territories")) {
            List<String> tNames = plugin.getTerritoryManager().getPlayerTerritories(onlinePlayer.getUniqueId());
            if (tNames.isEmpty()) return "§7Немає";
            return String.join(", ", tNames);
        }

        // %zenrevia_flag_NAME% - flag status (on/off)
        if (params.startsWith("flag_") && !params.endsWith("_status")) {
            // Takes everything after the five-character flag_ prefix. For example, flag_chest
            // gives chest. Outside any territory every flag reads off.
            String flagName = params.substring(5);
            if (territory == null) return "off";
            return territory.getFlag(flagName) ? "on" : "off";
        }

        // %zenrevia_flag_NAME_status% - flag status with colors
        if (params.startsWith("flag_") && params.endsWith("_status")) {
            // Strips the five-character prefix and the seven-character _status suffix. For
            // flag_pvp_status (length 15), substring(5, 8) gives pvp.
            String flagName = params.substring(5, params.length() - 7);
            if (territory == null) return "§7ВИМКНЕНО";
            return territory.getFlag(flagName) ? "§aУВІМКНЕНО" : "§cВИМКНЕНО";
        }

        // %zenrevia_in_territory% - is player in a territory (colored yes/no)
        if (params.equalsIgnoreCase("in_territory")) {
            return territory != null ? "§aТак" : "§cНі";
        }

        // %zenrevia_can_build% - can player build here
        if (params.equalsIgnoreCase("can_build")) {
            // Outside any territory building counts as allowed, which matches the protection
            // listener: it cancels nothing where no territory is found.
            if (territory == null) return "§aТак";
            return territory.canAccess(onlinePlayer) ? "§aТак" : "§cНі";
        }

        // %zenrevia_role% - player's role in current territory
        if (params.equalsIgnoreCase("role")) {
            if (territory == null) return "§7Гість";
            // Roles are checked from highest to lowest, so a player listed as both co-owner and
            // member reports co-owner.
            if (territory.getOwner().equals(onlinePlayer.getUniqueId())) {
                return "§6Власник";
            } else if (territory.getCoOwners().contains(onlinePlayer.getUniqueId())) {
                return "§eСпіввласник";
            } else if (territory.getMembers().contains(onlinePlayer.getUniqueId())) {
                return "§aУчасник";
            } else {
                return "§7Гість";
            }
        }

        // Null tells PlaceholderAPI the key is unknown, so the placeholder text is left
        // unreplaced.
        return null;
    }
}
