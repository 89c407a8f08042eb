// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.inventory;

/** Whatever owns an inventory: a block state, an entity or a plug-in's menu. */
public interface InventoryHolder {
    Inventory getInventory();
}
