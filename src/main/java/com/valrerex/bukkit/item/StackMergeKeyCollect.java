/*
 * Pulls items that share the anchor's type and merge key from the view's slots, lowest raw slot
 * first, into the player's cursor until the cursor reaches its max stack size.
 */
package com.valrerex.bukkit.item;

import com.valrerex.bukkit.inventory.InventoryViewAccess;

import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/** Cursor collect using {@link StackMergeKey} to decide which stacks are compatible. */
public final class StackMergeKeyCollect {

    private StackMergeKeyCollect() {}

    /**
     * Move compatible stacks from the slots of the view into the cursor stack.
     *
     * @return true when at least one item moved and the action was handled
     */
    public static boolean collectToCursor(
            @NotNull final Player player,
            @NotNull final InventoryView view,
            @NotNull final ItemStack anchor) {
        if (anchor.getType().isAir()) {
            return false;
        }
        StackMergeKey mergeKey = StackMergeKey.of(anchor);
        ItemStack cursor = player.getItemOnCursor();
        // An empty cursor starts from a clone of the anchor with amount 0. A non-empty cursor must
        // match the anchor's type and key, otherwise nothing happens.
        boolean cursorWasEmpty = cursor == null || cursor.getType().isAir();
        final ItemStack target;
        if (cursorWasEmpty) {
            target = anchor.clone();
            target.setAmount(0);
        } else {
            if (cursor.getType() != anchor.getType()
                    || !mergeKey.matches(StackMergeKey.of(cursor))) {
                return false;
            }
            target = cursor.clone();
        }

        // Example: a cursor of 60 with max 64 leaves capacity 4, so a slot holding 10 gives 4 and
        // keeps 6.
        int maxStack = target.getMaxStackSize();
        int capacity = maxStack - target.getAmount();
        if (capacity <= 0) {
            return false;
        }

        int collected = 0;
        // The loop stops once capacity reaches zero, leaving later slots untouched.
        for (int raw = 0; raw < view.countSlots() && capacity > 0; raw++) {
            ItemStack stack = InventoryViewAccess.getItemOrNull(view, raw);
            if (stack == null || stack.getType().isAir()) {
                continue;
            }
            // The type test runs first, so a merge key is computed only for stacks of the same
            // type.
            if (stack.getType() != anchor.getType() || !mergeKey.matches(StackMergeKey.of(stack))) {
                continue;
            }
            int take = Math.min(stack.getAmount(), capacity);
            if (take <= 0) {
                continue;
            }
            target.setAmount(target.getAmount() + take);
            capacity -= take;
            collected += take;

            int remaining = stack.getAmount() - take;
            if (remaining <= 0) {
                // Emptied slots are cleared with null, and partly taken stacks are written back
                // with the reduced amount.
                view.setItem(raw, null);
            } else {
                stack.setAmount(remaining);
                view.setItem(raw, stack);
            }
        }

        // A slot changes only when take is positive, which also raises collected, so zero here
        // means no slot was touched and the cursor stays as it was.
        if (collected == 0) {
            return false;
        }
        player.setItemOnCursor(target);
        return true;
    }
}
