/*
 * Decides which persistent-data keys and custom-data roots count as operational, and removes or
 * detects them on item stacks. Every check lower-cases namespace and path with Locale.ROOT and
 * leaves the verdict to an IdentityPolicy. The overloads without a policy take it from
 * IdentityEnvironment.get() and forward to the explicit-policy versions. Stack-level methods
 * return early for air and for stacks without item meta. Removal goes through ItemStack.editMeta
 * so the edited container is written back to the stack.
 */
package com.valrerex.bukkit.item;

import com.valrerex.bukkit.item.identity.policy.IdentityEnvironment;
import com.valrerex.bukkit.item.identity.policy.IdentityPolicy;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Operational PDC owned by market and stamp.
 * Operational namespace helpers for identity prep and compare gates.
 */
public final class OperationalItemPdc {

	private OperationalItemPdc() {
	}

	public static boolean isOperationalKey(@NotNull NamespacedKey key) {
		return isOperationalKey(key, IdentityEnvironment.get());
	}

	/**
	 * Lower-casing both parts lets the policy match case-insensitively; for example a key
	 * "Market:Price" is checked as namespace "market", path "price".
	 */
	public static boolean isOperationalKey(@NotNull NamespacedKey key, @NotNull IdentityPolicy policy) {
		String namespace = key.getNamespace().toLowerCase(Locale.ROOT);
		String path = key.getKey().toLowerCase(Locale.ROOT);
		return policy.isOperationalKey(namespace, path);
	}

	/**
	 * Strip only operational plugin namespaces from a stamp/catalog target.
	 */
	public static void clearOperationalPdc(@NotNull ItemStack stack) {
		clearOperationalPdc(stack, IdentityEnvironment.get());
	}

	/**
	 * Identity prep: component-safe stacks are scrubbed through custom data,
	 * other stacks through their item meta.
	 */
	public static void clearOperationalPdcForIdentityPrep(@NotNull ItemStack stack) {
		clearOperationalPdcForIdentityPrep(stack, IdentityEnvironment.get());
	}

	public static void clearOperationalPdcForIdentityPrep(
		@NotNull ItemStack stack,
		@NotNull IdentityPolicy policy
	) {
		if (stack.getType().isAir()) {
			return;
		}
		// Component-safe stacks are scrubbed through custom data and never reach the editMeta
		// path; this check comes before hasItemMeta, so such stacks are scrubbed even without item
		// meta.
		if (ItemStampIdentityPolicy.requiresComponentSafeEdits(stack)) {
			ItemStampCleanup.scrubOperationalCustomDataForIdentityPrep(stack, policy);
			return;
		}
		if (!stack.hasItemMeta()) {
			return;
		}
		stack.editMeta(meta -> clearOperationalPdc(meta.getPersistentDataContainer(), policy));
	}

	public static void clearOperationalPdc(@NotNull ItemStack stack, @NotNull IdentityPolicy policy) {
		if (stack.getType().isAir() || !stack.hasItemMeta()) {
			return;
		}
		// Unlike the identity-prep variant, this path leaves the stack unchanged when
		// ItemStampIdentityPolicy refuses plugin persistent-data writes.
		if (!ItemStampIdentityPolicy.mayWritePluginPersistentData(stack)) {
			return;
		}
		stack.editMeta(meta -> clearOperationalPdc(meta.getPersistentDataContainer(), policy));
	}

	public static void clearOperationalPdc(@NotNull PersistentDataContainer pdc) {
		clearOperationalPdc(pdc, IdentityEnvironment.get());
	}

	public static void clearOperationalPdc(@NotNull PersistentDataContainer pdc, @NotNull IdentityPolicy policy) {
		// Only keys the policy marks operational are removed; keys in other namespaces stay in the
		// container.
		for (NamespacedKey key : SafePersistentData.keys(pdc)) {
			if (isOperationalKey(key, policy)) {
				pdc.remove(key);
			}
		}
	}

	public static boolean hasOperationalPdc(@NotNull ItemStack stack) {
		return hasOperationalPdc(stack, IdentityEnvironment.get());
	}

