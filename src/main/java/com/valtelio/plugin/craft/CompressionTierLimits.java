package com.valtelio.plugin.craft;

/**
 * Clamps compression tiers and scales breakpoints and progress-bar fill to the configured max tier.
 */
public final class CompressionTierLimits {

    /** Max tier that reference breakpoints are defined for. */
    public static final int DEFAULT_MAX_TIER = 32;
    /** Hard ceiling for configured max tiers. */
    public static final int ABSOLUTE_CEILING = 128;
    /** Progress bar segment count; shorter compression ladders scale to fill all segments. */
    public static final int PROGRESS_BAR_SEGMENTS = 32;

    private CompressionTierLimits() {
    }

    /** Clamps a configured tier to between 1 and {@link #ABSOLUTE_CEILING}. */
    public static int clampConfigured(int tier) {
        // A tier of zero or below becomes 1, and anything above 128 becomes 128.
        return Math.max(1, Math.min(ABSOLUTE_CEILING, tier));
    }

    /** Clamps a tier to the configured pipeline maximum. */
    public static int clampToMax(int tier, int maxTier) {
        // maxTier is clamped first, so a bad configured max cannot widen the range.
        return Math.max(1, Math.min(clampConfigured(maxTier), tier));
    }

    /** Maps a reference breakpoint defined at {@link #DEFAULT_MAX_TIER} max tiers onto the current max, rounding up. */
    public static int scaledBreakpoint(int referenceAtDefaultMax, int maxTier) {
        int configured = clampConfigured(maxTier);
        // This is ceiling division by 32, the reference max. For example, reference 10 at max 20
        // gives (200 + 31) / 32 = 7. The result is never below 1.
        return Math.max(1, (referenceAtDefaultMax * configured + DEFAULT_MAX_TIER - 1) / DEFAULT_MAX_TIER);
    }

    /** Segments to fill for progress bars — the configured max tier fills the whole bar. */
    public static int progressFilledSegments(int level, int maxTier) {
        int configured = clampConfigured(maxTier);
        int clampedLevel = Math.min(clampToMax(level, configured), configured);
        // This is ceiling division, so any level at or above 1 fills at least one segment and the
        // max tier fills all 32. For example, level 5 of max 20 gives (160 + 19) / 20 = 8.
        return Math.min(PROGRESS_BAR_SEGMENTS, (clampedLevel * PROGRESS_BAR_SEGMENTS + configured - 1) / configured);
    }
}
