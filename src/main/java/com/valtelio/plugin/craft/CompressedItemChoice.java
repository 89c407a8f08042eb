/*
 * Recipe ingredient that accepts a stack only when the compressed-item service parses it to the
 * same block id and level. For fingerprinted valtelio item ids, the prototype bytes must match as
 * well. The constructor resolves the prototype once and builds a one-item sample that serves as
 * the displayed stack.
 */
package com.valtelio.plugin.craft;

import com.valrerex.bukkit.item.identity.CatalogItemIds;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.jetbrains.annotations.NotNull;

/**
 * Recipe ingredient that matches a specific compressed item id and level.
 */
public final class CompressedItemChoice implements RecipeChoice {

	private final CompressedItemService items;
	private final String blockId;
	private final int level;
	private final byte[] prototype;
	private final ItemStack sample;

	public CompressedItemChoice(@NotNull CompressedItemService items, @NotNull String blockId, int level) {
		this(items, blockId, level, null);
	}

	public CompressedItemChoice(@NotNull CompressedItemService items, @NotNull String blockId, int level,
			byte[] prototype) {
		if (level < 1) {
			throw new IllegalArgumentException("Compressed ingredient level must be >= 1");
		}
		this.items = items;
		this.blockId = blockId;
		this.level = level;
		this.prototype = ItemPrototype.resolve(items, blockId, prototype);
		this.sample = items.createCompressed(blockId, level, 1, this.prototype);
	}

	@Override
	public @NotNull ItemStack getItemStack() {
		// A clone is returned so callers cannot change the shared sample.
		return sample.clone();
	}

	@Override
	public @NotNull RecipeChoice clone() {
		return new CompressedItemChoice(items, blockId, level, prototype);
	}

	@Override
	public boolean test(ItemStack stack) {
		if (stack == null || stack.getType().isAir()) {
			return false;
		}
		return items.parse(stack)
				.filter(c -> c.blockId().equals(blockId) && c.level() == level)
				.filter(c -> !CatalogItemIds.isFingerprinted(blockId, "valtelio:item/")
						|| ItemPrototypeCodec.matches(prototype, c.prototype()))
				.isPresent();
	}

}
