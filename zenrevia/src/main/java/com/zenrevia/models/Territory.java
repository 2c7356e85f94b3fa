/*
 * Models one claimed cuboid: its name, owner, world, two corner locations, co-owner and member
 * sets, and a flag map. The constructor seeds that map from every Flag default. contains and
 * intersects test points and boxes against the corners, and getSize counts blocks. canAccess
 * checks owner, co-owners and members before falling back to the admin permission. The getters
 * return the live sets and map, so callers that change them change the territory.
 */
package com.zenrevia.models;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class Territory {
    private final String name;
    private final UUID owner;
    private final Set<UUID> coOwners = new HashSet<>();
    private final String world;
    private final Location min;
    private final Location max;
    private final Set<UUID> members = new HashSet<>();
    /**
     * Keyed by Flag key strings rather than the enum, so setFlag can store any string.
     */
    private final Map<String, Boolean> flags = new HashMap<>();

    public Territory(String name, UUID owner, String world, Location min, Location max) {
        this.name = name;
        this.owner = owner;
        this.world = world;
        this.min = min;
        this.max = max;

        for (Flag flag : Flag.values()) {
            flags.put(flag.getKey(), flag.getDefaultValue());
        }
    }

    public String getName() { return name; }
    public UUID getOwner() { return owner; }
    public Set<UUID> getCoOwners() { return coOwners; }
    public String getWorld() { return world; }
    public Location getMin() { return min; }
    public Location getMax() { return max; }
    public Set<UUID> getMembers() { return members; }
    public Map<String, Boolean> getFlags() { return flags; }

    public void addCoOwner(UUID player) { coOwners.add(player); }
    public void removeCoOwner(UUID player) { coOwners.remove(player); }
    public void addMember(UUID player) { members.add(player); }
    public void removeMember(UUID player) { members.remove(player); }

    /**
     * A key missing from the map reads as true; every Flag key is seeded in the constructor, so
     * only other strings hit this fallback.
     */
    public boolean getFlag(String flag) {
        return flags.getOrDefault(flag, true);
    }

    public void setFlag(String flag, boolean value) {
        flags.put(flag, value);
    }

    /**
     * Expects min to hold the smaller value on each axis. Bounds are inclusive but compared as raw
     * doubles, so x 10.5 falls outside when max x is 10.
     */
    public boolean contains(Location loc) {
        if (!loc.getWorld().getName().equals(world)) return false;
        return loc.getX() >= min.getX() && loc.getX() <= max.getX() &&
                loc.getY() >= min.getY() && loc.getY() <= max.getY() &&
                loc.getZ() >= min.getZ() && loc.getZ() <= max.getZ();
    }

    /**
     * Boxes overlap unless one lies wholly past the other on some axis. pos1 must be the lower
     * corner and pos2 the upper, and only coordinates are compared, not worlds.
     */
    public boolean intersects(Location pos1, Location pos2) {
        return !(max.getX() < pos1.getX() || min.getX() > pos2.getX() ||
                max.getY() < pos1.getY() || min.getY() > pos2.getY() ||
                max.getZ() < pos1.getZ() || min.getZ() > pos2.getZ());
    }

    /**
     * Each span is truncated to an int, then one is added so both edge blocks count. For example,
     * min (0,0,0) and max (9,4,9) give 10*5*10 = 500.
     */
    public int getSize() {
        return ((int) (max.getX() - min.getX()) + 1) *
                ((int) (max.getY() - min.getY()) + 1) *
                ((int) (max.getZ() - min.getZ()) + 1);
    }

    /**
     * Checks run in order: owner, co-owner, member, then the "zenrevia.admin" permission.
     */
    public boolean canAccess(Player player) {
        if (owner.equals(player.getUniqueId())) return true;
        if (coOwners.contains(player.getUniqueId())) return true;
        if (members.contains(player.getUniqueId())) return true;
        return player.hasPermission("zenrevia.admin");
    }

    public boolean isOwner(Player player) {
        return owner.equals(player.getUniqueId());
    }

    public boolean isCoOwner(Player player) {
        return coOwners.contains(player.getUniqueId());
    }
}
