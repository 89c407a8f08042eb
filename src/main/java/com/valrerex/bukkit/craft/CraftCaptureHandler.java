package com.valrerex.bukkit.craft;

import java.util.function.BiConsumer;
import java.util.function.BiPredicate;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Filter plus prep / commit callbacks for {@link CraftCapturePipeline}.
 * The callbacks only run for crafts whose sample passes {@code filter}.
 */
public record CraftCaptureHandler(
		@NotNull BiPredicate<Player, ItemStack> filter,
		@NotNull BiConsumer<Player, CraftCaptureSnapshot> onPrep,
		@NotNull BiConsumer<Player, CraftCaptureSnapshot> onCommit
) {}
