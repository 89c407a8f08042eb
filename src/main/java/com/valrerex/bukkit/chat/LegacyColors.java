package com.valrerex.bukkit.chat;

import org.bukkit.ChatColor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Utility for converting {@code &} color codes into Bukkit legacy color codes. */
public final class LegacyColors {

    private LegacyColors() {
    }

    /** Converts {@code &codes}-style color codes into section-sign codes accepted by Bukkit. */
    @NotNull
    public static String colorize(@Nullable String input) {
        // Null and empty input both give "".
        if (input == null || input.isEmpty()) {
            return "";
        }
        // Only an ampersand followed by a recognised colour or format code is translated; other
        // ampersands stay as typed.
        return ChatColor.translateAlternateColorCodes('&', input);
    }

    /** Combines a prefix and body without losing their existing color codes. */
    @NotNull
    public static String join(@Nullable String prefix, @Nullable String body) {
        String safePrefix = prefix == null ? "" : prefix;
        String safeBody = body == null ? "" : body;
        // No separator or reset is added, so the body inherits the prefix's trailing formatting.
        return safePrefix + safeBody;
    }
}
