// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.event.inventory;

/** What a click does to the items. */
public enum InventoryAction {
    NOTHING,
    PICKUP_ALL,
    PICKUP_HALF,
    PLACE_ALL,
    PLACE_ONE,
    SWAP_WITH_CURSOR,
    MOVE_TO_OTHER_INVENTORY,
    HOTBAR_SWAP,
    COLLECT_TO_CURSOR,
    UNKNOWN
}
