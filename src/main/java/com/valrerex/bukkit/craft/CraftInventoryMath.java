package com.valrerex.bukkit.craft;

import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Slot accounting for crafting GUIs. */
public final class CraftInventoryMath {

	private CraftInventoryMath() {}

	/** True when {@code cursor} can absorb {@code addition} without overflow. */
	public static boolean canFitOnCursor(@Nullable ItemStack cursor, @NotNull ItemStack addition) {
		// An air addition never fits, even onto an empty cursor.
		if (addition.getType().isAir()) return false;
		if (cursor == null || cursor.getType().isAir()) return true;
		if (!cursor.isSimilar(addition)) return false;
		// Uses the cursor's max stack size. For example, 60 + 4 with a max of 64 fits, but 60 + 5
		// does not.
		return cursor.getAmount() + addition.getAmount() <= cursor.getMaxStackSize();
	}

	/** Total further units that fit in {@code inventory} for items similar to {@code template}. */
	public static long remainingSimilarCapacity(@NotNull Inventory inventory, @NotNull ItemStack template) {
		// Long, so many slots times the max stack size cannot overflow.
		long capacity = 0;
		for (ItemStack stack : inventory.getStorageContents()) {
			if (stack == null || stack.getType().isAir()) {
				// An empty slot offers a full stack. For example, 36 empty slots × 64 gives 2304.
				capacity += template.getMaxStackSize();
			} else if (stack.isSimilar(template)) {
				// A partial similar stack adds only its free room. For example, 64 − 40 gives 24.
				capacity += template.getMaxStackSize() - stack.getAmount();
			}
		}
		return capacity;
	}

	/**
	 * Max crafts that fit, given the matrix limit and the player's inventory capacity.
	 *
	 * @param craftsByMatrix craft count the matrix can source (limiting reagent)
	 */
	public static int maxShiftTimes(@NotNull Player player,
	                                @NotNull ItemStack template,
	                                int craftsByMatrix) {
		if (craftsByMatrix <= 0) return 0;
		if (template.getType().isAir()) return 0;
		long neededPerCraft = template.getAmount();
		// A zero amount would divide by zero below.
		if (neededPerCraft <= 0) return 0;
		long totalCapacity = remainingSimilarCapacity(player.getInventory(), template);
		// For example, a capacity of 100 with 4 per craft gives 25 crafts by space. The result is
		// clamped into int range.
		int bySpace = (int) Math.min(Integer.MAX_VALUE, totalCapacity / neededPerCraft);
		return Math.min(craftsByMatrix, bySpace);
	}

	/** Try to add {@code stack}; drop overflow on the ground. */
	public static void giveOrDrop(@NotNull Player player, @NotNull ItemStack stack) {
		// addItem returns what did not fit; each leftover stack is dropped at the player's
		// location.
		Map<Integer, ItemStack> leftover = player.getInventory().addItem(stack);
		for (ItemStack drop : leftover.values()) {
			player.getWorld().dropItemNaturally(player.getLocation(), drop);
		}
	}

	/** Grant {@code times} crafts of {@code template}, split into stacks of at most max-stack-size. */
	public static void giveCraftOutput(@NotNull Player player, @NotNull ItemStack template, int times) {
		if (template.getType().isAir() || times <= 0) return;
		int perCraft = template.getAmount();
		// Long, so perCraft × times cannot overflow int. For example, 4 × 40 = 160 is given as 64,
		// 64 and 32 with a max of 64.
		long left = (long) perCraft * times;
		int maxStack = template.getMaxStackSize();
		while (left > 0) {
			int amount = (int) Math.min(left, maxStack);
			ItemStack stack = template.clone();
			stack.setAmount(amount);
			giveOrDrop(player, stack);
			left -= amount;
		}
	}

	/**
	 * @return true when {@code stack} can be fully stored in the player's inventory without
	 *         touching slot {@code excludedHotbar}.
	 */
	public static boolean canStoreWithoutSlot(@NotNull Player player, @NotNull ItemStack stack, int excludedHotbar) {
		if (stack.getType().isAir()) return true;
		PlayerInventory inventory = player.getInventory();
		long similar = 0;
		int empty = 0;
		// Only storage slots take items; armour and off-hand slots are no room.
		for (int i = 0; i < inventory.getStorageContents().length; i++) {
			// The excluded index counts neither as an empty slot nor as room.
			if (i == excludedHotbar) continue;
			ItemStack slot = inventory.getItem(i);
			if (slot == null || slot.getType().isAir()) {
				empty++;
			} else if (slot.isSimilar(stack)) {
				similar += stack.getMaxStackSize() - slot.getAmount();
			}
		}
		// For example, amount 20 with 5 room in similar stacks and a max of 16 leaves 15. Ceiling
		// division of 15 by 16 needs 1 empty slot.
		if (similar >= stack.getAmount()) return true;
		long remaining = stack.getAmount() - similar;
		long slotsNeeded = (remaining + stack.getMaxStackSize() - 1) / stack.getMaxStackSize();
		return empty >= slotsNeeded;
	}
}
