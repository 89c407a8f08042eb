package com.valrerex.bukkit.time;

/**
 * Paired countdown label: Minecraft day/hour/minute breakdown plus real-world
 * normalized units for the same remaining tick span.
 *
 * @param minecraftLabel e.g. {@code 1 MC day 2 MC hours 3 MC minutes}
 * @param realWorldLabel e.g. {@code 3 minutes 2 seconds}
 */
public record MinecraftCountdown(String minecraftLabel, String realWorldLabel) {

    public static MinecraftCountdown until(long minecraftTicksRemaining) {
        // Zero or negative ticks collapse both labels to "now".
        if (minecraftTicksRemaining <= 0L) {
            return soon();
        }
        return new MinecraftCountdown(
                NormalizedDuration.formatMinecraftTicks(minecraftTicksRemaining),
                NormalizedDuration.formatRealWorldFromMinecraftTicks(minecraftTicksRemaining));
    }

    public static MinecraftCountdown soon() {
        return new MinecraftCountdown("now", "now");
    }

    /** Single-line display: Minecraft breakdown, then real-world breakdown. */
    public String combinedLabel() {
        // Only the Minecraft label is checked. Under 20 ticks the real-world label alone is "now",
        // e.g. 10 ticks gives "0.00 MC days · now".
        if ("now".equals(minecraftLabel)) {
            return minecraftLabel;
        }
        return minecraftLabel + " \u00b7 " + realWorldLabel;
    }
}
