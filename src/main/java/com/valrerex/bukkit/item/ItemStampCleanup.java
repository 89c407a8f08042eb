/*
 * Removes plugin stamps from item stacks. clearAllPluginStamps reads the identity policy once and
 * then clears stamp lore, operational PDC, stamp-mirror PDC namespaces and stamp-mirror keys in
 * custom_data, in that order. scrubOperationalCustomDataForIdentityPrep removes only operational
 * keys from custom_data. custom_data arrives either as an SNBT string, edited entry by entry at
 * the top level, or as a map, edited and re-encoded to SNBT. Both paths write back through
 * applyCustomDataComponentValue. It edits a serialized snapshot taken from a clone, deserializes
 * it and copies the rebuilt meta onto the stack. Keys are judged as "namespace:path" pairs,
 * lowercased before being passed to the policy.
 */
package com.valrerex.bukkit.item;

import com.valrerex.bukkit.item.identity.PluginNamespacePdc;
import com.valrerex.bukkit.item.identity.policy.IdentityEnvironment;
import com.valrerex.bukkit.item.identity.policy.IdentityPolicy;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Removes plugin identity stamps from item lore, PDC and {@code custom_data}.
 */
public final class ItemStampCleanup {

	private ItemStampCleanup() {
	}

	/** Lore, operational PDC, configured stamp-mirror namespaces, and custom_data mirrors. */
	public static void clearAllPluginStamps(@NotNull ItemStack stack) {
		// Air stacks return before the policy is even read.
		if (stack.getType().isAir())
			return;

		IdentityPolicy policy = IdentityEnvironment.get();
		ItemStampLore.clearPluginStampLore(stack);
		OperationalItemPdc.clearOperationalPdc(stack, policy);
		PluginNamespacePdc.clearNamespaces(stack, policy.stampMirrorNamespaces());
		scrubStampMirrorCustomDataInPlace(stack, policy);
	}

	/**
	 * Removes operational keys from {@code custom_data} as part of identity prep.
	 */
	public static void scrubOperationalCustomDataForIdentityPrep(@NotNull ItemStack stack, @NotNull IdentityPolicy policy) {
		if (stack.getType().isAir())
			return;
		scrubOperationalCustomDataInPlace(stack, policy);
	}

	/**
	 * Strips operational keys from an un-serialized custom_data map.
	 *
	 * @return true if {@code customData} was modified
	 */
	static boolean scrubOperationalCustomDataMap(@NotNull Map<String, Object> customData, @NotNull IdentityPolicy policy) {
		// The compound assignment with |= keeps removeOperationalColonRoots from being
		// short-circuited, so both passes always run.
		boolean changed = scrubOperationalPublicBukkitValues(customData, policy);
		changed |= removeOperationalColonRoots(customData, policy);
		return changed;
	}

	private static void scrubOperationalCustomDataInPlace(@NotNull ItemStack stack, @NotNull IdentityPolicy policy) {
		Object raw = CustomDataComponentAccess.read(stack);
		if (raw == null)
			return;

		// The serialized snapshot is taken before any edit. It is the base that
		// applyCustomDataComponentValue rewrites.
		Map<String, Object> serialized = stack.clone().serialize();
		if (raw instanceof String snbt) {
			String cleaned = scrubOperationalKeysFromSnbt(snbt, policy);
			// A null result means every top-level entry was removed, so the custom_data component
			// is dropped entirely.
			if (cleaned == null) {
				applyCustomDataComponentValue(stack, serialized, null);
				return;
			}
			// An unchanged string means nothing was removed, so the stack is not rebuilt.
			if (cleaned.equals(snbt))
				return;
			applyCustomDataComponentValue(stack, serialized, cleaned);
			return;
		}

		if (raw instanceof Map<?, ?> source && !source.isEmpty()) {
			Map<String, Object> customData = copyMap(source);
			if (!scrubOperationalCustomDataMap(customData, policy))
				return;
			String snbt = customData.isEmpty() ? null : CustomDataSnbtWrite.toCompound(customData);
			applyCustomDataComponentValue(stack, serialized, snbt);
		}
	}

