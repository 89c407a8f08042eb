/*
 * Gives the one-ingredient recipe pattern for a chosen matrix slot, for either a 2×2 or a 3×3
 * player grid.
 */
package com.valtelio.plugin.craft;

/**
 * Decompress recipe patterns for the player 2×2/3×3 grid (3×3 uses the crafter slot layouts).
 */
final class PlayerCraftDecompressShapes {

    private PlayerCraftDecompressShapes() {}

    /**
     * A matrix length of 4 or less counts as 2×2; anything longer uses the crafter's 3×3 layouts.
     */
    static String[] patternForSlot(int matrixLength, int slotIndex) {
        if (matrixLength <= 4) {
            return patternFor2x2(slotIndex);
        }
        return CrafterDecompressShapes.patternForSlot(slotIndex);
    }

    private static String[] patternFor2x2(int slotIndex) {
        // Slots are numbered row by row; for example, slot 2 puts A at the bottom-left. Indexes
        // outside 0–3 throw.
        return switch (slotIndex) {
            case 0 -> new String[] {"A ", "  "};
            case 1 -> new String[] {" A", "  "};
            case 2 -> new String[] {"  ", "A "};
            case 3 -> new String[] {"  ", " A"};
            default -> throw new IllegalArgumentException("2×2 matrix slot index must be 0–3, got " + slotIndex);
        };
    }
}
