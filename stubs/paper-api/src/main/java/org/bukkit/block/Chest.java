// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

/** A chest block state; its inventory is the double inventory when joined. */
public interface Chest extends Container {
    Inventory getBlockInventory();
}
