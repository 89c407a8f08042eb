package com.valrerex.bukkit.item;

import com.valrerex.bukkit.item.customdata.SnbtParseAtoms;
import com.valrerex.bukkit.item.identity.policy.IdentityPolicy;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;
import java.util.function.IntFunction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Splits, edits and writes {@code minecraft:custom_data} as SNBT text.
 */
final class CustomDataSnbtWrite {

	private CustomDataSnbtWrite() {
	}

	/** One top-level {@code key:value} pair: the key as written (quotes kept), the value as trimmed raw SNBT. */
	record TopLevelEntry(@NotNull String key, @NotNull String value) {
	}

	@Nullable
	static String unwrapCompoundBody(@NotNull String snbt) {
		return SnbtParseAtoms.unwrapCompoundBody(snbt);
	}

	/**
	 * Splits a compound body at depth-0 commas and each piece at its first depth-0 colon. Quoted
	 * strings and nested compounds, lists and arrays are skipped whole. Pieces without a colon,
	 * such as the empty piece after a trailing comma, are dropped.
	 */
	@NotNull
	static List<TopLevelEntry> parseTopLevelEntries(@NotNull String body) {
		List<TopLevelEntry> entries = new ArrayList<>();
		int depth = 0;
		int start = 0;
		int colon = -1;
		// One step past the end reads as a comma, which closes the last piece.
		for (int i = 0; i <= body.length(); i++) {
			char c = i < body.length() ? body.charAt(i) : ',';
			if (c == '"' || c == '\'') {
				i = SnbtParseAtoms.skipQuoted(body, i);
			} else if (c == '{' || c == '[') {
				depth++;
			} else if (c == '}' || c == ']') {
				depth--;
			} else if (depth == 0 && c == ':' && colon < 0) {
				colon = i;
			} else if (depth == 0 && c == ',') {
				if (colon >= 0) {
					entries.add(new TopLevelEntry(body.substring(start, colon).trim(), body.substring(colon + 1, i).trim()));
				}
				start = i + 1;
				colon = -1;
			}
		}
		return entries;
	}

	@NotNull
	static String stripQuotes(@NotNull String text) {
		return SnbtParseAtoms.stripQuotes(text);
	}

	/** Writes {@code {k:v,...}}; keys already quoted are kept, others are quoted when SNBT needs it. */
	@NotNull
	static String rebuildCompound(@NotNull List<TopLevelEntry> entries) {
		StringJoiner out = new StringJoiner(",", "{", "}");
		for (TopLevelEntry entry : entries) {
			out.add((entry.key().matches("([\"']).*\\1") ? entry.key() : key(entry.key())) + ":" + entry.value());
		}
		return out.toString();
	}

