/*
 * Resolves the wand material once, when the class loads, by trying the current name and then the
 * legacy one, with STICK as the fallback when neither matches; the other helpers test items
 * against that material and read a player's main-hand item.
 */
package com.zenrevia.utils;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Small compatibility helpers for material names that differ between
 * server versions.
 */
public final class CompatibilityUtils {

    private static final Material WAND_MATERIAL = findMaterial(
        "WOODEN_AXE",
        "WOOD_AXE"
    );

    private CompatibilityUtils() {
    }

    public static Material getWandMaterial() {
        return WAND_MATERIAL != null ? WAND_MATERIAL : Material.STICK;
    }

    public static boolean isWandMaterial(ItemStack item) {
        return item != null && item.getType() == getWandMaterial();
    }

    public static ItemStack getMainHandItem(Player player) {
        return player.getInventory().getItemInMainHand();
    }

    /**
     * Returns null when neither name matches, which getWandMaterial then turns into STICK.
     */
    private static Material findMaterial(String currentName, String legacyName) {
        Material material = Material.matchMaterial(currentName);
        if (material != null) {
            return material;
        }
        return Material.matchMaterial(legacyName);
    }
}
