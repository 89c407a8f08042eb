package com.valrerex.bukkit.craft;

import java.util.List;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Snapshot handed to prep / commit handlers: the crafted sample and the non-air matrix
 * ingredients at prep time.
 */
public record CraftCaptureSnapshot(
		@NotNull ItemStack craftedSample,
		@NotNull List<ItemStack> ingredients
) {}
