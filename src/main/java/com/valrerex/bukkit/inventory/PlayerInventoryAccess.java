package com.valrerex.bukkit.inventory;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.SmithingInventory;
import org.jetbrains.annotations.NotNull;

/** Helpers for raw-slot player inventory access. */
public final class PlayerInventoryAccess {

    /** Player inventory contents index of the off-hand slot. */
    public static final int OFF_HAND_INDEX = 40;

    private PlayerInventoryAccess() {}

    /** True when {@code slot} lies within {@code inventorySize} and is not the off-hand slot. */
    public static boolean isIndexedSlotExcludingOffHand(int slot, int inventorySize) {
        // Negative and too-large slots also fail, so callers need no separate bounds check.
        return slot >= 0 && slot < inventorySize && slot != OFF_HAND_INDEX;
    }

    /**
     * True when {@code rawSlot} maps to the bottom player inventory of {@code view}.
     */
    public static boolean isPlayerRawSlot(@NotNull InventoryView view, int rawSlot) {
        if (!InventoryViewAccess.isRawSlotAccessible(view, rawSlot)) {
            return false;
        }
        Inventory bottom = view.getBottomInventory();
        // Identity comparison: the raw slot must resolve to this exact bottom inventory object.
        return view.getInventory(rawSlot) == bottom;
    }

    /** Bottom-inventory slot for {@code rawSlot}, or {@code -1} if not a player slot. */
    public static int bottomInventorySlot(@NotNull InventoryView view, int rawSlot) {
        if (!isPlayerRawSlot(view, rawSlot)) {
            return -1;
        }
        // Raw slots number the top inventory first, then the player's storage rows and hotbar. In
        // a 27-slot chest view, raw slot 27 gives 9, the first storage slot.
        return view.convertSlot(rawSlot);
    }

    /**
     * Treats a click on the result slot of a crafting inventory (slot 0) or a smithing inventory
     * (slot 3, after template, base and addition) as taking the recipe result.
     */
    public static boolean isRecipeResultTake(@NotNull InventoryClickEvent event) {
        Inventory clicked = event.getClickedInventory();
        Inventory top = event.getView().getTopInventory();
        // The click must land in the top inventory object itself, not the player's.
        boolean topTake = clicked != null && clicked == top;
        int resultSlot = top instanceof SmithingInventory ? 3 : 0;
        // The result slot alone is not enough, because the raw slot must also fall inside the top
        // inventory.
        if (!topTake || event.getSlot() != resultSlot || event.getRawSlot() >= top.getSize()) {
            return false;
        }
        // Slot 0 of any other top-inventory type is not treated as a result take.
        return top instanceof CraftingInventory || top instanceof SmithingInventory;
    }
}
