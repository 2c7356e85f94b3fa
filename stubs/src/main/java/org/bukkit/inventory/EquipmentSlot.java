// Stand-in for the Bukkit API, written for ZenreVia's build and the stand-in server; not the real library.
package org.bukkit.inventory;

/** The hand an interaction is made with. */
public enum EquipmentSlot {
    HAND, OFF_HAND
}
