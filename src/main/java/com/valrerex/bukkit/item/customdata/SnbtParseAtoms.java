package com.valrerex.bukkit.item.customdata;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Small scanning steps shared by the SNBT readers and writers of {@code minecraft:custom_data}.
 */
public final class SnbtParseAtoms {

	private SnbtParseAtoms() {
	}

	/** Index of the closing {@code "} of the string whose opening quote is at {@code open}. */
	public static int skipDoubleQuoted(@NotNull String text, int open) {
		return skipQuoted(text, open);
	}

	/**
	 * Index of the quote that closes the string opened at {@code open}, of the same kind as the
	 * opening one. A backslash escapes the character after it. An unclosed string runs to the last
	 * index, so a scan resuming after the result ends there.
	 */
	public static int skipQuoted(@NotNull String text, int open) {
		char quote = text.charAt(open);
		for (int i = open + 1; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\') {
				i++;
			} else if (c == quote) {
				return i;
			}
		}
		return text.length() - 1;
	}

	/** Absolute index of the first non-whitespace character at or after {@code from}, or -1. */
	public static int nextNonWhitespace(@NotNull String text, int from) {
		for (int i = from; i < text.length(); i++) {
			if (!Character.isWhitespace(text.charAt(i))) {
				return i;
			}
		}
		return -1;
	}

	/** Trims, unquotes and lower-cases a compound key, e.g. {@code "NS:X"} gives {@code ns:x}. */
	@NotNull
	public static String normalizeSnbtKey(@NotNull String key) {
		return stripQuotes(key.trim()).toLowerCase(Locale.ROOT);
	}

	/**
	 * Removes one pair of matching surrounding quotes (either kind) and unescapes the text inside;
	 * any other text is returned as it is.
	 */
	@NotNull
	public static String stripQuotes(@NotNull String text) {
		if (text.length() < 2) {
			return text;
		}
		char quote = text.charAt(0);
		if ((quote != '"' && quote != '\'') || text.charAt(text.length() - 1) != quote) {
			return text;
		}
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 1; i < text.length() - 1; i++) {
			char c = text.charAt(i);
			// A backslash keeps the character after it, so \" gives " and \\ gives \.
			if (c == '\\' && i + 1 < text.length() - 1) {
				c = text.charAt(++i);
			}
			out.append(c);
		}
		return out.toString();
	}

	/** The trimmed text between the outer braces of a compound, or null when the text is no compound. */
	@Nullable
	public static String unwrapCompoundBody(@NotNull String snbt) {
		String trimmed = snbt.trim();
		if (trimmed.length() < 2 || trimmed.charAt(0) != '{' || trimmed.charAt(trimmed.length() - 1) != '}') {
			return null;
		}
		return trimmed.substring(1, trimmed.length() - 1).trim();
	}
}
