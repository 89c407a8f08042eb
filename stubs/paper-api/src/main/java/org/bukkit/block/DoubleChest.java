// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/** The holder of a joined pair of chests. */
public class DoubleChest implements InventoryHolder {
    private final Inventory inventory;
    private final InventoryHolder left;
    private final InventoryHolder right;

    public DoubleChest(Inventory inventory, InventoryHolder left, InventoryHolder right) {
        this.inventory = inventory;
        this.left = left;
        this.right = right;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public InventoryHolder getLeftSide() {
        return left;
    }

    public InventoryHolder getRightSide() {
        return right;
    }

    public Location getLocation() {
        return left instanceof BlockState state ? state.getLocation() : null;
    }
}
