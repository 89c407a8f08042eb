package com.valrerex.bukkit.inventory;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Defensive accessors for {@link InventoryView} raw-slot APIs. */
public final class InventoryViewAccess {

    private InventoryViewAccess() {}

    /**
     * Returns the stack in {@code rawSlot}, or {@code null} when the slot is out of range or the view
     * rejects the index.
     */
    public static @Nullable ItemStack getItemOrNull(@NotNull InventoryView view, int rawSlot) {
        // The range check handles ordinary out-of-range values. The catch still covers a view that
        // rejects an index inside countSlots.
        if (rawSlot < 0 || rawSlot >= view.countSlots()) {
            return null;
        }
        try {
            return view.getItem(rawSlot);
        } catch (IndexOutOfBoundsException ignored) {
            return null;
        }
    }

    /** True when {@code rawSlot} is in range and the view can resolve its inventory. */
    public static boolean isRawSlotAccessible(@NotNull InventoryView view, int rawSlot) {
        if (rawSlot < 0 || rawSlot >= view.countSlots()) {
            return false;
        }
        try {
            // Only whether the lookup throws matters. The returned inventory is discarded.
            view.getInventory(rawSlot);
            return true;
        } catch (IndexOutOfBoundsException ignored) {
            return false;
        }
    }
}
