package com.valrerex.bukkit.item;

/**
 * When the engine evaluates an item for catalog ID stamping.
 */
public enum StampReason {
    PICKUP,
    CRAFT,
    INVENTORY_CLICK,
    JOIN,
    INVENTORY_OPEN,
    /**
     * DOUBLE_CLICK and SHIFT_CLICK may reach the open screen's slots.
     */
    DOUBLE_CLICK,
    SHIFT_CLICK,
    OPERATIONAL_WEAR
}
