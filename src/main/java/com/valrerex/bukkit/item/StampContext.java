package com.valrerex.bukkit.item;

import com.valrerex.bukkit.inventory.ContainerInventoryKinds;
import com.valrerex.bukkit.inventory.PlayerInventoryAccess;

import org.bukkit.entity.Player;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.SmithingInventory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Which inventory UI context triggered an item stamp attempt.
 */
public record StampContext(
        @NotNull StampReason reason,
        @Nullable InventoryView view,
        int rawSlot,
        boolean playerInventorySlot,
        boolean cursor
) {

    /**
     * The cursor always counts as the player's own. Without a view, the flag is trusted as given.
     * With a view, the slot must be flagged, have a non-negative raw index, and be confirmed by
     * PlayerInventoryAccess.
     */
    public boolean isPlayerInventory() {
        if (cursor) {
            return true;
        }
        if (view == null) {
            return playerInventorySlot;
        }
        // A negative raw slot, such as a click outside the window, is never the player's
        // inventory.
        if (playerInventorySlot && rawSlot >= 0) {
            return PlayerInventoryAccess.isPlayerRawSlot(view, rawSlot);
        }
        return false;
    }

    /**
     * Slot belongs to the open screen rather than the player's own inventory.
     */
    public boolean isForeignInventory() {
        // A context without a view is never foreign, even when it is not the player's inventory.
        return !isPlayerInventory() && view != null;
    }

    /**
     * Whether the open screen's slots may be stamped: always for {@link StampReason#SHIFT_CLICK},
     * for {@link StampReason#DOUBLE_CLICK} only when the top inventory allows it, never for
     * {@link StampReason#INVENTORY_OPEN}.
     */
    public boolean allowsContainerStamping() {
        if (view == null) {
            return false;
        }
        if (reason == StampReason.INVENTORY_OPEN) {
            return false;
        }
        if (reason == StampReason.SHIFT_CLICK) {
            return true;
        }
        // SHIFT_CLICK and INVENTORY_OPEN have already returned, so only DOUBLE_CLICK can pass
        // here, and only when the top inventory allows it. Every other reason yields false.
        return includesForeignContainerSlots()
                && ContainerInventoryKinds.mayStampTopInventory(view);
    }

    private boolean includesForeignContainerSlots() {
        return reason == StampReason.DOUBLE_CLICK || reason == StampReason.SHIFT_CLICK;
    }

    /**
     * Defer stamping the cursor item while crafting or while a crafting or smithing inventory is open.
     */
    public boolean shouldDeferCursorStamp(@NotNull Player player) {
        if (!cursor) {
            return false;
        }
        if (reason == StampReason.CRAFT) {
            return true;
        }
        // Reads the player's currently open screen, not the view stored in this context.
        Inventory top = player.getOpenInventory().getTopInventory();
        return top instanceof CraftingInventory || top instanceof SmithingInventory;
    }
}
