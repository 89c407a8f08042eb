/*
 * Handles left and right clicks that drop the cursor stack onto a slot of the same type when
 * isSimilar says the two differ but their merge keys match. Similar stacks, other click types, and
 * empty cursors or slots return false and are left to normal handling.
 */
package com.valrerex.bukkit.item;

import com.valrerex.bukkit.inventory.InventoryViewAccess;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/** Cursor-into-slot placement for stacks that Bukkit treats as distinct via {@link org.bukkit.inventory.ItemStack#isSimilar}. */
public final class StackMergeKeyPlace {

    private StackMergeKeyPlace() {}

    /**
     * Left-click merges the entire cursor stack when room allows; right-click adds exactly one item.
     *
     * @return true when the player and inventory were updated
     */
    public static boolean tryPlaceOntoSlot(
            @NotNull final Player player,
            @NotNull final InventoryView view,
            final int rawSlot,
            @NotNull final ClickType click) {
        if (click != ClickType.LEFT && click != ClickType.RIGHT) {
            return false;
        }
        if (!InventoryViewAccess.isRawSlotAccessible(view, rawSlot)) {
            return false;
        }
        ItemStack cursor = player.getItemOnCursor();
        ItemStack slot = view.getItem(rawSlot);
        if (cursor == null || cursor.getType().isAir()) {
            return false;
        }
        if (slot == null || slot.getType().isAir()) {
            return false;
        }
        if (cursor.getType() != slot.getType() || cursor.isSimilar(slot)) {
            return false;
        }
        if (!StackMergeKey.of(cursor).matchesStack(slot)) {
            return false;
        }

        // Example: slot at 60 of 64 with a cursor of 10. Left-click moves 4 and leaves 6 on the
        // cursor, while right-click moves 1 and leaves 9.
        int space = slot.getMaxStackSize() - slot.getAmount();
        if (space <= 0) {
            return false;
        }

        int move = click == ClickType.LEFT ? Math.min(space, cursor.getAmount()) : Math.min(space, 1);
        if (move <= 0) {
            return false;
        }

        // The slot is written before the cursor shrinks, and a cursor reduced to zero is cleared
        // with null instead of being kept at amount 0.
        slot.setAmount(slot.getAmount() + move);
        view.setItem(rawSlot, slot);

        int remaining = cursor.getAmount() - move;
        if (remaining <= 0) {
            player.setItemOnCursor(null);
        } else {
            cursor.setAmount(remaining);
            player.setItemOnCursor(cursor);
        }
        return true;
    }
}
