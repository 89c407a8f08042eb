// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** A player-like entity with an inventory and an open menu. */
public interface HumanEntity extends Entity, org.bukkit.inventory.InventoryHolder, org.bukkit.command.CommandSender {
    @Override
    PlayerInventory getInventory();

    InventoryView getOpenInventory();

    InventoryView openInventory(Inventory inventory);

    void closeInventory();

    ItemStack getItemOnCursor();

    void setItemOnCursor(ItemStack item);
}
