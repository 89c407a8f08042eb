/*
 * Produces canonical identity bytes for an item stack. fingerprintBytes clones the stack, runs
 * prepare on the clone and serializes it, so the caller's stack is never changed. prepare edits a
 * stack in place in a fixed order: it sets the amount to one, removes stamp lore and configured
 * lore, strips decorative presentation, clears operational PDC under the spec's policy, and drops
 * a redundant default item name and model. It then clears whole namespaces and wear only when the
 * spec asks for them. stripDecorativePresentation is public and also works on its own.
 */
package com.valrerex.bukkit.item;

import com.valrerex.bukkit.item.identity.CatalogIdentity;
import com.valrerex.bukkit.item.identity.CatalogIdentitySpec;
import com.valrerex.bukkit.item.identity.PluginNamespacePdc;

import io.papermc.paper.datacomponent.DataComponentTypes;

import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TranslatableComponent;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Strips mutable adornments before fingerprinting so vanilla vs plugin-stamped copies match.
 *
 * <p>{@link CatalogIdentitySpec} drives wear handling, extra plugin namespaces, and lore rules.
 */
public final class ItemIdentityNormalizer {

	private ItemIdentityNormalizer() {
	}

	/**
	 * In-place identity preparation for fingerprinting (mutates {@code stack}).
	 */
	public static void prepare(@NotNull ItemStack stack, @NotNull CatalogIdentitySpec spec) {
		if (stack.getType().isAir())
			return;

		// Stacks that differ only by count must give the same bytes, so the count is fixed at one
		// before anything else.
		stack.setAmount(1);

		stripStampAndConfiguredLore(stack, spec);

		stripDecorativePresentation(stack);

		OperationalItemPdc.clearOperationalPdcForIdentityPrep(stack, spec.resolvePolicy());

		clearRedundantDefaultItemName(stack);
		VanillaItemComponentGate.clearRedundantDefaultItemModel(stack);

		// An empty set skips the namespace pass entirely.
		if (!spec.stripNamespacesEntirely().isEmpty())
			PluginNamespacePdc.clearNamespaces(stack, spec.stripNamespacesEntirely());

		if (spec.stripWear())
			CatalogIdentity.stripWearForIdentity(stack);
	}

	/** Canonical bytes using {@link CatalogIdentitySpec#DEFAULT}. */
	public static byte @NotNull [] fingerprintBytes(@NotNull ItemStack stack) {
		return fingerprintBytes(stack, CatalogIdentitySpec.DEFAULT);
	}

	/**
	 * Strip decorative lore, custom item name, and other display-layer data that should not
	 * be part of an item's identity (all plugins).
	 */
	public static void stripDecorativePresentation(@NotNull ItemStack stack) {
		if (stack.getType().isAir())
			return;

		clearDecorativeLore(stack);
		clearDecorativeDisplayName(stack);

		stack.unsetData(DataComponentTypes.TOOLTIP_DISPLAY);

		// Enchantment-glint override is cosmetic; do not clear ENCHANTMENTS (effective gameplay state).
		if (stack.hasData(DataComponentTypes.ENCHANTMENT_GLINT_OVERRIDE))
			stack.unsetData(DataComponentTypes.ENCHANTMENT_GLINT_OVERRIDE);
	}

	/** Clones, prepares, and serializes {@code stack}'s canonical identity bytes. */
	public static byte @NotNull [] fingerprintBytes(@NotNull ItemStack stack, @NotNull CatalogIdentitySpec spec) {
		// Air and non-positive amounts return a zero-length array without cloning or preparing
		// anything.
		if (stack.getType().isAir() || stack.getAmount() <= 0)
			return new byte[0];

		// prepare mutates its argument, so a clone keeps those edits away from the caller's stack.
		ItemStack copy = stack.clone();
		prepare(copy, spec);
		return copy.serializeAsBytes();
	}

	private static void stripStampAndConfiguredLore(@NotNull ItemStack stack, @NotNull CatalogIdentitySpec spec) {
		// Stacks with a datapack fingerprint take the component-safe branch. In both branches
		// plugin stamp lore is cleared first, then the spec's extra lore rules run if any are
		// configured.
		if (ItemStampIdentityPolicy.requiresComponentSafeEdits(stack)) {
			stripStampAndConfiguredLoreComponentSafe(stack, spec);
			return;
		}
		ItemStampLore.clearPluginStampLore(stack);
		if (spec.extraLoreRules() != null)
			spec.extraLoreRules().applyTo(stack);
	}

	private static void stripStampAndConfiguredLoreComponentSafe(
			@NotNull ItemStack stack,
			@NotNull CatalogIdentitySpec spec
	) {
		ItemStampLore.clearPluginStampLore(stack);
		if (spec.extraLoreRules() != null)
			spec.extraLoreRules().applyTo(stack);
	}

	/**
	 * ITEM_NAME is removed only when it repeats the material's default name. A translatable name
	 * matches by its key or its fallback text, and any other component matches by its plain text.
	 * A present-but-null value is simply removed.
	 */
	private static void clearRedundantDefaultItemName(@NotNull ItemStack stack) {
		if (!stack.hasData(DataComponentTypes.ITEM_NAME))
			return;

		Component name = stack.getData(DataComponentTypes.ITEM_NAME);
		if (name == null) {
			stack.unsetData(DataComponentTypes.ITEM_NAME);
			return;
		}

		if (name instanceof TranslatableComponent translatable) {
			String key = translatable.key();
			// For example, a DIAMOND_SWORD whose name key equals the material's own translation
			// key is removed at once, without checking the fallback.
			if (key != null && key.equals(stack.getType().translationKey())) {
				stack.unsetData(DataComponentTypes.ITEM_NAME);
				return;
			}
			String fallback = translatable.fallback();
			if (fallback != null && matchesMaterialDefaultName(stack.getType(), fallback))
				stack.unsetData(DataComponentTypes.ITEM_NAME);
			return;
		}

		String plain = PlainTextComponentSerializer.plainText().serialize(name);
		if (matchesMaterialDefaultName(stack.getType(), plain))
			stack.unsetData(DataComponentTypes.ITEM_NAME);
	}

	private static boolean matchesMaterialDefaultName(@NotNull Material material, @NotNull String text) {
		String trimmed = text.trim();
		if (trimmed.isEmpty())
			return false;
		String materialName = formatMaterialName(material);
		// The text is trimmed and compared ignoring case, so " diamond SWORD " matches
		// DIAMOND_SWORD. Blank text never matches.
		return trimmed.equalsIgnoreCase(materialName);
	}

	private static @NotNull String formatMaterialName(@NotNull Material material) {
		// The enum name is split on underscores and each piece is capitalised: DIAMOND_SWORD
		// becomes "diamond", "sword" and then "Diamond Sword". Empty pieces are skipped.
		String[] parts = material.name().toLowerCase(Locale.ROOT).split("_");
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].isEmpty())
				continue;
			if (i > 0)
				builder.append(' ');
			builder.append(Character.toUpperCase(parts[i].charAt(0)));
			if (parts[i].length() > 1)
				builder.append(parts[i].substring(1));
		}
		return builder.toString();
	}

	private static void clearDecorativeLore(@NotNull ItemStack stack) {
		stack.unsetData(DataComponentTypes.LORE);
	}

	private static void clearDecorativeDisplayName(@NotNull ItemStack stack) {
		stack.unsetData(DataComponentTypes.CUSTOM_NAME);
	}
}