	/** Writes a custom_data map as an SNBT compound, with SNBT's typed number, list and array forms. */
	@NotNull
	static String toCompound(@NotNull Map<?, ?> map) {
		StringJoiner out = new StringJoiner(",", "{", "}");
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			out.add(key(String.valueOf(entry.getKey())) + ":" + value(entry.getValue()));
		}
		return out.toString();
	}

	/**
	 * SNBT twin of {@link ItemStampCleanup#scrubStampMirrorCustomDataMap}: drops managed stamp keys
	 * from the {@code PublicBukkitValues} compound and the stamp-mirror namespace roots.
	 *
	 * @return {@code snbt} itself when nothing changed, null when nothing is left
	 */
	@Nullable
	static String scrubManagedKeys(@NotNull String snbt, @NotNull IdentityPolicy policy) {
		String body = unwrapCompoundBody(snbt);
		if (body == null) {
			return snbt;
		}
		List<TopLevelEntry> entries = parseTopLevelEntries(body);
		List<TopLevelEntry> kept = new ArrayList<>();
		for (TopLevelEntry entry : entries) {
			String key = stripQuotes(entry.key());
			// As in the map form, only the exact key PublicBukkitValues is scrubbed as the mirror.
			if ("PublicBukkitValues".equals(key)) {
				String scrubbed = scrubManagedPublicBukkitValues(entry.value(), policy);
				if (scrubbed != null) {
					kept.add(scrubbed.equals(entry.value()) ? entry : new TopLevelEntry(entry.key(), scrubbed));
				}
			} else if (!policy.isStampMirrorNamespace(key)) {
				kept.add(entry);
			}
		}
		if (kept.equals(entries)) {
			return snbt;
		}
		return kept.isEmpty() ? null : rebuildCompound(kept);
	}

	/** The PublicBukkitValues compound without managed stamp keys; the same text when none, null when emptied. */
	@Nullable
	private static String scrubManagedPublicBukkitValues(@NotNull String pbvSnbt, @NotNull IdentityPolicy policy) {
		String body = unwrapCompoundBody(pbvSnbt);
		if (body == null) {
			return pbvSnbt;
		}
		List<TopLevelEntry> entries = parseTopLevelEntries(body);
		List<TopLevelEntry> kept = new ArrayList<>();
		for (TopLevelEntry entry : entries) {
			if (!isManagedStampKey(stripQuotes(entry.key()), policy)) {
				kept.add(entry);
			}
		}
		if (kept.equals(entries)) {
			return pbvSnbt;
		}
		return kept.isEmpty() ? null : rebuildCompound(kept);
	}

	/** Same rule as the map form: a namespace:path key in a stamp-mirror namespace, or an operational key. */
	private static boolean isManagedStampKey(@NotNull String compoundKey, @NotNull IdentityPolicy policy) {
		int colon = compoundKey.indexOf(':');
		if (colon <= 0 || colon >= compoundKey.length() - 1) {
			return false;
		}
		String namespace = compoundKey.substring(0, colon).toLowerCase(Locale.ROOT);
		return policy.isStampMirrorNamespace(namespace)
				|| policy.isOperationalKey(namespace, compoundKey.substring(colon + 1).toLowerCase(Locale.ROOT));
	}

	/** The key bare when SNBT allows it (letters, digits, {@code _-.+}), else quoted. */
	@NotNull
	private static String key(@NotNull String key) {
		return key.matches("[A-Za-z0-9._+-]+") ? key : quote(key);
	}

	@NotNull
	private static String quote(@NotNull String text) {
		return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}

	@NotNull
	private static String value(@Nullable Object value) {
		if (value instanceof Map<?, ?> map) {
			return toCompound(map);
		}
		if (value instanceof List<?> list) {
			return list("", list.size(), i -> value(list.get(i)));
		}
		if (value instanceof byte[] bytes) {
			return list("B;", bytes.length, i -> bytes[i] + "b");
		}
		if (value instanceof int[] ints) {
			return list("I;", ints.length, i -> String.valueOf(ints[i]));
		}
		if (value instanceof long[] longs) {
			return list("L;", longs.length, i -> longs[i] + "L");
		}
		if (value instanceof Boolean bool) {
			return bool ? "1b" : "0b";
		}
		if (value instanceof Byte b) {
			return b + "b";
		}
		if (value instanceof Short s) {
			return s + "s";
		}
		if (value instanceof Integer i) {
			return i.toString();
		}
		if (value instanceof Long l) {
			return l + "L";
		}
		if (value instanceof Float f) {
			return f + "f";
		}
		if (value instanceof Double d) {
			return d + "d";
		}
		return quote(String.valueOf(value));
	}

	/** Writes {@code [prefix item,...]}, the prefix naming a typed array ({@code B;}, {@code I;}, {@code L;}). */
	@NotNull
	private static String list(@NotNull String prefix, int size, @NotNull IntFunction<String> item) {
		StringJoiner out = new StringJoiner(",", "[" + prefix, "]");
		for (int i = 0; i < size; i++) {
			out.add(item.apply(i));
		}
		return out.toString();
	}
}