	private static @Nullable String scrubOperationalKeysFromSnbt(@NotNull String snbt, @NotNull IdentityPolicy policy) {
		// Text that is not a compound, or has no parseable entries, is returned as it was, so
		// nothing gets written back.
		String body = CustomDataSnbtWrite.unwrapCompoundBody(snbt);
		if (body == null)
			return snbt;

		List<CustomDataSnbtWrite.TopLevelEntry> entries = CustomDataSnbtWrite.parseTopLevelEntries(body);
		if (entries.isEmpty())
			return snbt;

		List<CustomDataSnbtWrite.TopLevelEntry> kept = new ArrayList<>();
		boolean changed = false;

		for (CustomDataSnbtWrite.TopLevelEntry entry : entries) {
			String normalized = entry.key().toLowerCase(Locale.ROOT);
			if ("publicbukkitvalues".equals(normalized)) {
				String scrubbedPbv = scrubOperationalPublicBukkitValuesSnbt(entry.value(), policy);
				if (scrubbedPbv == null) {
					changed = true;
					continue;
				}
				if (!scrubbedPbv.equals(entry.value())) {
					changed = true;
					kept.add(new CustomDataSnbtWrite.TopLevelEntry(entry.key(), scrubbedPbv));
					continue;
				}
			} else if (isOperationalColonRoot(normalized, policy)) {
				changed = true;
				continue;
			}
			kept.add(entry);
		}

		// The result is the original string when nothing was removed, null when every entry was
		// removed, or a rebuilt compound of the kept entries.
		if (!changed)
			return snbt;
		if (kept.isEmpty())
			return null;
		return CustomDataSnbtWrite.rebuildCompound(kept);
	}

	private static boolean isOperationalColonRoot(@NotNull String root, @NotNull IdentityPolicy policy) {
		// The colon must sit strictly inside the key: "ns:path" asks the policy about ("ns",
		// "path"). Keys like ":path", "ns:" or ones with no colon are never treated as
		// operational.
		int colon = root.indexOf(':');
		if (colon > 0 && colon < root.length() - 1)
			return policy.isOperationalKey(root.substring(0, colon).toLowerCase(Locale.ROOT),
					root.substring(colon + 1).toLowerCase(Locale.ROOT));
		return false;
	}

	private static @Nullable String scrubOperationalPublicBukkitValuesSnbt(
			@NotNull String pbvSnbt,
			@NotNull IdentityPolicy policy
	) {
		String body = CustomDataSnbtWrite.unwrapCompoundBody(pbvSnbt);
		if (body == null)
			return pbvSnbt;

		List<CustomDataSnbtWrite.TopLevelEntry> entries = CustomDataSnbtWrite.parseTopLevelEntries(body);
		if (entries.isEmpty())
			return pbvSnbt;

		List<CustomDataSnbtWrite.TopLevelEntry> kept = new ArrayList<>();
		boolean changed = false;
		for (CustomDataSnbtWrite.TopLevelEntry entry : entries) {
			String key = CustomDataSnbtWrite.stripQuotes(entry.key());
			if (isManagedOperationalCompoundKey(key, policy)) {
				changed = true;
				continue;
			}
			kept.add(entry);
		}

		if (!changed)
			return pbvSnbt;
		if (kept.isEmpty())
			return null;
		return CustomDataSnbtWrite.rebuildCompound(kept);
	}

	private static boolean scrubOperationalPublicBukkitValues(@NotNull Map<String, Object> customData, @NotNull IdentityPolicy policy) {
		// The PublicBukkitValues entry is found regardless of key casing. A value that is not a
		// map is left alone and reported as unchanged.
		Object pbvObj = findPublicBukkitValuesMap(customData);
		if (pbvObj instanceof Map<?, ?> pbvMap) {
			Map<String, Object> cleaned = new LinkedHashMap<>();
			boolean changed = false;
			for (Map.Entry<?, ?> entry : pbvMap.entrySet()) {
				String key = String.valueOf(entry.getKey());
				if (isManagedOperationalCompoundKey(key, policy)) {
					changed = true;
					continue;
				}
				cleaned.put(key, entry.getValue());
			}
			if (!changed)
				return false;
			// If every key was operational, the whole PublicBukkitValues entry goes. Otherwise the
			// cleaned map replaces it under its existing key spelling.
			if (cleaned.isEmpty())
				removePublicBukkitValuesKey(customData);
			else
				putPublicBukkitValuesMap(customData, cleaned);
			return true;
		}
		return false;
	}

