// Stand-in for the Bukkit API, written for ZenreVia's build and the stand-in server; not the real library.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private ItemMeta meta;

    public ItemStack(Material type) { this.type = type; }

    public Material getType() { return type; }
    public boolean hasItemMeta() { return meta != null; }

    /** The item's meta, or a new empty one that setItemMeta stores. */
    public ItemMeta getItemMeta() { return meta != null ? meta : new ItemMeta(); }
    public boolean setItemMeta(ItemMeta itemMeta) {
        this.meta = itemMeta;
        return true;
    }

    @Override
    public String toString() {
        return meta == null ? type.name() : type + " \"" + meta.getDisplayName() + "\" " + meta.getLore();
    }
}
