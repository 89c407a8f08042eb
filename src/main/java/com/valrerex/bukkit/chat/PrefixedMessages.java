package com.valrerex.bukkit.chat;

import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Small conveniences for command feedback that combines a prefix with a message body. */
public final class PrefixedMessages {

    private PrefixedMessages() {
    }

    /** Formats a prefixed message without adding extra separators beyond the provided value. */
    @NotNull
    public static String format(@Nullable String prefix, @NotNull String message) {
        // Returns the joined text with ampersand codes untranslated, unlike send.
        return LegacyColors.join(prefix, message);
    }

    /** Sends a command message using the supplied prefix; a {@code null} prefix sends the message alone. */
    public static void send(@NotNull CommandSender sender, @Nullable String prefix, @NotNull String message) {
        // The joined text is colorized by CommandFeedback.
        CommandFeedback.sendPrefixed(sender, prefix == null ? "" : prefix, message);
    }
}
