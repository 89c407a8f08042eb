/*
 * Static helpers over crafting-grid arrays that leave the caller's array unmodified. clone makes a
 * copy with air turned into null. consume works on such a copy to build the grid that remains
 * after a given number of crafts. totalItemCount sums the amounts. consume branches on the
 * operation type: compression takes from every occupied slot, decompression from the first
 * occupied slot only.
 */
package com.valtelio.plugin.craft;

import org.bukkit.inventory.ItemStack;

/** Copies and consumes crafting matrix stacks for compression, decompression, and batching. */
public final class CraftMatrix {

    private CraftMatrix() {
    }

    public static ItemStack[] clone(ItemStack[] matrix) {
        if (matrix == null) {
            // A null matrix yields an empty array rather than null, so consume then loops zero
            // times.
            return new ItemStack[0];
        }
        ItemStack[] copy = new ItemStack[matrix.length];
        for (int i = 0; i < matrix.length; i++) {
            copy[i] = matrix[i] == null || matrix[i].getType().isAir() ? null : matrix[i].clone();
        }
        return copy;
    }

    /** Consumes inputs for {@code times} successful crafts (times must not exceed {@link CraftMatrixAnalyzer#maxBatch}). */
    public static ItemStack[] consume(ItemStack[] matrix, CraftOperation operation, int times) {
        if (times <= 0) {
            throw new IllegalArgumentException("times must be positive");
        }
        ItemStack[] copy = clone(matrix);
        if (operation.type() == CraftOperation.Type.COMPRESS) {
            for (int i = 0; i < copy.length; i++) {
                ItemStack stack = copy[i];
                if (stack == null || stack.getType().isAir()) {
                    continue;
                }
                // Each craft takes one item from every slot. Example: a slot of 5 with times 3
                // keeps 2, and with times 5 it becomes null.
                int remaining = stack.getAmount() - times;
                if (remaining <= 0) {
                    copy[i] = null;
                } else {
                    stack.setAmount(remaining);
                }
            }
            return copy;
        }
        for (int i = 0; i < copy.length; i++) {
            ItemStack stack = copy[i];
            if (stack == null || stack.getType().isAir()) {
                continue;
            }
            int remaining = stack.getAmount() - times;
            if (remaining <= 0) {
                copy[i] = null;
            } else {
                stack.setAmount(remaining);
            }
            // Decompression has a single input slot, so only the first occupied slot is reduced.
            break;
        }
        return copy;
    }

    /** Total item count across the matrix. */
    public static int totalItemCount(ItemStack[] matrix) {
        int total = 0;
        for (ItemStack stack : matrix) {
            // Air and null slots add nothing to the total.
            if (stack != null && !stack.getType().isAir()) {
                total += stack.getAmount();
            }
        }
        return total;
    }
}
