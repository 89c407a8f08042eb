// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/** A block state that holds an inventory and may carry a custom name. */
public interface Container extends BlockState, InventoryHolder {
    @Override
    Inventory getInventory();

    Inventory getSnapshotInventory();

    void setCustomName(String name);

    String getCustomName();
}
