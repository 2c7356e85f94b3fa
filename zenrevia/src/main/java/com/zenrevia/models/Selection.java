package com.zenrevia.models;

import org.bukkit.Location;

/**
 * The two block corners a player marked with the wand or /tg tpos1 and /tg tpos2. Either may
 * still be null.
 */
public class Selection {
    private Location pos1;
    private Location pos2;

    public Location getPos1() { return pos1; }
    public void setPos1(Location pos1) { this.pos1 = pos1; }
    public Location getPos2() { return pos2; }
    public void setPos2(Location pos2) { this.pos2 = pos2; }

    /**
     * The lower corner per axis, in pos1's world. Both corners must be set.
     */
    public Location getMin() {
        return new Location(pos1.getWorld(),
                Math.min(pos1.getX(), pos2.getX()),
                Math.min(pos1.getY(), pos2.getY()),
                Math.min(pos1.getZ(), pos2.getZ()));
    }

    /**
     * The upper corner per axis, in pos1's world. Both corners must be set.
     */
    public Location getMax() {
        return new Location(pos1.getWorld(),
                Math.max(pos1.getX(), pos2.getX()),
                Math.max(pos1.getY(), pos2.getY()),
                Math.max(pos1.getZ(), pos2.getZ()));
    }
}
