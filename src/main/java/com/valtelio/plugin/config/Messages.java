package com.valtelio.plugin.config;

import com.valrerex.bukkit.chat.CommandFeedback;
import com.valrerex.bukkit.chat.LegacyColors;

import org.bukkit.command.CommandSender;

/**
 * Chat text helpers for {@code &} colour codes. The work is done by the bundled chat library.
 */
public final class Messages {

	private Messages() {
	}

	/**
	 * Translates {@code &} codes and sends the message as given; no prefix is added.
	 */
	public static void send(CommandSender sender, String message) {
		CommandFeedback.send(sender, message);
	}

	/**
	 * Null and empty input both give "".
	 */
	public static String colorize(String text) {
		return LegacyColors.colorize(text);
	}

	/**
	 * No separator or reset is added, so the body inherits the prefix's trailing formatting.
	 */
	public static String join(String prefix, String body) {
		return LegacyColors.join(prefix, body);
	}
}
