/*
 * Applies the registered stamp adapters to item stacks in a player's inventory slots, off hand,
 * cursor and open inventory views. Each public stamping method picks stacks by slot, by material
 * or by merge key and passes each one to stampStack. stampStack filters by reason, the per-pass
 * dedup, the post-merge gate, the per-adapter policy and the exemptions, then runs the adapters in
 * list order. The registration list is the only shared mutable state: setRegistrations replaces it
 * as a whole, and each stamp reads it once. The prep methods stamp nothing; they return a merge
 * key, a material and a snapshot of per-slot amounts as records.
 */
package com.valrerex.bukkit.stamp.dispatch;

import com.valrerex.bukkit.inventory.ContainerInventoryKinds;
import com.valrerex.bukkit.inventory.InventoryViewAccess;
import com.valrerex.bukkit.inventory.PlayerInventoryAccess;
import com.valrerex.bukkit.inventory.index.InventorySlotIndexer;
import com.valrerex.bukkit.inventory.snapshot.InventoryMaterialSnapshot;
import com.valrerex.bukkit.item.ItemStampIdentityPolicy;
import com.valrerex.bukkit.item.PostMergeStampGate;
import com.valrerex.bukkit.item.StackMergeKey;
import com.valrerex.bukkit.item.StampContext;
import com.valrerex.bukkit.item.StampPassDedup;
import com.valrerex.bukkit.item.StampReason;
import com.valrerex.bukkit.policy.StampAdapterPolicyCatalog;
import com.valrerex.bukkit.stamp.identity.StampAdapterId;
import com.valrerex.bukkit.stamp.identity.StampRegistration;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs registered stamp adapters over dirty slots and merge-key scans.
 */
public final class StampDispatcher {

    /**
     * Keys have the form "adapter name:message"; nothing in this class removes an entry, so each
     * adapter/message pair is logged at most once for as long as the class stays loaded.
     */
    private static final Set<String> LOGGED_ADAPTER_FAILURES = ConcurrentHashMap.newKeySet();

    /**
     * Volatile so that a list swapped in by setRegistrations is seen by threads that stamp; it
     * starts empty, so stamping runs no adapter until a list is set.
     */
    private volatile List<StampRegistration> registrations = List.of();

    /**
     * Stores the given list reference without copying; adapters run in its iteration order, so any
     * ordering must already be applied by the caller.
     */
    public void setRegistrations(@NotNull List<StampRegistration> sorted) {
        this.registrations = sorted;
    }

    public void stampStack(@NotNull ItemStack stack, @NotNull Player player, @NotNull StampContext context) {
        // An INVENTORY_OPEN reason returns before any check, so no adapter runs for it here,
        // whatever the policy catalog says.
        if (context.reason() == StampReason.INVENTORY_OPEN) {
            return;
        }
        // The pass is null when no dedup pass is active; then the skip check and the final record
        // are both bypassed and every call stamps.
        StampPassDedup pass = StampPassDedup.current();
        if (pass != null && pass.shouldSkip(stack)) {
            return;
        }
        if (PostMergeStampGate.shouldSkipStamp(stack, player, context)) {
            return;
        }
        // Reading the volatile field once keeps one loop on a single list, even if
        // setRegistrations runs while adapters are being applied.
        List<StampRegistration> live = registrations;
        for (StampRegistration reg : live) {
            if (!StampAdapterPolicyCatalog.shouldInvoke(reg.id(), context.reason())) {
                continue;
            }
            if (reg.exemptions().isExempt(stack)) {
                continue;
            }
            // Only Exception is caught, so a failing adapter is logged (at most once per message)
            // and the loop carries on with the next one; an Error still propagates.
            try {
                reg.adapter().apply(stack, player, context);
            }
            catch (Exception ex) {
                if (shouldLogFailure(reg.id(), ex)) {
                    player.getServer().getLogger().warning(
                        "[valrerex-bukkit-utils] Stamp adapter "
                            + reg.id().name().toLowerCase(Locale.ROOT)
                            + " failed: " + ex.getMessage());
                }
            }
        }
        // The stack is recorded after all adapters have run, even if some threw, so later calls in
        // the same pass skip it.
        if (pass != null) {
            pass.record(stack);
        }
    }

