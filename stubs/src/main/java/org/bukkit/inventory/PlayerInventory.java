// Stand-in for the Bukkit API, written for ZenreVia's build and the stand-in server; not the real library.
package org.bukkit.inventory;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * Nine hotbar slots; the player holds the first.
 */
public class PlayerInventory {
    private final Player owner;
    private final ItemStack[] slots = new ItemStack[9];

    public PlayerInventory(Player owner) { this.owner = owner; }

    /** An AIR stack when the hand is empty, never null. */
    public ItemStack getItemInMainHand() {
        return slots[0] != null ? slots[0] : new ItemStack(Material.AIR);
    }

    /** Each item goes to the first free slot; the server prints what the player got. */
    public void addItem(ItemStack... items) {
        for (ItemStack item : items) {
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] == null) {
                    slots[i] = item;
                    Bukkit.getServer().print(owner.getName() + " got " + ChatColor.stripColor(item.toString()));
                    break;
                }
            }
        }
    }
}
