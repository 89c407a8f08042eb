// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.inventory;

/** Where an item is held or worn. */
public enum EquipmentSlot {
    HAND,
    OFF_HAND,
    FEET,
    LEGS,
    CHEST,
    HEAD
}
