/*
 * Static conversions from tick counts to fractional days and weeks, and to real time at 20 ticks
 * per second (50 ms per tick). The real-time conversions return 0 for non-positive counts, while
 * toDays and toWeeks pass negatives through.
 */
package com.valrerex.bukkit.time;

/**
 * Normalizes Minecraft tick spans into days, weeks and real-world seconds
 * (at the default 20 TPS).
 */
public final class MinecraftTicks {

    public static final long PER_DAY = 24_000L;
    /**
     * One hour is 1/24 of PER_DAY.
     */
    public static final long PER_HOUR = 1_000L;
    public static final long PER_WEEK = PER_DAY * 7L;
    public static final long PER_SECOND = 20L;
    /** Minecraft ticks per real-world minute. */
    public static final long PER_MINUTE = 1200L;
    public static final long REAL_MILLIS_PER_TICK = 50L;

    private MinecraftTicks() {
    }

    public static double toDays(long ticks) {
        return ticks / (double) PER_DAY;
    }

    public static double toWeeks(long ticks) {
        return ticks / (double) PER_WEEK;
    }

    public static long toRealSeconds(long ticks) {
        if (ticks <= 0L) {
            return 0L;
        }
        // Integer division truncates, so 39 ticks gives 1 second.
        return Math.max(0L, ticks / PER_SECOND);
    }

    public static long toRealMillis(long ticks) {
        if (ticks <= 0L) {
            return 0L;
        }
        // For example, 3 ticks gives 150 ms.
        return ticks * REAL_MILLIS_PER_TICK;
    }
}
