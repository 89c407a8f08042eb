/*
 * Accumulates which inventory slots a player touched and, when executed, stamps them through a
 * StampDispatcher. A full-inventory mark overrides every other entry: execute then stamps the
 * whole player inventory with JOIN plus the cursor and returns. Otherwise it stamps view slots,
 * player inventory slots, then close-time dirty slots, and finally the cursor.
 */
package com.valrerex.bukkit.stamp.batch;

import com.valrerex.bukkit.item.StampReason;
import com.valrerex.bukkit.stamp.dispatch.StampDispatcher;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryView;
import org.jetbrains.annotations.NotNull;

public final class InventoryStampBatch {
    private boolean fullScan;
    private final Set<SlotTarget> slots = new HashSet<>();
    /**
     * Repeated marks of one slot index are kept once, so that slot is stamped once per execute.
     */
    private final Set<Integer> playerInventorySlots = new HashSet<>();
    private final Set<Integer> operationalWearSlots = new HashSet<>();
    private final Set<Integer> closeDirtyPlayerSlots = new HashSet<>();
    private boolean closeDirtyOffHand;

    public void markFullInventory() {
        fullScan = true;
    }

    public void markInventoryOpen(@NotNull InventoryView view) {
    }

    public void addSlot(@NotNull InventoryView view, int rawSlot) {
        // Negative raw slots are ignored.
        if (rawSlot >= 0) {
            slots.add(new SlotTarget(view, rawSlot));
        }
    }

    public void addPlayerInventorySlot(int slot) {
        if (slot >= 0) {
            playerInventorySlots.add(slot);
        }
    }

    public void addOperationalWearSlot(int slot) {
        if (slot >= 0) {
            // Also added to playerInventorySlots so it is stamped in the same loop; membership in
            // operationalWearSlots switches its reason to OPERATIONAL_WEAR even if the slot was
            // also clicked.
            playerInventorySlots.add(slot);
            operationalWearSlots.add(slot);
        }
    }

    public void captureCloseDirty(@NotNull Set<Integer> dirtyPlayerSlots, boolean dirtyOffHand) {
        closeDirtyPlayerSlots.addAll(dirtyPlayerSlots);
        // The off-hand flag is sticky: once any capture reports it dirty it stays true for the
        // life of this batch.
        closeDirtyOffHand = closeDirtyOffHand || dirtyOffHand;
    }

    public void execute(@NotNull Player player, @NotNull StampDispatcher dispatcher) {
        if (fullScan) {
            dispatcher.stampFullPlayerInventory(player, StampReason.JOIN);
            dispatcher.stampCursorIfNeeded(player, StampReason.INVENTORY_CLICK);
            return;
        }

        for (SlotTarget target : slots) {
            dispatcher.stampViewRawSlot(player, target.view(), target.rawSlot(), StampReason.INVENTORY_CLICK);
        }

        for (int slot : playerInventorySlots) {
            StampReason reason = operationalWearSlots.contains(slot)
                    ? StampReason.OPERATIONAL_WEAR
                    : StampReason.INVENTORY_CLICK;
            dispatcher.stampPlayerInventorySlot(player, slot, reason);
        }

        // The dirty-slot call is skipped when nothing was captured at close.
        if (!closeDirtyPlayerSlots.isEmpty() || closeDirtyOffHand) {
            dispatcher.stampDirtyPlayerSlots(player, closeDirtyPlayerSlots, closeDirtyOffHand);
        }
        dispatcher.stampCursorIfNeeded(player, StampReason.INVENTORY_CLICK);
    }

    private record SlotTarget(@NotNull InventoryView view, int rawSlot) {
    }
}
