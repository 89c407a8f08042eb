/*
 * Reads the top-level structure of a custom_data payload that arrives either as a map or as SNBT
 * text, without applying any identity policy. Each public read dispatches on the payload type.
 * Maps are looked up directly, and strings are unwrapped to their compound body and scanned at
 * nesting depth zero. Any other type, including null, yields an empty list, null or false. Map
 * keys are lowercased when listed, and SNBT scans compare keys ignoring case.
 */
package com.valrerex.bukkit.item;

import com.valrerex.bukkit.item.customdata.SnbtParseAtoms;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Structural reads on raw custom_data payloads (component map or SNBT string).
 * Applies no identity policy.
 */
final class CustomDataComponentRead {

	private CustomDataComponentRead() {
	}

	@NotNull
	static List<String> rootKeys(@Nullable Object raw) {
		if (raw instanceof Map<?, ?> map) {
			return rootKeysFromMap(map);
		}
		if (raw instanceof String snbt) {
			return rootKeysFromSnbt(snbt);
		}
		// Any other payload type, including null, counts as having no keys, so hasAnyKeys and
		// hasRootKey report false for it.
		return List.of();
	}

	static boolean hasAnyKeys(@Nullable Object raw) {
		return !rootKeys(raw).isEmpty();
	}

	static boolean hasRootKey(@Nullable Object raw, @NotNull String rootKey) {
		// The needle is lowercased to match map-form keys, which rootKeysFromMap lowercases; SNBT
		// keys are compared in whatever form normalizeSnbtKey returns.
		String normalized = rootKey.toLowerCase(Locale.ROOT);
		for (String key : rootKeys(raw)) {
			if (normalized.equals(key)) {
				return true;
			}
		}
		return false;
	}

	@Nullable
	static String stringValue(@Nullable Object raw, @NotNull String key) {
		if (raw instanceof Map<?, ?> map) {
			return stringValueFromMap(map, key);
		}
		if (raw instanceof String snbt) {
			return stringValueFromSnbt(snbt, key);
		}
		return null;
	}

	@Nullable
	private static String stringValueFromMap(@NotNull Map<?, ?> map, @NotNull String key) {
		// The lookup tries the key exactly as given, then its lowercase form, so a stored key
		// "FooBar" is not found by a lookup of "foobar".
		Object value = map.get(key);
		if (value == null) {
			value = map.get(key.toLowerCase(Locale.ROOT));
		}
		if (value == null) {
			return null;
		}
		if (value instanceof String text) {
			return text.isBlank() ? null : text;
		}
		// Numeric values yield null, so a map entry 5 reads as absent, as does a bare integer in
		// the SNBT path.
		if (value instanceof Number number) {
			return null;
		}
		String asString = String.valueOf(value);
		return asString.isBlank() ? null : asString;
	}

	@Nullable
	static String stringValueFromSnbt(@NotNull String snbt, @NotNull String key) {
		String body = CustomDataSnbtWrite.unwrapCompoundBody(snbt);
		if (body == null) {
			return null;
		}
		String normalizedKey = key.toLowerCase(Locale.ROOT);
		for (CustomDataSnbtWrite.TopLevelEntry entry : CustomDataSnbtWrite.parseTopLevelEntries(body)) {
			if (!normalizedKey.equals(entry.key().toLowerCase(Locale.ROOT))) {
				continue;
			}
			String value = entry.value().trim();
			// A quoted value has its quotes stripped, and a bare integer such as -12 reads as
			// null. Anything else, such as 1b, 2.5 or a nested compound, is returned as trimmed
			// raw text.
			if (value.startsWith("\"")) {
				return CustomDataSnbtWrite.stripQuotes(value);
			}
			if (value.matches("-?\\d+")) {
				return null;
			}
			return value;
		}
		return null;
	}

	static boolean booleanValue(@Nullable Object raw, @NotNull String key) {
		if (raw instanceof Map<?, ?> map) {
			return booleanValueFromMap(map, key);
		}
		if (raw instanceof String snbt) {
			return booleanValueFromSnbt(snbt, key);
		}
		return false;
	}

