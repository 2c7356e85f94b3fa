// Stand-in for the Bukkit API, written for ZenreVia's build and the stand-in server; not the real library.
package org.bukkit;

/**
 * The materials the plugin names, and a few blocks to try its protection on.
 */
public enum Material {
    AIR, STONE, DIRT, WATER, LAVA,
    CHEST, TRAPPED_CHEST, BARREL, FURNACE, HOPPER, DISPENSER, DROPPER,
    OAK_DOOR, OAK_TRAPDOOR, OAK_FENCE_GATE,
    LEVER, STONE_BUTTON, STONE_PRESSURE_PLATE,
    WOODEN_AXE, STICK;

    /** The material of that name in any case, or null. */
    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.toUpperCase());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
