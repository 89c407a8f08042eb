package com.valtelio.plugin.craft;

/**
 * Decompress recipe patterns for the 3×3 crafter grid: the single ingredient 'A' in one slot.
 */
final class CrafterDecompressShapes {

    private CrafterDecompressShapes() {}

    /**
     * Row-major: slot 0 is top-left, slot 2 top-right and slot 8 bottom-right. Indices outside 0–8
     * throw.
     */
    static String[] patternForSlot(int slotIndex) {
        if (slotIndex < 0 || slotIndex > 8) {
            throw new IllegalArgumentException("3×3 matrix slot index must be 0–8, got " + slotIndex);
        }
        String[] rows = {"   ", "   ", "   "};
        int col = slotIndex % 3;
        rows[slotIndex / 3] = " ".repeat(col) + "A" + " ".repeat(2 - col);
        return rows;
    }
}
