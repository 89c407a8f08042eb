package com.valrerex.bukkit.item;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Merged live cache of contributed skip rules from the {@link ProtectedPdcContributions.Consumer#VALTELIO} and
 * {@link ProtectedPdcContributions.Consumer#SHIRESELL} consumers. Stamping is skipped when custom_data roots match
 * {@link ProtectedThirdPartyItems#firstDatapackProtectionTag(ItemStack, Set, Set)} or when lore matches
 * registered brand prefixes.
 */
public final class ContributedDatapackStampSkip {

	/**
	 * Each field is replaced wholesale with an immutable set by refresh(). Volatile makes a new
	 * set visible to readers on other threads without locking.
	 */
	private static volatile Set<String> customDataRoots = Set.of();
	private static volatile Set<String> loreBrands = Set.of();

	static {
		// A reload of either consumer rebuilds the merged view from both, since one set holds both
		// contributions.
		ProtectedPdcContributions.addReloadListener(ProtectedPdcContributions.Consumer.VALTELIO, ContributedDatapackStampSkip::refresh);
		ProtectedPdcContributions.addReloadListener(ProtectedPdcContributions.Consumer.SHIRESELL, ContributedDatapackStampSkip::refresh);
		// Fills the cache at class initialization, before any reload listener fires.
		refresh();
	}

	private ContributedDatapackStampSkip() {
	}

	/**
	 * @return {@code true} when any enabled contributed datapack tag (custom_data root or lore brand) matches.
	 */
	public static boolean shouldSkip(@NotNull ItemStack stack) {
		if (stack.getType().isAir()) {
			return false;
		}
		// The empty checks skip inspecting the item when nothing is registered.
		if (!customDataRoots.isEmpty()
				&& ProtectedThirdPartyItems.firstDatapackProtectionTag(stack, customDataRoots, Set.of()).isPresent()) {
			return true;
		}
		return !loreBrands.isEmpty()
				&& ProtectedThirdPartyItems.looksLikeLoreBrandLineComponentSafe(stack, loreBrands);
	}

	static void refresh() {
		// Built in local sets and published only when complete, so readers never see a half-filled
		// set.
		Set<String> roots = new LinkedHashSet<>();
		Set<String> brands = new LinkedHashSet<>();
		collect(ProtectedPdcContributions.Consumer.VALTELIO, roots, brands);
		collect(ProtectedPdcContributions.Consumer.SHIRESELL, roots, brands);
		customDataRoots = Set.copyOf(roots);
		loreBrands = Set.copyOf(brands);
	}

	/** Resyncs the merged cache from {@link ProtectedPdcContributions}. */
	static void resetForTests() {
		refresh();
	}

	private static void collect(
			@NotNull ProtectedPdcContributions.Consumer consumer,
			@NotNull Set<String> roots,
			@NotNull Set<String> brands
	) {
		for (ProtectedPdcTagEntry entry : ProtectedPdcContributions.collect(consumer)) {
			// Disabled entries never reach the cache.
			if (!entry.enabled()) {
				continue;
			}
			switch (entry.kind()) {
				case CUSTOM_DATA_ROOT -> roots.add(entry.normalizedValue());
				// Brands are lower-cased with the ROOT locale, while roots use the entry's own
				// normalized value.
				case LORE_BRAND -> brands.add(entry.value().toLowerCase(Locale.ROOT));
				default -> {
				}
			}
		}
	}
}
