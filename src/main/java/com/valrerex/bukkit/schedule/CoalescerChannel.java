/*
 * Labels the kinds of coalescer a PlayerTickCoalescer can be built for.
 */
package com.valrerex.bukkit.schedule;

/** Known coalescer channels. */
public enum CoalescerChannel {
    STAMP_INVENTORY_REFRESH,
    STAMP_ACQUIRE_MERGE,
    GUI_DEBOUNCE,
    ADMIN_REFRESH,
    CRAFT_COMMIT
}
