package com.valrerex.bukkit.gui.guide;

/**
 * Chest slots of the shared three-by-three recipe grid.
 *
 * <p>The grid takes columns 2–4 of rows 1–3, so its middle row (20–22) lines up with the
 * shapeless row of {@link RecipeGuideChestRenderer}, and the arrow (23) and result (24) sit just
 * to its right:
 * <pre>
 * 11 12 13
 * 20 21 22  23 → 24
 * 29 30 31
 * </pre>
 */
public final class ShapedRecipeGridSlots {
    /** The nine grid slots, row by row from the top-left. */
    public static final int[] SHAPED_GRID = {
            11, 12, 13,
            20, 21, 22,
            29, 30, 31
    };

    private ShapedRecipeGridSlots() {}

    /** Chest slot for a grid cell; row and column run from 0 to 2. */
    public static int shapedSlot(int row, int col) {
        return SHAPED_GRID[row * 3 + col];
    }
}
