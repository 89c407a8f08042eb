package com.valrerex.bukkit.craft;

import com.valrerex.bukkit.inventory.PlayerInventoryAccess;

import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.jetbrains.annotations.NotNull;

/** Guard predicates for inventory clicks while the crafting GUI is open. */
public final class CraftClickGuards {

	private CraftClickGuards() {}

	/**
	 * @return true when {@link PlayerInventoryAccess#isRecipeResultTake} reports a result take,
	 *         or the click targets slot 0 of {@code crafting} within the top inventory.
	 */
	public static boolean isResultSlotClick(@NotNull InventoryClickEvent event,
	                                        @NotNull CraftingInventory crafting) {
		// Checked first, so a result take reported here counts even when the slot checks below
		// would fail.
		if (PlayerInventoryAccess.isRecipeResultTake(event)) return true;
		// Identity comparison: the click must be on this exact crafting inventory.
		if (event.getClickedInventory() != crafting) return false;
		if (event.getSlot() != 0) return false;
		// Raw slots below the top size belong to the top inventory, so the player inventory's own
		// slot 0 is excluded.
		return event.getRawSlot() < event.getView().getTopInventory().getSize();
	}

	/** @see #isResultSlotClick(InventoryClickEvent, CraftingInventory) */
	public static boolean isResultSlotClick(@NotNull InventoryClickEvent event) {
		Inventory top = event.getView().getTopInventory();
		// A top inventory that is not a crafting inventory never counts as a result click.
		if (top instanceof CraftingInventory crafting) {
			return isResultSlotClick(event, crafting);
		}
		return false;
	}

	/**
	 * True for double-clicks, {@link InventoryAction#COLLECT_TO_CURSOR} and unknown actions.
	 */
	public static boolean isDangerousClick(@NotNull InventoryClickEvent event) {
		ClickType click = event.getClick();
		// A double-click can gather items from several slots in one click.
		if (click == ClickType.DOUBLE_CLICK) return true;
		InventoryAction action = event.getAction();
		return action == InventoryAction.COLLECT_TO_CURSOR
				|| action == InventoryAction.UNKNOWN;
	}
}