	private static boolean removeOperationalColonRoots(@NotNull Map<String, Object> customData, @NotNull IdentityPolicy policy) {
		boolean changed = false;
		// The loop runs over a copy of the keys, so entries can be removed from customData without
		// a ConcurrentModificationException.
		for (String key : copyMap(customData).keySet()) {
			if (!isOperationalColonRoot(key, policy))
				continue;
			customData.remove(key);
			changed = true;
		}
		return changed;
	}

	private static boolean isManagedOperationalCompoundKey(@NotNull String compoundKey, @NotNull IdentityPolicy policy) {
		int colon = compoundKey.indexOf(':');
		if (colon > 0 && colon < compoundKey.length() - 1)
			return policy.isOperationalKey(
					compoundKey.substring(0, colon).toLowerCase(Locale.ROOT),
					compoundKey.substring(colon + 1).toLowerCase(Locale.ROOT)
			);
		return false;
	}

	private static @Nullable Object findPublicBukkitValuesMap(@NotNull Map<String, Object> customData) {
		for (Map.Entry<String, Object> entry : customData.entrySet()) {
			if ("publicbukkitvalues".equals(entry.getKey().toLowerCase(Locale.ROOT)))
				return entry.getValue();
		}
		return customData.get("PublicBukkitValues");
	}

	private static void removePublicBukkitValuesKey(@NotNull Map<String, Object> customData) {
		customData.entrySet().removeIf(entry -> "publicbukkitvalues".equals(entry.getKey().toLowerCase(Locale.ROOT))
				|| "PublicBukkitValues".equals(entry.getKey()));
	}

	/**
	 * An existing entry is updated in place, which keeps its original casing and map position.
	 * "PublicBukkitValues" is added only when no such key exists.
	 */
	private static void putPublicBukkitValuesMap(@NotNull Map<String, Object> customData, @NotNull Map<String, Object> pbv) {
		boolean replaced = false;
		for (Map.Entry<String, Object> entry : customData.entrySet()) {
			if ("publicbukkitvalues".equals(entry.getKey().toLowerCase(Locale.ROOT))) {
				entry.setValue(pbv);
				replaced = true;
				break;
			}
		}
		if (!replaced)
			customData.put("PublicBukkitValues", pbv);
	}

	/**
	 * Strips stamp-mirror keys from an un-serialized custom_data map.
	 *
	 * @return true if {@code customData} was modified
	 */
	static boolean scrubStampMirrorCustomDataMap(@NotNull Map<String, Object> customData, @NotNull IdentityPolicy policy) {
		// Unlike the operational scrub, this looks up PublicBukkitValues only by its exact
		// spelling. Inside it, a key is dropped when its namespace is a stamp-mirror namespace or
		// its pair is operational.
		boolean changed = scrubPublicBukkitValues(customData, policy);
		changed |= removeStampMirrorRoots(customData, policy);
		return changed;
	}

	private static void scrubStampMirrorCustomDataInPlace(@NotNull ItemStack stack, @NotNull IdentityPolicy policy) {
		Object raw = CustomDataComponentAccess.read(stack);
		if (raw == null)
			return;

		Map<String, Object> serialized = stack.clone().serialize();

		if (raw instanceof String snbt) {
			// The SNBT string is cleaned by CustomDataSnbtWrite.scrubManagedKeys. A null or
			// unchanged result is handled the same way as on the operational path.
			String cleaned = CustomDataSnbtWrite.scrubManagedKeys(snbt, policy);
			if (cleaned == null) {
				applyCustomDataComponentValue(stack, serialized, null);
				return;
			}
			if (cleaned.equals(snbt))
				return;
			applyCustomDataComponentValue(stack, serialized, cleaned);
			return;
		}

		if (raw instanceof Map<?, ?> source && !source.isEmpty()) {
			Map<String, Object> customData = copyMap(source);
			if (!scrubStampMirrorCustomDataMap(customData, policy))
				return;
			String snbt = customData.isEmpty() ? null : CustomDataSnbtWrite.toCompound(customData);
			applyCustomDataComponentValue(stack, serialized, snbt);
		}
	}

