package com.valrerex.bukkit.item;

/** How worth lore is treated for an item matching a protected entry. */
public enum ProtectedPdcWorthLoreMode {
    /**
     * Checked before APPEND_ONLY when both modes match one stack.
     */
    STRIP,
    APPEND_ONLY
}
