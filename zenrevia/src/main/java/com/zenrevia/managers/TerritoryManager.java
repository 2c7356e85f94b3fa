/*
 * Keeps the server's territories in memory, keyed by lowercase name, along with each owner's list
 * of territory names and each player's pending selection. The constructor reads the count and size
 * limits from the plugin config, then fills both territory maps through FileManager. Every
 * successful change is written back at once through saveAll. The create, delete, co-owner, member
 * and flag operations share one pattern: look up by lowercase name, check the caller's role,
 * validate the target, change the Territory, message the players, then save. Failures send a
 * language-file message to the caller and return false instead of throwing.
 */
package com.zenrevia.managers;

import com.zenrevia.ZenreVia;
import com.zenrevia.models.Flag;
import com.zenrevia.models.Selection;
import com.zenrevia.models.Territory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class TerritoryManager {
    
    private final ZenreVia plugin;
    /**
     * Keys are lowercased names, so lookups ignore case, while each Territory keeps the name as it
     * was typed.
     */
    private final Map<String, Territory> territories = new ConcurrentHashMap<>();
    /**
     * Maps an owner's UUID to the names as typed at creation, not lowercased, so removal has to
     * compare ignoring case. Only owners are listed here, not co-owners or members.
     */
    private final Map<UUID, List<String>> playerTerritories = new HashMap<>();
    /**
     * Selections live only in memory and are never handed to FileManager.
     */
    private final Map<UUID, Selection> selections = new HashMap<>();
    private FileManager fileManager;
    
    /**
     * Default values, used when the config keys are absent.
     */
    private int maxTerritoriesPerPlayer = 5;
    /**
     * Both size limits are measured in blocks of volume, not in edge length.
     */
    private int minSize = 10;
    private int maxSize = 1000;
    
    /**
     * fileManager must be assigned before loadTerritories runs, because that method uses it.
     * Territories loaded from disk are not checked against the limits.
     */
    public TerritoryManager(ZenreVia plugin) {
        this.plugin = plugin;
        this.fileManager = new FileManager(plugin);
        loadConfig();
        loadTerritories();
    }
    
    private void loadConfig() {
        // The fields are their own defaults, so a missing config key leaves the limits unchanged.
        maxTerritoriesPerPlayer = plugin.getConfig().getInt("settings.max-territories-per-player", maxTerritoriesPerPlayer);
        minSize = plugin.getConfig().getInt("settings.min-size", minSize);
        maxSize = plugin.getConfig().getInt("settings.max-size", maxSize);
    }
    
    private void loadTerritories() {
        // FileManager fills the two maps passed to it in place.
        fileManager.loadTerritories(territories, playerTerritories);
    }
    
    public void saveAll() {
        // Writes both maps in full and is called after every successful change.
        fileManager.saveTerritories(territories, playerTerritories);
    }
    
    /**
     * Counts blocks including both corners, so min (0,0,0) and max (9,4,9) give 10 * 5 * 10 = 500.
     * This relies on getMin being at or below getMax on every axis, and the int cast truncates any
     * fraction.
     */
    public int getSelectionSize(Selection sel) {
        Location min = sel.getMin();
        Location max = sel.getMax();
        return (int) ((max.getX() - min.getX() + 1) * (max.getY() - min.getY() + 1) * (max.getZ() - min.getZ() + 1));
    }
    
    public boolean createTerritory(Player owner, String name, Location pos1, Location pos2) {
        // Names are unique ignoring case, so "Home" is refused while "home" exists.
        if (territories.containsKey(name.toLowerCase())) {
            owner.sendMessage(plugin.getLangManager().getMessage(owner, "territory-exists", "name", name));
            return false;
        }
        
        // For a new owner, getOrDefault returns a throwaway empty list that is only counted here.
        // The stored list is created at the add below.
        List<String> ownerTerritories = playerTerritories.getOrDefault(owner.getUniqueId(), new ArrayList<>());
        if (ownerTerritories.size() >= maxTerritoriesPerPlayer) {
            owner.sendMessage(plugin.getLangManager().getMessage(owner, "max-territories", "max", String.valueOf(maxTerritoriesPerPlayer)));
            return false;
        }
        
        // Sorts the corners per axis so min is at or below max however the two points were picked.
        // Both corners take pos1's world, and pos2's world is not compared.
        Location min = new Location(pos1.getWorld(), 
                Math.min(pos1.getX(), pos2.getX()),
                Math.min(pos1.getY(), pos2.getY()),
                Math.min(pos1.getZ(), pos2.getZ()));
        
        Location max = new Location(pos1.getWorld(), 
                Math.max(pos1.getX(), pos2.getX()),
                Math.max(pos1.getY(), pos2.getY()),
                Math.max(pos1.getZ(), pos2.getZ()));
        
        // Same formula as getSelectionSize: pos1 (5,64,5) and pos2 (0,60,0) give 6 * 5 * 6 = 180.
        int size = (int) ((max.getX() - min.getX() + 1) * (max.getY() - min.getY() + 1) * (max.getZ() - min.getZ() + 1));
        
        // Both bounds are inclusive, so a size exactly equal to minSize or maxSize is accepted.
        if (size < minSize) {
            owner.sendMessage(plugin.getLangManager().getMessage(owner, "size-too-small", "min", String.valueOf(minSize)));
            return false;
        }
        
        if (size > maxSize) {
            owner.sendMessage(plugin.getLangManager().getMessage(owner, "size-too-big", "max", String.valueOf(maxSize)));
            return false;
        }
        
        // Scans every territory, matches the world by name string, then tests the sorted box for
        // overlap.
        for (Territory existing : territories.values()) {
            if (existing.getWorld().equals(pos1.getWorld().getName()) && existing.intersects(min, max)) {
                owner.sendMessage(plugin.getLangManager().getMessage(owner, "territory-overlap", "name", existing.getName()));
                return false;
            }
        }
        
        Territory territory = new Territory(name, owner.getUniqueId(), pos1.getWorld().getName(), min, max);
        // Only the map key is lowercased. The Territory and the owner's list both keep the name as
        // typed.
        territories.put(name.toLowerCase(), territory);
        playerTerritories.computeIfAbsent(owner.getUniqueId(), k -> new ArrayList<>()).add(name);
        
        // Persists the new territory before the confirmation messages go out.
        saveAll();
        owner.sendMessage(plugin.getLangManager().getMessage(owner, "territory-created", "name", name));
        owner.sendMessage(plugin.getLangManager().getMessage(owner, "territory-created-size", "size", String.valueOf(size)));
        
        return true;
    }
    
    /**
     * Only a player who passes isOwner may delete a territory.
     */
    public boolean deleteTerritory(Player player, String name) {
        Territory territory = territories.get(name.toLowerCase());
        if (territory == null) {
            player.sendMessage(plugin.getLangManager().getMessage(player, "territory-not-found"));
            return false;
        }
        
        if (!territory.isOwner(player)) {
            player.sendMessage(plugin.getLangManager().getMessage(player, "not-owner"));
            return false;
        }
        
        // The owner list is looked up by the caller's UUID, which is valid because the isOwner
        // check has just passed.
        territories.remove(name.toLowerCase());
        List<String> ownerTerritories = playerTerritories.get(player.getUniqueId());
        if (ownerTerritories != null) {
            // Territory names are looked up case-insensitively
            ownerTerritories.removeIf(n -> n.equalsIgnoreCase(name));
        }
        
        saveAll();
        player.sendMessage(plugin.getLangManager().getMessage(player, "territory-deleted", "name", name));
        return true;
    }
    
    /**
     * The target is resolved through Bukkit.getPlayer, which finds only online players, so an
     * offline player cannot be named here.
     */
    public boolean addCoOwner(Player player, String territoryName, String targetName) {
        Territory territory = territories.get(territoryName.toLowerCase());
        if (territory == null) {
            player.sendMessage(plugin.getLangManager().getMessage(player, "territory-not-found"));
            return false;
        }
        
        if (!territory.isOwner(player)) {
            player.sendMessage(plugin.getLangManager().getMessage(player, "not-owner"));
            return false;
        }
        
        Player target = Bukkit.getPlayer(targetName);
        if (target == null) {
            player.sendMessage(plugin.getLangManager().getMessage(player, "player-not-found", "player", targetName));
            return false;
        }
        
        // A player who is already a co-owner gets "already-coowner" before the owner check is
        // reached.
        if (territory.getCoOwners().contains(target.getUniqueId())) {
            player.sendMessage(plugin.getLangManager().getMessage(player, "already-coowner", "player", targetName));
            return false;
        }
        
        if (territory.getOwner().equals(target.getUniqueId())) {
            player.sendMessage(plugin.getLangManager().getMessage(player, "is-owner", "player", targetName));
            return false;
        }
        
        // Here the players are messaged first and the save comes after the change.
        territory.addCoOwner(target.getUniqueId());
        player.sendMessage(plugin.getLangManager().getMessage(player, "coowner-added", "player", targetName, "territory", territoryName));
        target.sendMessage(plugin.getLangManager().getMessage(target, "coowner-added-target", "territory", territoryName));
        saveAll();
        return true;
    }
    
    public boolean removeCoOwner(Player player, String territoryName, String targetName) {
        Territory territory = territories.get(territoryName.toLowerCase());
        if (territory == null) {
            player.sendMessage(plugin.getLangManager().getMessage(player, "territory-not-found"));
            return false;
        }
        
        if (!territory.isOwner(player)) {
            player.sendMessage(plugin.getLangManager().getMessage(player, "not-owner"));
            return false;
        }
        
        Player target = Bukkit.getPlayer(targetName);
        if (target == null) {
            player.sendMessage(plugin.getLangManager().getMessage(player, "player-not-found", "player", targetName));
            return false;
        }
        
        // Owners never reach the co-owner set through addCoOwner, so the membership test alone
        // decides whether removal goes ahead.
        if (!territory.getCoOwners().contains(target.getUniqueId())) {
            player.sendMessage(plugin.getLangManager().getMessage(player, "not-coowner", "player", targetName));
            return false;
        }
        
        territory.removeCoOwner(target.getUniqueId());
        player.sendMessage(plugin.getLangManager().getMessage(player, "coowner-removed", "player", targetName, "territory", territoryName));
        target.sendMessage(plugin.getLangManager().getMessage(target, "coowner-removed-target", "territory", territoryName));
        saveAll();
        return true;
    }
    
    /**
     * Owners and co-owners may both manage members. The checks below refuse the owner and any
     * co-owner as the target, so a player added here holds only the member role.
     */
    public boolean addMember(Player player, String territoryName, String targetName) {
        Territory territory = territories.get(territoryName.toLowerCase());
        if (territory == null) {
            player.sendMessage(plugin.getLangManager().getMessage(player, "territory-not-found"));
            return false;
        }
        
        if (!territory.isOwner(player) && !territory.isCoOwner(player)) {
            player.sendMessage(plugin.getLangManager().getMessage(player, "not-owner-or-coowner"));
            return false;
        }
        
        Player target = Bukkit.getPlayer(targetName);
        if (target == null) {
            player.sendMessage(plugin.getLangManager().getMessage(player, "player-not-found", "player", targetName));
            return false;
        }
        
        if (territory.getMembers().contains(target.getUniqueId())) {
            player.sendMessage(plugin.getLangManager().getMessage(player, "already-member", "player", targetName));
            return false;
        }
        
        if (territory.getOwner().equals(target.getUniqueId())) {
            player.sendMessage(plugin.getLangManager().getMessage(player, "is-owner", "player", targetName));
            return false;
        }
        
        if (territory.getCoOwners().contains(target.getUniqueId())) {
            player.sendMessage(plugin.getLangManager().getMessage(player, "is-coowner", "player", targetName));
            return false;
        }
        
        territory.addMember(target.getUniqueId());
        player.sendMessage(plugin.getLangManager().getMessage(player, "member-added", "player", targetName, "territory", territoryName));
        target.sendMessage(plugin.getLangManager().getMessage(target, "member-added-target", "territory", territoryName));
        saveAll();
        return true;
    }
    
    public boolean removeMember(Player player, String territoryName, String targetName) {
        Territory territory = territories.get(territoryName.toLowerCase());
        if (territory == null) {
            player.sendMessage(plugin.getLangManager().getMessage(player, "territory-not-found"));
            return false;
        }
        
        if (!territory.isOwner(player) && !territory.isCoOwner(player)) {
            player.sendMessage(plugin.getLangManager().getMessage(player, "not-owner-or-coowner"));
            return false;
        }
        
        Player target = Bukkit.getPlayer(targetName);
        if (target == null) {
            player.sendMessage(plugin.getLangManager().getMessage(player, "player-not-found", "player", targetName));
            return false;
        }
        
        // Removal needs only the member check, with no role checks on the target.
        if (!territory.getMembers().contains(target.getUniqueId())) {
            player.sendMessage(plugin.getLangManager().getMessage(player, "not-member", "player", targetName));
            return false;
        }
        
        territory.removeMember(target.getUniqueId());
        player.sendMessage(plugin.getLangManager().getMessage(player, "member-removed", "player", targetName, "territory", territoryName));
        target.sendMessage(plugin.getLangManager().getMessage(target, "member-removed-target", "territory", territoryName));
        saveAll();
        return true;
    }
    
    public boolean setFlag(Player player, String territoryName, String flagKey, String value) {
        Territory territory = territories.get(territoryName.toLowerCase());
        if (territory == null) {
            player.sendMessage(plugin.getLangManager().getMessage(player, "territory-not-found"));
            return false;
        }
        
        if (!territory.isOwner(player) && !territory.isCoOwner(player)) {
            player.sendMessage(plugin.getLangManager().getMessage(player, "not-owner-or-coowner"));
            return false;
        }
        
        // Unknown keys get the full list of valid flag keys in reply.
        Flag flag = Flag.fromKey(flagKey);
        if (flag == null) {
            player.sendMessage(plugin.getLangManager().getMessage(player, "unknown-flag"));
            player.sendMessage(plugin.getLangManager().getMessage(player, "available-flags-list", "flags", Flag.getAllKeys()));
            return false;
        }
        
        boolean newValue;
        // With no value, the flag flips: a flag that is currently on turns off.
        if (value == null) {
            newValue = !territory.getFlag(flag.getKey());
        } else {
            // Only "on", "true" or "1", in any case, mean on. Any other text, such as "yes", turns
            // the flag off rather than being rejected.
            newValue = value.equalsIgnoreCase("on") || value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1");
        }
        
        // The flag is stored under the key from the Flag enum, not the text the player typed.
        territory.setFlag(flag.getKey(), newValue);
        String status = plugin.getLangManager().getFlagStatus(player, newValue);
        player.sendMessage(plugin.getLangManager().getMessage(player, "flag.changed", "flag", flag.getKey(), "status", status));
        saveAll();
        return true;
    }
    
    public Territory getTerritory(String name) {
        // Ignores case and returns null when no territory has that name.
        return territories.get(name.toLowerCase());
    }
    
    /**
     * Returns the first territory in map order whose contains test passes, or null. Each call
     * scans all territories.
     */
    public Territory getTerritoryAt(Location loc) {
        for (Territory territory : territories.values()) {
            if (territory.contains(loc)) {
                return territory;
            }
        }
        return null;
    }
    
    public List<String> getPlayerTerritories(UUID uuid) {
        // For a known owner this returns the stored list itself, so changes to it change the
        // manager's state. For an unknown UUID it returns a new empty list that is never stored.
        return playerTerritories.getOrDefault(uuid, new ArrayList<>());
    }
    
    public Selection getSelection(UUID playerUUID) {
        // Returns null when the player has no selection.
        return selections.get(playerUUID);
    }
    
    public void setSelection(UUID playerUUID, Selection selection) {
        // Replaces any earlier selection held for that player.
        selections.put(playerUUID, selection);
    }
    
    public void removeSelection(UUID playerUUID) {
        selections.remove(playerUUID);
    }
    
    public Collection<Territory> getAllTerritories() {
        // Returns a live view of the map's values, so later creates and deletes show up in it.
        return territories.values();
    }
}
