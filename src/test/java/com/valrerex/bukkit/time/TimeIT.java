/*
 * Checks conversions of tick spans into Minecraft time and real time, at 20 ticks per real second
 * as the toRealSeconds assert shows. The main span is one day, one hour and 500 ticks.
 */
package com.valrerex.bukkit.time;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** J20d: another plug-in shows Minecraft tick spans as MC days, hours and minutes beside real-world time. */
class TimeIT {
    @Test
    void aSpanReadsInMcUnitsThenInRealTime() {
        // 500 ticks read as 30 MC minutes, so an MC hour is 1,000 ticks. With a 24,000-tick day
        // the total of 25,500 ticks is 1.0625 days, printed as 1.06. Divided by 20 it gives 1,275
        // real seconds, which is 21 minutes 15 seconds.
        long ticks = MinecraftTicks.PER_DAY + MinecraftTicks.PER_HOUR + 500;
        assertEquals(new NormalizedDuration.MinecraftParts(1, 1, 30), NormalizedDuration.decomposeMinecraftTicks(ticks));
        String minecraft = "1 MC day 1 MC hour 30 MC minutes (1.06 MC days)";
        assertEquals(minecraft, NormalizedDuration.formatMinecraftTicks(ticks));
        assertEquals(ticks / 20, MinecraftTicks.toRealSeconds(ticks));
        MinecraftCountdown countdown = MinecraftCountdown.until(ticks);
        assertEquals(new MinecraftCountdown(minecraft, "21 minutes 15 seconds"), countdown);
        assertEquals(minecraft + " · 21 minutes 15 seconds", countdown.combinedLabel());
        assertEquals(countdown.combinedLabel(), NormalizedDuration.formatCountdownLines(ticks));

        assertEquals("1 MC day", NormalizedDuration.formatMinecraftTicks(MinecraftTicks.PER_DAY + 10),
                "under an MC minute past a whole day is dropped");
        // 365 + 30 + 14 days read as a year, a month and two weeks, and 3,601 seconds as an hour
        // and a second; units that come to zero are left out.
        long seconds = (365 + 30 + 14) * 86_400L + 3_601;
        assertEquals("1 year 1 month 2 weeks 1 hour 1 second", NormalizedDuration.formatRealWorldSeconds(seconds));
    }

    @Test
    void shortSpansShowFractionalDaysAndNoneReadNow() {
        assertEquals("0.00 MC days", NormalizedDuration.formatMinecraftTicks(10));
        assertEquals("0.00 MC days · now", MinecraftCountdown.until(10).combinedLabel(),
                "10 ticks are under a real second");
        // 10 ticks × 50 ms = 500 ms, under a second, which is why the real part of the label above
        // reads "now".
        assertEquals(500, MinecraftTicks.toRealMillis(10));
        assertEquals("now", MinecraftCountdown.until(0).combinedLabel());
        // Negative spans read as "now" and decompose to all zeros.
        assertEquals("now", NormalizedDuration.formatCountdownLines(-5));
        assertEquals(new NormalizedDuration.RealParts(0, 0, 0, 0, 0, 0, 0), NormalizedDuration.decomposeRealSeconds(-5));
    }
}
