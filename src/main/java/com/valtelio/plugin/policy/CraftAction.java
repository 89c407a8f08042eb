/*
 * Says which operation type a policy gate covers, and parses that choice from config text.
 */
package com.valtelio.plugin.policy;

import com.valtelio.plugin.craft.CraftOperation;

/** Which operation a gate applies to. */
public enum CraftAction {
    COMPRESS,
    DECOMPRESS,
    BOTH;

    public boolean appliesTo(CraftOperation.Type type) {
        return switch (this) {
            case COMPRESS -> type == CraftOperation.Type.COMPRESS;
            case DECOMPRESS -> type == CraftOperation.Type.DECOMPRESS;
            case BOTH -> true;
        };
    }

    public static CraftAction parse(String raw) {
        if (raw == null || raw.isBlank()) {
            return BOTH;
        }
        // Matching is trimmed and case-insensitive. Blank, null or unrecognized text gives BOTH,
        // so a misspelled action applies the gate to both operations.
        return switch (raw.trim().toLowerCase()) {
            case "compress" -> COMPRESS;
            case "decompress" -> DECOMPRESS;
            default -> BOTH;
        };
    }
}
