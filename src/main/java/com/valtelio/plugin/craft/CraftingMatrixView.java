/*
 * Decides whether an inventory is a crafter block's grid and hands matrix reading to
 * CrafterInventoryAccess.
 */
package com.valtelio.plugin.craft;

import java.util.Optional;

import org.bukkit.block.Crafter;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** Resolves the crafting matrix from vanilla 2×2/3×3 player grids or the crafter block. */
public final class CraftingMatrixView {

    private CraftingMatrixView() {}

    /**
     * Null returns false; the CRAFTER inventory type or a Crafter holder is each enough on its own
     * to count.
     */
    public static boolean isCrafterGrid(Inventory inventory) {
        if (inventory == null) {
            return false;
        }
        return inventory.getType() == InventoryType.CRAFTER
                || inventory.getHolder() instanceof Crafter;
    }

    /**
     * Pure delegation; the Optional is exactly what CrafterInventoryAccess.readMatrix returns.
     */
    public static Optional<ItemStack[]> matrix(Inventory inventory) {
        return CrafterInventoryAccess.readMatrix(inventory);
    }
}