	private static boolean booleanValueFromSnbt(@NotNull String snbt, @NotNull String key) {
		String body = CustomDataSnbtWrite.unwrapCompoundBody(snbt);
		if (body == null) {
			return false;
		}
		String normalizedKey = key.toLowerCase(Locale.ROOT);
		for (CustomDataSnbtWrite.TopLevelEntry entry : CustomDataSnbtWrite.parseTopLevelEntries(body)) {
			if (!normalizedKey.equals(entry.key().toLowerCase(Locale.ROOT))) {
				continue;
			}
			String value = entry.value().trim();
			// Only 1b and true (any case) or 1 count as true. A matching key with another value
			// does not end the scan, so a later duplicate key can still yield true.
			if ("1b".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value) || "1".equals(value)) {
				return true;
			}
		}
		return false;
	}

	private static boolean booleanValueFromMap(@NotNull Map<?, ?> map, @NotNull String key) {
		Object value = map.get(key);
		if (value == null) {
			value = map.get(key.toLowerCase(Locale.ROOT));
		}
		if (value instanceof Boolean bool) {
			return bool;
		}
		// Any nonzero number is true, so a byte 2 reads as true. A string is true only for true or
		// 1, so "1b" stored as text reads as false.
		if (value instanceof Number number) {
			return number.intValue() != 0;
		}
		if (value instanceof String text) {
			return "true".equalsIgnoreCase(text) || "1".equals(text);
		}
		return false;
	}

	@NotNull
	private static List<String> rootKeysFromMap(@NotNull Map<?, ?> map) {
		if (map.isEmpty()) {
			return List.of();
		}
		List<String> roots = new ArrayList<>();
		// Each key is lowercased, so "Tag" and "tag" both appear as "tag" and the list can hold
		// repeats; null keys are skipped.
		for (Object key : map.keySet()) {
			if (key == null) {
				continue;
			}
			roots.add(String.valueOf(key).toLowerCase(Locale.ROOT));
		}
		return List.copyOf(roots);
	}

	@NotNull
	static List<String> rootKeysFromSnbt(@NotNull String snbt) {
		String body = unwrapCompoundBody(snbt);
		if (body == null || body.isEmpty()) {
			return List.of();
		}
		// A linked set keeps the first-seen order and drops repeated keys.
		Set<String> keys = new LinkedHashSet<>();
		// depth counts open compounds and lists together, and keys are collected only at depth
		// zero. keyStart marks the first character of the current candidate key, or is -1 when
		// there is none.
		int depth = 0;
		int keyStart = -1;
		for (int i = 0; i < body.length(); i++) {
			char c = body.charAt(i);
			if (c == '"') {
				// A quote at depth zero may begin a key. The whole quoted run is then skipped, so
				// braces, colons or commas inside it are not counted.
				keyStart = depth == 0 && keyStart < 0 ? i : keyStart;
				i = SnbtParseAtoms.skipDoubleQuoted(body, i);
				continue;
			}
			if (c == '{') {
				depth++;
				continue;
			}
			if (c == '}') {
				depth--;
				continue;
			}
			if (c == '[') {
				depth++;
				continue;
			}
			if (c == ']') {
				depth--;
				continue;
			}
			// A depth-zero colon ends a key. For the body a:1,"B c":{x:2} the text a and the
			// quoted "B c" go to normalizeSnbtKey, while x is passed over at depth one.
			if (depth == 0 && c == ':') {
				if (keyStart >= 0) {
					keys.add(SnbtParseAtoms.normalizeSnbtKey(body.substring(keyStart, i)));
				}
				keyStart = -1;
				continue;
			}
			if (depth == 0 && c == ',') {
				// After a depth-zero comma the next non-whitespace character becomes the key
				// start; a negative result means nothing follows, so scanning stops.
				keyStart = SnbtParseAtoms.nextNonWhitespace(body, i + 1);
				if (keyStart < 0) {
					break;
				}
				// Stepping back one lets the loop increment land on that character, so a leading
				// quote is still skipped as a quoted run.
				i = keyStart - 1;
				continue;
			}
			// The first character of a value also lands here; the next comma replaces it, and a
			// trailing value with no colon adds nothing.
			if (depth == 0 && keyStart < 0 && !Character.isWhitespace(c)) {
				keyStart = i;
			}
		}
		return List.copyOf(keys);
	}

	@Nullable
	private static String unwrapCompoundBody(@NotNull String snbt) {
		return SnbtParseAtoms.unwrapCompoundBody(snbt);
	}
}