	public static boolean hasOperationalPdc(@NotNull ItemStack stack, @NotNull IdentityPolicy policy) {
		// Returns true at the first operational key; air, stacks without meta, or a null meta give
		// false.
		if (stack.getType().isAir() || !stack.hasItemMeta()) {
			return false;
		}
		ItemMeta meta = stack.getItemMeta();
		if (meta == null) {
			return false;
		}
		for (NamespacedKey key : SafePersistentData.keys(meta.getPersistentDataContainer())) {
			if (isOperationalKey(key, policy)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Any non-operational PDC tag in a package-identity namespace on the item.
	 */
	public static boolean hasPackageIdentityPdc(@NotNull ItemStack stack) {
		return hasPackageIdentityPdc(stack, IdentityEnvironment.get());
	}

	public static boolean hasPackageIdentityPdc(@NotNull ItemStack stack, @NotNull IdentityPolicy policy) {
		if (stack.getType().isAir() || !stack.hasItemMeta()) {
			return false;
		}
		ItemMeta meta = stack.getItemMeta();
		if (meta == null) {
			return false;
		}
		// A key counts only when its namespace is a package-identity namespace and the full key is
		// not operational, so an operational key in such a namespace does not make this true.
		for (NamespacedKey key : SafePersistentData.keys(meta.getPersistentDataContainer())) {
			String namespace = key.getNamespace().toLowerCase(Locale.ROOT);
			if (policy.isPackageIdentityNamespace(namespace)
				&& !isOperationalKey(key, policy)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when {@code minecraft:custom_data} has at least one root and every root
	 * is plugin-operational.
	 */
	public static boolean isOperationalCustomDataOnly(@NotNull Map<?, ?> customData) {
		return isOperationalCustomDataOnly(customData, IdentityEnvironment.get());
	}

	public static boolean isOperationalCustomDataOnly(@Nullable Object customData, @NotNull IdentityPolicy policy) {
		List<String> roots = CustomDataComponentRead.rootKeys(customData);
		// No roots gives false, so empty custom data is not "operational only"; a single
		// non-operational root is enough to return false.
		if (roots.isEmpty()) {
			return false;
		}
		for (String root : roots) {
			if (!isOperationalCustomDataRoot(root, policy)) {
				return false;
			}
		}
		return true;
	}

	public static boolean isOperationalCustomDataOnly(@NotNull Map<?, ?> customData, @NotNull IdentityPolicy policy) {
		return isOperationalCustomDataOnly((Object) customData, policy);
	}

	private static boolean isOperationalCustomDataRoot(
		@NotNull String root,
		@NotNull IdentityPolicy policy
	) {
		// A root is operational in one of three ways, tried in order: the literal
		// PublicBukkitValues root compared case-insensitively, a namespace the policy treats as a
		// stamp mirror, or a namespace:path root the policy marks operational.
		String normalized = root.toLowerCase(Locale.ROOT);
		if ("publicbukkitvalues".equals(normalized)) {
			return true;
		}
		if (policy.isStampMirrorNamespace(normalized)) {
			return true;
		}
		return isOperationalColonRoot(root, policy);
	}

	/**
	 * A {@code namespace:path} root is operational when the policy says so for its parts.
	 */
	private static boolean isOperationalColonRoot(@NotNull String root, @NotNull IdentityPolicy policy) {
		int colon = root.indexOf(':');
		// The colon needs at least one character on each side, so ":x", "x:" and roots without a
		// colon are not operational; indexOf takes the first colon, so "a:b:c" splits into "a" and
		// "b:c".
		if (colon <= 0 || colon >= root.length() - 1) {
			return false;
		}
		String namespace = root.substring(0, colon).toLowerCase(Locale.ROOT);
		String path = root.substring(colon + 1).toLowerCase(Locale.ROOT);
		return policy.isOperationalKey(namespace, path);
	}

	private static boolean isOperationalCompoundKey(
		@NotNull String compoundKey,
		@NotNull IdentityPolicy policy
	) {
		// Same split and rules as isOperationalColonRoot, applied to keys of a PublicBukkitValues
		// map.
		int colon = compoundKey.indexOf(':');
		if (colon <= 0 || colon >= compoundKey.length() - 1) {
			return false;
		}
		return policy.isOperationalKey(
			compoundKey.substring(0, colon).toLowerCase(Locale.ROOT),
			compoundKey.substring(colon + 1).toLowerCase(Locale.ROOT)
		);
	}

	public static boolean isOperationalPublicBukkitValuesMap(
		@NotNull Map<?, ?> pbvMap,
		@NotNull IdentityPolicy policy
	) {
		// An empty map counts as operational; null keys are skipped and other keys are checked
		// through String.valueOf, so the map fails only when some key is not operational.
		if (pbvMap.isEmpty()) {
			return true;
		}
		for (Object key : pbvMap.keySet()) {
			if (key == null || isOperationalCompoundKey(String.valueOf(key), policy)) {
				continue;
			}
			return false;
		}
		return true;
	}

	/**
	 * Any of the given protected third-party namespaces matched on the stack
	 * (hard exclude for stamping).
	 */
	public static boolean hasProtectedNamespace(
		@NotNull ItemStack stack,
		@NotNull Set<String> namespaces
	) {
		// Air or an empty namespace set never match; custom data is read once and shared by every
		// namespace check, and null or blank namespaces are skipped.
		if (stack.getType().isAir() || namespaces.isEmpty()) {
			return false;
		}
		Object customData = ProtectedThirdPartyItems.readCustomDataComponent(stack);
		for (String namespace : namespaces) {
			if (namespace == null || namespace.isBlank()) {
				continue;
			}
			if (ProtectedPdcTagMatching.matchesProtectedNamespace(stack, customData, namespace)) {
				return true;
			}
		}
		return false;
	}

}