    /**
     * Stamps every non-empty indexed slot, then the off hand; all contexts have no view and a
     * player slot, and none is a cursor context.
     */
    public void stampFullPlayerInventory(@NotNull Player player, @NotNull StampReason reason) {
        PlayerInventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            // The off hand is excluded from the slot loop and stamped once below, so it is not
            // stamped twice.
            if (!PlayerInventoryAccess.isIndexedSlotExcludingOffHand(slot, inventory.getSize())) {
                continue;
            }
            ItemStack stack = inventory.getItem(slot);
            if (stack == null || stack.getType().isAir()) {
                continue;
            }
            stampStack(stack, player, new StampContext(reason, null, slot, true, false));
        }
        ItemStack offHand = inventory.getItemInOffHand();
        if (offHand != null && !offHand.getType().isAir()) {
            // The off hand is passed with slot -1, the same value the cursor contexts use, not
            // with its inventory index.
            stampStack(offHand, player, new StampContext(reason, null, -1, true, false));
        }
    }

    public void stampInventoryOpenView(@NotNull Player player, @NotNull InventoryView view) {
    }

    /** Stamp the item at one raw slot of an open view; top-inventory slots only on double click. */
    public void stampViewRawSlot(
        @NotNull Player player,
        @NotNull InventoryView view,
        int rawSlot,
        @NotNull StampReason reason
    ) {
        // The raw slot is checked before it is read, so an out-of-range index returns without
        // reading the view.
        if (!InventoryViewAccess.isRawSlotAccessible(view, rawSlot)) {
            return;
        }
        ItemStack stack = InventoryViewAccess.getItemOrNull(view, rawSlot);
        if (stack == null || stack.getType().isAir()) {
            return;
        }
        // Player-side slots always pass; container slots pass only on DOUBLE_CLICK when the
        // container kind allows it.
        if (!shouldStampViewRawSlot(view, rawSlot, reason)) {
            return;
        }
        boolean playerSlot = PlayerInventoryAccess.isPlayerRawSlot(view, rawSlot);
        stampStack(stack, player, new StampContext(reason, view, rawSlot, playerSlot, false));
    }

    /**
     * The reason is always INVENTORY_CLICK, whatever the caller did; with an empty set and offHand
     * false, nothing is stamped.
     */
    public void stampDirtyPlayerSlots(
        @NotNull Player player,
        @NotNull Set<Integer> slots,
        boolean offHand
    ) {
        PlayerInventory inventory = player.getInventory();
        for (int slot : slots) {
            // Slots outside the indexed range, including the off-hand index, are skipped; the off
            // hand is stamped only through the offHand flag.
            if (!PlayerInventoryAccess.isIndexedSlotExcludingOffHand(slot, inventory.getSize())) {
                continue;
            }
            ItemStack stack = inventory.getItem(slot);
            if (stack == null || stack.getType().isAir()) {
                continue;
            }
            stampStack(stack, player, new StampContext(StampReason.INVENTORY_CLICK, null, slot, true, false));
        }
        if (offHand) {
            ItemStack offHandStack = inventory.getItemInOffHand();
            if (offHandStack != null && !offHandStack.getType().isAir()) {
                stampStack(offHandStack, player, new StampContext(StampReason.INVENTORY_CLICK, null, -1, true, false));
            }
        }
    }

    public void stampCursorIfNeeded(@NotNull Player player, @NotNull StampReason reason) {
        // The context is built first because the defer decision belongs to it; when the stamp is
        // deferred, the cursor is not read at all.
        StampContext cursorContext = new StampContext(reason, null, -1, true, true);
        if (cursorContext.shouldDeferCursorStamp(player)) {
            return;
        }
        ItemStack cursor = player.getItemOnCursor();
        if (cursor == null || cursor.getType().isAir()) {
            return;
        }
        stampStack(cursor, player, cursorContext);
    }

    public void stampMergeKeySlots(
        @NotNull Player player,
        @NotNull StackMergeKey mergeKey,
        @NotNull Material type,
        @NotNull StampReason reason
    ) {
        // Builds a fresh indexer from the player's current inventory; the other overload lets a
        // caller reuse one indexer across several calls.
        stampMergeKeySlots(player, mergeKey, type, reason, InventorySlotIndexer.fromPlayer(player));
    }

    /** Stamp merge-key matches using the given indexer. */
    public void stampMergeKeySlots(
        @NotNull Player player,
        @NotNull StackMergeKey mergeKey,
        @NotNull Material type,
        @NotNull StampReason reason,
        @NotNull InventorySlotIndexer indexer
    ) {
        PlayerInventory inventory = player.getInventory();
        // Each candidate is checked again against the live item's material and merge key, so a
        // slot whose contents no longer match what the indexer returned is skipped.
        for (int slot : indexer.matchingIndexedSlots(mergeKey, type)) {
            ItemStack stack = inventory.getItem(slot);
            if (stack == null || stack.getType() != type || !mergeKey.matchesStack(stack)) {
                continue;
            }
            stampStack(stack, player, new StampContext(reason, null, slot, true, false));
        }
        if (indexer.offHandMatches(mergeKey, type)) {
            ItemStack offHand = inventory.getItemInOffHand();
            if (offHand != null && offHand.getType() == type && mergeKey.matchesStack(offHand)) {
                stampStack(offHand, player, new StampContext(reason, null, -1, true, false));
            }
        }
        // The cursor gets the same material and merge-key test as the slots, unless its stamp is
        // deferred.
        StampContext cursorContext = new StampContext(reason, null, -1, true, true);
        if (!cursorContext.shouldDeferCursorStamp(player)) {
            ItemStack cursor = player.getItemOnCursor();
            if (cursor != null && !cursor.getType().isAir() && cursor.getType() == type
                && mergeKey.matchesStack(cursor)) {
                stampStack(cursor, player, cursorContext);
            }
        }
    }

    /**
     * The same scan as the full-inventory stamp, but it filters by material alone with no
     * merge-key test, and it also covers the cursor.
     */
    public void stampMaterialSlots(
        @NotNull Player player,
        @NotNull Material type,
        @NotNull StampReason reason
    ) {
        PlayerInventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (!PlayerInventoryAccess.isIndexedSlotExcludingOffHand(slot, inventory.getSize())) {
                continue;
            }
            ItemStack stack = inventory.getItem(slot);
            if (stack == null || stack.getType() != type) {
                continue;
            }
            stampStack(stack, player, new StampContext(reason, null, slot, true, false));
        }
        ItemStack offHand = inventory.getItemInOffHand();
        if (offHand != null && offHand.getType() == type) {
            stampStack(offHand, player, new StampContext(reason, null, -1, true, false));
        }
        StampContext cursorContext = new StampContext(reason, null, -1, true, true);
        if (!cursorContext.shouldDeferCursorStamp(player)) {
            ItemStack cursor = player.getItemOnCursor();
            if (cursor != null && !cursor.getType().isAir() && cursor.getType() == type) {
                stampStack(cursor, player, cursorContext);
            }
        }
    }

    public void stampMatchingStacksInView(
        @NotNull Player player,
        @NotNull InventoryView view,
        @NotNull StackMergeKey mergeKey,
        @NotNull Material type,
        @NotNull StampReason reason
    ) {
        // Walks every raw slot of the view, top and bottom; each context carries the view, the raw
        // index and whether that slot belongs to the player.
        for (int raw = 0; raw < view.countSlots(); raw++) {
            if (!shouldStampViewRawSlot(view, raw, reason)) {
                continue;
            }
            ItemStack stack = InventoryViewAccess.getItemOrNull(view, raw);
            if (stack == null || stack.getType().isAir() || stack.getType() != type) {
                continue;
            }
            if (!mergeKey.matchesStack(stack)) {
                continue;
            }
            boolean playerSlot = PlayerInventoryAccess.isPlayerRawSlot(view, raw);
            stampStack(stack, player, new StampContext(reason, view, raw, playerSlot, false));
        }
        // Unlike the cursor contexts in the player-only scans, this one carries the view.
        StampContext cursorContext = new StampContext(reason, view, -1, true, true);
        if (!cursorContext.shouldDeferCursorStamp(player)) {
            ItemStack cursor = player.getItemOnCursor();
            if (cursor != null && !cursor.getType().isAir() && cursor.getType() == type
                && mergeKey.matchesStack(cursor)) {
                stampStack(cursor, player, cursorContext);
            }
        }
    }

    @Deprecated
    public boolean stampAndCollectDoubleClick(
        @NotNull Player player,
        @NotNull InventoryView view,
        @NotNull ItemStack anchor
    ) {
        return false;
    }

    @Deprecated
    public boolean stampAndPlaceMerge(
        @NotNull Player player,
        @NotNull InventoryView view,
        int rawSlot,
        @NotNull ClickType click
    ) {
        return false;
    }

    /**
     * Returns null when the identity policy says to skip the pickup prep; otherwise the amounts
     * are copied as they are at call time, so they serve as a baseline only if taken before the
     * inventory changes.
     */
    @Nullable
    public ShiftClickPrepResult stampShiftClickPrep(
        @NotNull Player player,
        @NotNull InventoryView view,
        int rawSlot,
        @NotNull ItemStack clicked
    ) {
        if (ItemStampIdentityPolicy.mustSkipPickupPrep(clicked)) {
            return null;
        }
        StackMergeKey mergeKey = StackMergeKey.of(clicked);
        Material type = clicked.getType();
        Map<Integer, Integer> beforeAmounts =
            InventoryMaterialSnapshot.current().copyIndexedAmounts(player.getInventory(), type);
        return new ShiftClickPrepResult(mergeKey, type, beforeAmounts);
    }

    @Nullable
    public AcquirePrepResult stampCraftPrep(
        @NotNull Player player,
        @NotNull ItemStack craftedSample
    ) {
        // Only an air sample yields null; no identity-policy check is made here, unlike the
        // shift-click and pickup prep.
        if (craftedSample.getType().isAir()) {
            return null;
        }
        StackMergeKey mergeKey = StackMergeKey.of(craftedSample);
        Material type = craftedSample.getType();
        Map<Integer, Integer> beforeAmounts =
            InventoryMaterialSnapshot.current().copyIndexedAmounts(player.getInventory(), type);
        // The result is tagged CRAFT; rememberPickupAcquire builds the same record tagged PICKUP.
        return new AcquirePrepResult(mergeKey, type, beforeAmounts, StampReason.CRAFT);
    }

    @Nullable
    public AcquirePrepResult rememberPickupAcquire(
        @NotNull Player player,
        @NotNull ItemStack groundStack
    ) {
        if (ItemStampIdentityPolicy.mustSkipPickupPrep(groundStack)) {
            return null;
        }
        StackMergeKey mergeKey = StackMergeKey.of(groundStack);
        Material type = groundStack.getType();
        Map<Integer, Integer> beforeAmounts =
            InventoryMaterialSnapshot.current().copyIndexedAmounts(player.getInventory(), type);
        return new AcquirePrepResult(mergeKey, type, beforeAmounts, StampReason.PICKUP);
    }

    public void stampPlayerInventorySlot(@NotNull Player player, int slot, @NotNull StampReason reason) {
        PlayerInventory inventory = player.getInventory();
        // The off-hand index is handled first because the indexed-slot check below excludes it; it
        // is then stamped with slot -1.
        if (slot == PlayerInventoryAccess.OFF_HAND_INDEX) {
            ItemStack offHand = inventory.getItemInOffHand();
            if (offHand != null && !offHand.getType().isAir()) {
                stampStack(offHand, player, new StampContext(reason, null, -1, true, false));
            }
            return;
        }
        if (!PlayerInventoryAccess.isIndexedSlotExcludingOffHand(slot, inventory.getSize())) {
            return;
        }
        ItemStack stack = inventory.getItem(slot);
        if (stack == null || stack.getType().isAir()) {
            return;
        }
        stampStack(stack, player, new StampContext(reason, null, slot, true, false));
    }

    /**
     * For example, a container slot under INVENTORY_CLICK returns false, while the same slot under
     * DOUBLE_CLICK returns whatever mayStampTopInventory says for the view.
     */
    private static boolean shouldStampViewRawSlot(
        @NotNull InventoryView view,
        int raw,
        @NotNull StampReason reason
    ) {
        if (PlayerInventoryAccess.isPlayerRawSlot(view, raw)) {
            return true;
        }
        if (reason != StampReason.DOUBLE_CLICK) {
            return false;
        }
        return ContainerInventoryKinds.mayStampTopInventory(view);
    }

    @NotNull
    private static Map<Integer, Integer> snapshotMaterialAmounts(
        @NotNull PlayerInventory inventory,
        @NotNull Material type
    ) {
        return InventoryMaterialSnapshot.current().copyIndexedAmounts(inventory, type);
    }

    private static boolean shouldLogFailure(@NotNull StampAdapterId adapter, @NotNull Exception ex) {
        String message = ex.getMessage();
        // Failures whose message contains this fragment are never logged, not even once.
        if (message != null && message.contains("Non [a-z0-9_-./] character in key")) {
            return false;
        }
        // Set.add returns true only for a new key; a null message becomes "null" in the key, so
        // all null-message failures of one adapter share one log line.
        return LOGGED_ADAPTER_FAILURES.add(adapter.name() + ":" + message);
    }

    /**
     * Holds what stampShiftClickPrep captured: the clicked stack's merge key, its material and the
     * slot-to-amount copy for that material.
     */
    public record ShiftClickPrepResult(
        @NotNull StackMergeKey mergeKey,
        @NotNull Material type,
        @NotNull Map<Integer, Integer> beforeAmounts
    ) {
    }

    /**
     * Same as the shift-click result plus the reason (CRAFT or PICKUP) to use when the acquired
     * items are stamped later.
     */
    public record AcquirePrepResult(
        @NotNull StackMergeKey mergeKey,
        @NotNull Material type,
        @NotNull Map<Integer, Integer> beforeAmounts,
        @NotNull StampReason reason
    ) {
    }
}
