package com.valrerex.bukkit.craft;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Builds a {@link CraftCaptureSnapshot} from the open crafting matrix. */
public final class CraftMatrixSnapshots {

	private CraftMatrixSnapshots() {}

	/**
	 * @return null when the open top inventory is not a crafting inventory or has no non-air
	 *         matrix slots.
	 */
	public static @Nullable CraftCaptureSnapshot capture(@NotNull Player player,
	                                                     @NotNull ItemStack craftedSample) {
		InventoryView view = player.getOpenInventory();
		Inventory top = view.getTopInventory();
		// Only the top inventory of the player's current view is read.
		if (!(top instanceof CraftingInventory crafting)) return null;

		ItemStack[] matrix = crafting.getMatrix();
		if (matrix == null) return null;
		List<ItemStack> ingredients = new ArrayList<>();
		for (ItemStack stack : matrix) {
			if (stack == null || stack.getType().isAir()) continue;
			// Clones, so later changes to the matrix stacks do not alter the snapshot.
			ingredients.add(stack.clone());
		}
		if (ingredients.isEmpty()) return null;
		// Sample and ingredient list are both copied, so the snapshot is independent of the live
		// inventory.
		return new CraftCaptureSnapshot(craftedSample.clone(), List.copyOf(ingredients));
	}
}
