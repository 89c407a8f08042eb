/*
 * Prints a chat diagnostic for a held InfiniteFishing fish: its fish id, evaluated flag, and raw
 * size and weight tags, then the smallest whole base price that yields at least one coin under the
 * market formula, then fixed guidance lines. Stacks that are not fish get no output at all.
 * Everything runs through the single send method, with trimDouble only formatting numbers.
 */
package com.valtelio.plugin.config;

import com.valrerex.bukkit.item.integration.catalog.InfiniteFishingIdentityPolicy;

import java.util.Locale;
import java.util.Optional;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Diagnostics about whether a held fish can be sold in the InfiniteFishing market GUI.
 */
public final class InfiniteFishingMarketHints {

	/**
	 * These divisors are used in the displayed formula and printed through trimDouble, so 5.0
	 * shows as 5.
	 */
	private static final double DEFAULT_SIZE_DIVIDER = 5.0;
	private static final double DEFAULT_WEIGHT_DIVIDER = 5.0;

	private InfiniteFishingMarketHints() {
	}

	public static void send(Player player, ItemStack held) {
		if (!InfiniteFishingIdentityPolicy.isFish(held)) {
			return;
		}
		Messages.send(player, "&8—— InfiniteFishing ——");
		final Optional<String> fishId = InfiniteFishingIdentityPolicy.pdcString(held, "customitem");
		if (fishId.isPresent()) {
			Messages.send(player, "&7Fish id: &f" + fishId.get());
		} else {
			Messages.send(player, "&cMissing &finfinitefishing:customitem &c— fish market will reject this stack.");
		}
		final Optional<String> evaluated = InfiniteFishingIdentityPolicy.pdcString(held, "evaluated");
		if (evaluated.isEmpty()) {
			Messages.send(player, "&cMissing &finfinitefishing:evaluated &c— use &f/evaluator &cbefore selling.");
		} else if ("true".equalsIgnoreCase(evaluated.get())) {
			Messages.send(player, "&7Evaluated: &ayes &7(fish market eligible)");
		} else {
			Messages.send(player, "&cEvaluated: &ffalse &c— use &f/evaluator &cbefore selling.");
		}
		final Optional<String> sizeRaw = InfiniteFishingIdentityPolicy.pdcString(held, "size");
		final Optional<String> weightRaw = InfiniteFishingIdentityPolicy.pdcString(held, "weight");
		sizeRaw.ifPresent(v -> Messages.send(player, "&7Size (PDC): &f" + v));
		weightRaw.ifPresent(v -> Messages.send(player, "&7Weight (PDC): &f" + v));
		// The price estimate needs both tags; if either is absent, only the raw lines already sent
		// appear.
		if (sizeRaw.isPresent() && weightRaw.isPresent()) {
			// A tag that is not a number skips only the formula lines; the guidance lines below
			// are still sent.
			try {
				final double size = Double.parseDouble(sizeRaw.get());
				final double weight = Double.parseDouble(weightRaw.get());
				final double factor = (size / DEFAULT_SIZE_DIVIDER) + (weight / DEFAULT_WEIGHT_DIVIDER);
				// This is the smallest integer base price whose product with factor reaches 1. For
				// example, size 2.5 and weight 0 give factor 0.5, and ceil(1/0.5) = 2. A zero or
				// negative factor is reported as 1 instead of being divided into.
				final int minBasePrice = factor <= 0 ? 1 : (int) Math.ceil(1.0 / factor);
				Messages.send(player, "&7IF market formula: &f(int)(base-price × (size÷"
						+ trimDouble(DEFAULT_SIZE_DIVIDER) + " + weight÷"
						+ trimDouble(DEFAULT_WEIGHT_DIVIDER) + "))");
				Messages.send(player, "&7This stack factor: &f" + trimDouble(factor)
						+ " &7→ needs &fbase-price ≥ " + minBasePrice + " &7in &ffish.yml &7for 1+ coin.");
			} catch (final NumberFormatException ignored) {
			}
		}
		Messages.send(player, "&cMarket trap: &7IF loads &fbase-price &7with &fgetInt()&7.");
		Messages.send(player, "&7Values like &f0.08 &7become &f0&7 — sell button stays &fNOTHING&7.");
		Messages.send(player, "&7Fix: use whole numbers (&f8&7, &f20&7, &f40&7) in &fInfiniteFishing/fish.yml&7,");
		Messages.send(player, "&7or set &ffish-size-divider&7 / &ffish-weight-divider &7to &f1.0 &7in IF &fconfig.yml&7.");
		Messages.send(player, "&8Other plugins must not add lore/PDC to these items.");
	}

	private static String trimDouble(final double value) {
		// Whole values print without decimals (5.0 becomes 5). Others are rounded to one decimal
		// in US format, so 0.36 prints as 0.4 whatever the server locale.
		if (value == (long) value) {
			return Long.toString((long) value);
		}
		return String.format(Locale.US, "%.1f", value);
	}

}
