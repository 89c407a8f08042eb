/*
 * Answers whether a custom_data payload carries PublicBukkitValues entries for a namespace or for
 * one namespaced tag. Map payloads find the PublicBukkitValues compound by a root key compared
 * ignoring case, then inspect its keys. SNBT payloads are checked by a lowercase substring search
 * for a quoted key. Comparisons ignore case, and payloads that are neither maps nor strings report
 * false.
 */
package com.valrerex.bukkit.item;

import com.valrerex.bukkit.item.identity.policy.IdentityPolicy;

import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads {@code PublicBukkitValues} namespace and tag presence from raw custom_data payloads.
 */
final class CustomDataMirrorRead {

	private CustomDataMirrorRead() {
	}

	static boolean hasMirrorNamespace(@Nullable Object customData, @NotNull String namespace) {
		// The namespace is lowercased once here because both helpers compare it against lowercased
		// keys or text.
		String normalized = namespace.toLowerCase(Locale.ROOT);
		if (customData instanceof Map<?, ?> map) {
			return hasMirrorNamespaceInMap(map, normalized);
		}
		if (customData instanceof String snbt) {
			return hasMirrorNamespaceInSnbt(snbt, normalized);
		}
		return false;
	}

	/** {@code true} when {@code namespacedTag} appears as a key in {@code PublicBukkitValues}. */
	static boolean hasMirrorPdcTag(@Nullable Object customData, @NotNull String namespacedTag) {
		int colon = namespacedTag.indexOf(':');
		// The tag needs a colon with text on both sides, so "ns:" or ":path" returns false.
		if (colon <= 0 || colon >= namespacedTag.length() - 1) {
			return false;
		}
		String namespace = namespacedTag.substring(0, colon).toLowerCase(Locale.ROOT);
		String path = namespacedTag.substring(colon + 1);
		String needle = "\"" + namespace + ":" + path + "\"";
		if (customData instanceof Map<?, ?> map) {
			Object pbvObj = findPublicBukkitValues(map);
			if (!(pbvObj instanceof Map<?, ?> pbvMap)) {
				return false;
			}
			for (Object key : pbvMap.keySet()) {
				if (key != null && namespacedTag.equalsIgnoreCase(String.valueOf(key))) {
					return true;
				}
			}
			return false;
		}
		if (customData instanceof String snbt) {
			// The SNBT text is searched, ignoring case, for "ns:path" with its quotes anywhere in
			// the text.
			return snbt.toLowerCase(Locale.ROOT).contains(needle.toLowerCase(Locale.ROOT));
		}
		return false;
	}

	/**
	 * {@code true} when a mirror key under {@code namespace} is not an operational key of {@code policy}.
	 * SNBT payloads are only checked for presence of the namespace.
	 */
	static boolean hasNonOperationalMirrorNamespace(
			@Nullable Object customData,
			@NotNull String namespace,
			@NotNull IdentityPolicy policy
	) {
		String normalized = namespace.toLowerCase(Locale.ROOT);
		if (customData instanceof Map<?, ?> map) {
			Object pbvObj = findPublicBukkitValues(map);
			if (!(pbvObj instanceof Map<?, ?> pbvMap)) {
				return false;
			}
			String prefix = normalized + ":";
			for (Object key : pbvMap.keySet()) {
				if (key == null) {
					continue;
				}
				String keyText = String.valueOf(key);
				if (!keyText.toLowerCase(Locale.ROOT).startsWith(prefix)) {
					continue;
				}
				int colon = keyText.indexOf(':');
				if (colon <= 0 || colon >= keyText.length() - 1) {
					continue;
				}
				// The path is everything after the first colon, lowercased, so the key "Foo:Bar"
				// under namespace foo asks the policy about foo and bar. One non-operational key
				// is enough for true.
				String path = keyText.substring(colon + 1).toLowerCase(Locale.ROOT);
				if (!policy.isOperationalKey(normalized, path)) {
					return true;
				}
			}
			return false;
		}
		// A payload that is not a string passes an empty string, which never contains
		// publicbukkitvalues, so it returns false.
		return hasMirrorNamespaceInSnbt(customData instanceof String snbt ? snbt : "", normalized);
	}

	@Nullable
	private static Object findPublicBukkitValues(@NotNull Map<?, ?> customData) {
		// The first root key equal to publicbukkitvalues ignoring case wins, in the map's
		// iteration order. Its value may be any type, and callers treat a value that is not a map
		// as absent.
		for (Map.Entry<?, ?> entry : customData.entrySet()) {
			if (entry.getKey() == null) {
				continue;
			}
			if ("publicbukkitvalues".equals(String.valueOf(entry.getKey()).toLowerCase(Locale.ROOT))) {
				return entry.getValue();
			}
		}
		return customData.get("PublicBukkitValues");
	}

	private static boolean hasMirrorNamespaceInMap(@NotNull Map<?, ?> customData, @NotNull String namespace) {
		Object pbvObj = findPublicBukkitValues(customData);
		if (!(pbvObj instanceof Map<?, ?> pbvMap)) {
			return false;
		}
		String prefix = namespace + ":";
		for (Object key : pbvMap.keySet()) {
			if (key == null) {
				continue;
			}
			String normalized = String.valueOf(key).toLowerCase(Locale.ROOT);
			if (normalized.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	private static boolean hasMirrorNamespaceInSnbt(@NotNull String snbt, @NotNull String namespace) {
		String lower = snbt.toLowerCase(Locale.ROOT);
		// The two substring tests are independent. The text must mention publicbukkitvalues
		// somewhere and also contain a double quote followed by ns:, so an unquoted key such as
		// ns:x does not match.
		if (!lower.contains("publicbukkitvalues")) {
			return false;
		}
		String needle = "\"" + namespace + ":";
		return lower.contains(needle);
	}
}
