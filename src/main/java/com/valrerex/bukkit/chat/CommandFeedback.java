package com.valrerex.bukkit.chat;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

/** Standardized chat feedback helpers that understand {@code &x} and legacy sections. */
public final class CommandFeedback {

    private CommandFeedback() {
    }

    /** Sends ampersand-formatted content to command senders. */
    public static void send(@NotNull CommandSender sender, @NotNull String message) {
        // Ampersand codes become section signs before the legacy-string send.
        sender.sendMessage(LegacyColors.colorize(message));
    }

    /** Sends a pre-built component without downconverting it to legacy text first. */
    public static void send(@NotNull CommandSender sender, @NotNull Component message) {
        // Ampersand codes inside the component's text are not translated on this path.
        sender.sendMessage(message);
    }

    /** Sends {@code prefix} plus {@code message} with a shared formatting treatment. */
    public static void sendPrefixed(
            @NotNull CommandSender sender,
            @NotNull String prefix,
            @NotNull String message) {
        // Prefix and message are joined with no separator and colorized together, so a colour
        // ending the prefix carries into the message.
        send(sender, LegacyColors.join(prefix, message));
    }
}
