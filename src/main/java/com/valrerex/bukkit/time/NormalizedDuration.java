package com.valrerex.bukkit.time;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Renders durations as human-grouped real-world time
 * ({@code years months weeks days hours minutes seconds}) with fixed unit sizes:
 * 1 minute = 60 seconds, 1 hour = 60 minutes, 1 day = 24 hours,
 * 1 week = 7 days, 1 month = 30 days, 1 year = 365 days.
 *
 * <p>Minecraft spans are shown as day/hour/minute breakdowns only
 * ({@code 1 MC day 2 MC hours 3 MC minutes}), independent of real-world
 * minutes/hours. {@code MC minute} is 1/60 MC hour (1000 MC ticks); this is not
 * the same unit as real minutes.
 */
public final class NormalizedDuration {

    private static final long SECONDS_PER_MINUTE = 60L;
    private static final long SECONDS_PER_HOUR = 60L * SECONDS_PER_MINUTE;
    private static final long SECONDS_PER_DAY = 24L * SECONDS_PER_HOUR;
    private static final long SECONDS_PER_WEEK = 7L * SECONDS_PER_DAY;
    private static final long SECONDS_PER_MONTH = 30L * SECONDS_PER_DAY;
    private static final long SECONDS_PER_YEAR = 365L * SECONDS_PER_DAY;

    /** Whole-unit decomposition of a real-world second count. */
    public record RealParts(long years, long months, long weeks, long days, long hours, long minutes, long seconds) {
    }

    /** Whole-unit decomposition of a Minecraft tick count. */
    public record MinecraftParts(long days, long hours, long minutes) {
    }

    private NormalizedDuration() {
    }

    public static RealParts decomposeRealSeconds(long totalSeconds) {
        // Negative input is clamped, so every part is zero or more.
        if (totalSeconds < 0L) {
            totalSeconds = 0L;
        }
        long remaining = totalSeconds;
        // Greedy from the largest unit. With 365-day years and 30-day months, 400 days decompose
        // to 1 year 1 month 5 days.
        long years = remaining / SECONDS_PER_YEAR;
        remaining %= SECONDS_PER_YEAR;
        long months = remaining / SECONDS_PER_MONTH;
        remaining %= SECONDS_PER_MONTH;
        long weeks = remaining / SECONDS_PER_WEEK;
        remaining %= SECONDS_PER_WEEK;
        long days = remaining / SECONDS_PER_DAY;
        remaining %= SECONDS_PER_DAY;
        long hours = remaining / SECONDS_PER_HOUR;
        remaining %= SECONDS_PER_HOUR;
        long minutes = remaining / SECONDS_PER_MINUTE;
        long seconds = remaining % SECONDS_PER_MINUTE;
        return new RealParts(years, months, weeks, days, hours, minutes, seconds);
    }

    /**
     * Minecraft-only decomposition: day/hour/minute breakdown (each truncated).
     */
    public static MinecraftParts decomposeMinecraftTicks(long ticks) {
        if (ticks < 0L) {
            ticks = 0L;
        }
        // Example: 25,500 ticks give 1 day, then 1,500 ticks leave 1 hour and 500 ticks.
        long days = ticks / MinecraftTicks.PER_DAY;
        long remainder = ticks % MinecraftTicks.PER_DAY;
        long hours = remainder / MinecraftTicks.PER_HOUR;
        remainder %= MinecraftTicks.PER_HOUR;
        // 1000 MC ticks per MC hour; MC minutes are fractions of an MC hour, not real minutes.
        long minutes = remainder * 60L / MinecraftTicks.PER_HOUR;
        return new MinecraftParts(days, hours, minutes);
    }

    public static String formatMinecraftTicks(long ticks) {
        if (ticks <= 0L) {
            return "now";
        }
        MinecraftParts parts = decomposeMinecraftTicks(ticks);
        // Under 17 ticks every part truncates to zero, so fractional days are shown instead, e.g.
        // 10 ticks gives "0.00 MC days".
        if (parts.days() == 0L && parts.hours() == 0L && parts.minutes() == 0L) {
            // Locale.US keeps '.' as the decimal separator whatever the server locale is.
            return String.format(Locale.US, "%.2f MC days", MinecraftTicks.toDays(ticks));
        }
        // Also taken when fewer than 17 ticks are left over after whole days: 24,010 ticks shows
        // "1 MC day".
        if (parts.hours() == 0L && parts.minutes() == 0L) {
            return parts.days() + (parts.days() == 1L ? " MC day" : " MC days");
        }

        List<String> segments = new ArrayList<>();
        if (parts.days() > 0L) {
            segments.add(parts.days() + (parts.days() == 1L ? " MC day" : " MC days"));
        }
        if (parts.hours() > 0L) {
            segments.add(parts.hours() + (parts.hours() == 1L ? " MC hour" : " MC hours"));
        }
        if (parts.minutes() > 0L) {
            segments.add(parts.minutes() + (parts.minutes() == 1L ? " MC minute" : " MC minutes"));
        }
        String decomposed = String.join(" ", segments);
        // Appended whenever the span is not a whole number of days: 25,500 ticks gives "1 MC day 1
        // MC hour 30 MC minutes (1.06 MC days)".
        if (ticks % MinecraftTicks.PER_DAY != 0L) {
            return decomposed + String.format(Locale.US, " (%.2f MC days)", MinecraftTicks.toDays(ticks));
        }
        return decomposed;
    }

    public static String formatRealWorldFromMinecraftTicks(long ticks) {
        // Under 20 ticks this truncates to 0 seconds and renders "now".
        return formatRealWorldSeconds(MinecraftTicks.toRealSeconds(ticks));
    }

    public static String formatRealWorldSeconds(long totalSeconds) {
        if (totalSeconds <= 0L) {
            return "now";
        }
        return formatRealParts(decomposeRealSeconds(totalSeconds));
    }

    public static String formatRealParts(RealParts parts) {
        List<String> segments = new ArrayList<>();
        appendUnit(segments, parts.years(), "year", "years");
        appendUnit(segments, parts.months(), "month", "months");
        appendUnit(segments, parts.weeks(), "week", "weeks");
        appendUnit(segments, parts.days(), "day", "days");
        appendUnit(segments, parts.hours(), "hour", "hours");
        appendUnit(segments, parts.minutes(), "minute", "minutes");
        appendUnit(segments, parts.seconds(), "second", "seconds");
        // Only reachable when every part is zero, e.g. for a RealParts built directly.
        if (segments.isEmpty()) {
            return "now";
        }
        return String.join(" ", segments);
    }

    /**
     * Compact single-line countdown: Minecraft breakdown, then real-world breakdown.
     */
    public static String formatCountdownLines(long minecraftTicksRemaining) {
        // Only zero or negative ticks give "now" here; the real-world half can still read "now"
        // for spans under 20 ticks.
        if (minecraftTicksRemaining <= 0L) {
            return "now";
        }
        String minecraft = formatMinecraftTicks(minecraftTicksRemaining);
        String real = formatRealWorldFromMinecraftTicks(minecraftTicksRemaining);
        return minecraft + " \u00b7 " + real;
    }

    private static void appendUnit(List<String> segments, long amount, String singular, String plural) {
        // Zero units are omitted, so 3600 seconds gives "1 hour", not "1 hour 0 minutes 0
        // seconds".
        if (amount <= 0L) {
            return;
        }
        segments.add(amount + " " + (amount == 1L ? singular : plural));
    }
}
