/*
 * Static substring checks report whether a title contains Nexo glyph or shift tags or a Nexo
 * percent placeholder. A null title matches neither, and needsNexoExpansion is true when either
 * matches.
 */
package com.valrerex.bukkit.nexo;

/**
 * Detection of Nexo glyph/shift tags and Nexo placeholders in text.
 */
public final class NexoGlyphTags {

    private NexoGlyphTags() {}

    public static boolean usesGlyphOrShift(String title) {
        return title != null && (title.contains("<glyph:") || title.contains("<shift:"));
    }

    public static boolean usesNexoPlaceholder(String title) {
        return title != null && (title.contains("%nexo_") || title.contains("%nexo_shift_"));
    }

    public static boolean needsNexoExpansion(String title) {
        return usesGlyphOrShift(title) || usesNexoPlaceholder(title);
    }
}