	private static void applyCustomDataComponentValue(
			@NotNull ItemStack stack,
			@NotNull Map<String, Object> serialized,
			@Nullable String customDataSnbt
	) {
		// Both the top-level map and the components map are copied, so the caller's serialized
		// snapshot stays unchanged.
		Map<String, Object> edited = new LinkedHashMap<>(serialized);
		Map<String, Object> components = componentsMap(edited);

		// Null, empty or "{}" SNBT counts as no data. Both component key spellings and a top-level
		// "minecraft:custom_data" are then removed, instead of storing an empty compound.
		if (customDataSnbt != null && !customDataSnbt.isEmpty() && !"{}".equals(customDataSnbt))
			components.put("minecraft:custom_data", customDataSnbt);
		else {
			components.remove("minecraft:custom_data");
			components.remove("custom_data");
			edited.remove("minecraft:custom_data");
		}

		// A components map left empty is dropped instead of being serialized as an empty entry.
		if (components.isEmpty())
			edited.remove("components");
		else
			edited.put("components", components);

		// The rebuilt stack's meta replaces the original's, so a custom_data left out of the rebuild
		// is removed from the original too.
		try {
			// Only the rebuilt meta is copied across, so the stack keeps its own type and amount.
			ItemStack rebuilt = ItemStack.deserialize(edited);
			stack.setItemMeta(rebuilt.getItemMeta());
		} catch (RuntimeException ignored) {
			// Leave stack unchanged when the edited data cannot be deserialized.
		}
	}

	/**
	 * Keys are converted to strings and null keys are dropped. A missing or non-map "components"
	 * value gives a fresh empty map that the caller fills in.
	 */
	private static @NotNull Map<String, Object> componentsMap(@NotNull Map<String, Object> serialized) {
		Object componentsObj = serialized.get("components");
		if (componentsObj instanceof Map<?, ?> existing) {
			Map<String, Object> components = new LinkedHashMap<>();
			for (Map.Entry<?, ?> entry : existing.entrySet()) {
				if (entry.getKey() != null)
					components.put(String.valueOf(entry.getKey()), entry.getValue());
			}
			return components;
		}
		return new LinkedHashMap<>();
	}

	private static boolean scrubPublicBukkitValues(@NotNull Map<String, Object> customData, @NotNull IdentityPolicy policy) {
		Object pbvObj = customData.get("PublicBukkitValues");
		if (pbvObj instanceof Map<?, ?> pbvMap) {
			Map<String, Object> cleaned = new LinkedHashMap<>();
			boolean changed = false;
			for (Map.Entry<?, ?> entry : pbvMap.entrySet()) {
				String key = String.valueOf(entry.getKey());
				if (isManagedStampKey(key, policy)) {
					changed = true;
					continue;
				}
				cleaned.put(key, entry.getValue());
			}
			if (!changed)
				return false;
			if (cleaned.isEmpty())
				customData.remove("PublicBukkitValues");
			else
				customData.put("PublicBukkitValues", cleaned);
			return true;
		}
		return false;
	}

	private static boolean removeStampMirrorRoots(@NotNull Map<String, Object> customData, @NotNull IdentityPolicy policy) {
		boolean changed = false;
		// For each namespace, the exact key is removed, then every key whose lowercase form equals
		// that namespace. With namespace "foo", both "foo" and "FOO" go.
		for (String namespace : policy.stampMirrorNamespaces()) {
			if (customData.remove(namespace) != null)
				changed = true;
			for (String key : copyMap(customData).keySet()) {
				if (namespace.equals(key.toLowerCase(Locale.ROOT))) {
					customData.remove(key);
					changed = true;
				}
			}
		}
		return changed;
	}

	/**
	 * A key in a stamp-mirror namespace matches whatever its path is. Any other "ns:path" key
	 * matches only if the policy marks that pair as operational.
	 */
	private static boolean isManagedStampKey(@NotNull String compoundKey, @NotNull IdentityPolicy policy) {
		int colon = compoundKey.indexOf(':');
		if (colon > 0 && colon < compoundKey.length() - 1) {
			String namespace = compoundKey.substring(0, colon).toLowerCase(Locale.ROOT);
			String path = compoundKey.substring(colon + 1).toLowerCase(Locale.ROOT);
			if (policy.isStampMirrorNamespace(namespace))
				return true;
			return policy.isOperationalKey(namespace, path);
		}
		return false;
	}

	/**
	 * Null keys are dropped and the rest are stringified into a LinkedHashMap, which keeps the
	 * source's iteration order.
	 */
	private static @NotNull Map<String, Object> copyMap(@NotNull Map<?, ?> source) {
		Map<String, Object> copy = new LinkedHashMap<>();
		for (Map.Entry<?, ?> entry : source.entrySet()) {
			if (entry.getKey() != null)
				copy.put(String.valueOf(entry.getKey()), entry.getValue());
		}
		return copy;
	}
}
