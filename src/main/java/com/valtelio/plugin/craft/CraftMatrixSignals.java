package com.valtelio.plugin.craft;

import org.bukkit.inventory.ItemStack;

/** Detects Valtelio items in a crafting matrix — used to clear stale recipe outputs. */
public final class CraftMatrixSignals {

    private CraftMatrixSignals() {
    }

    /**
     * Returns true as soon as one slot parses as a compressed item. A null matrix gives false.
     */
    public static boolean containsCompressed(ItemStack[] matrix, CompressedItemService items) {
        if (matrix == null) {
            return false;
        }
        for (ItemStack stack : matrix) {
            if (stack != null && !stack.getType().isAir() && items.parse(stack).isPresent()) {
                return true;
            }
        }
        return false;
    }
}
