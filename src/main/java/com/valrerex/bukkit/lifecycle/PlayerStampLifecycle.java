/*
 * Holds one player's transient stamp state: a GUI session that collects changed player-inventory
 * slots and off-hand, a queue of pending acquire snapshots, a slot indexer cached for a single
 * tick, and a wear throttle mark. markSessionDirty and rememberAcquire both drop the cached
 * indexer, so the next slotIndexer call rebuilds it from the player. endGuiSession and
 * drainPendingAcquires hand out copies and then reset their state, so each change is reported
 * once.
 */
package com.valrerex.bukkit.lifecycle;

import com.valrerex.bukkit.inventory.PlayerInventoryAccess;
import com.valrerex.bukkit.inventory.index.InventorySlotIndexer;
import com.valrerex.bukkit.item.StackMergeKey;
import com.valrerex.bukkit.item.StampReason;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryView;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Per-player stamp lifecycle: open GUI / close dirty session, slot indexer cache, pending acquires.
 */
public final class PlayerStampLifecycle {

    public record CloseDirty(@NotNull Set<Integer> dirtyPlayerSlots, boolean dirtyOffHand) {}

    public record AcquireEntry(
            @NotNull StackMergeKey mergeKey,
            @NotNull Material type,
            @NotNull Map<Integer, Integer> beforeAmounts,
            @NotNull StampReason reason) {}

    /**
     * Every mutator sets touched and clear resets it, but hasDirtyPlayerState looks only at the
     * slot set and off-hand flag, so a session that was only touched ends with no result.
     */
    static final class GuiSession {
        private final Set<Integer> dirty = new HashSet<>();
        private boolean offHand;
        private boolean touched;

        void touch() {
            touched = true;
        }

        void markSlot(int slot) {
            touched = true;
            dirty.add(slot);
        }

        void markOffHand() {
            touched = true;
            offHand = true;
        }

        boolean hasDirtyPlayerState() {
            return !dirty.isEmpty() || offHand;
        }

        Set<Integer> dirtyPlayerSlots() {
            return Set.copyOf(dirty);
        }

        boolean dirtyOffHand() {
            return offHand;
        }

        void clear() {
            dirty.clear();
            offHand = false;
            touched = false;
        }
    }

    private final GuiSession guiSession = new GuiSession();
    private final List<AcquireEntry> pendingAcquires = new ArrayList<>();

    private InventorySlotIndexer slotIndexer;
    private long slotIndexerTick = -1L;
    private long lastOperationalWearTick = -1L;

    @NotNull
    public InventorySlotIndexer slotIndexer(@NotNull Player player, long currentTick) {
        // The index is rebuilt when none is cached or the tick has changed, so lookups within one
        // tick share one index built from the player's inventory.
        if (slotIndexer == null || currentTick != slotIndexerTick) {
            slotIndexer = InventorySlotIndexer.fromPlayer(player);
            slotIndexerTick = currentTick;
        }
        return slotIndexer;
    }

    public void invalidateSlotIndexer() {
        slotIndexer = null;
        slotIndexerTick = -1L;
    }

    /** At most one operational wear batch per 5 ticks per player. */
    public boolean tryThrottleOperationalWear(long currentTick) {
        // With the last accepted batch at tick 10, ticks 11 to 14 return false, and tick 15
        // returns true and becomes the new mark.
        if (currentTick - lastOperationalWearTick < 5L) {
            return false;
        }
        lastOperationalWearTick = currentTick;
        return true;
    }

    public void markSessionDirty(@NotNull Player player, @NotNull InventoryView view, int rawSlot) {
        // Raw slots outside the player's own inventory part of the view are ignored.
        if (!PlayerInventoryAccess.isPlayerRawSlot(view, rawSlot)) {
            return;
        }
        int slot = PlayerInventoryAccess.bottomInventorySlot(view, rawSlot);
        // The off-hand is recorded as a separate flag, and any other negative index is dropped.
        if (slot == PlayerInventoryAccess.OFF_HAND_INDEX) {
            guiSession.markOffHand();
        } else if (slot >= 0) {
            guiSession.markSlot(slot);
        }
        // The cached index may no longer match the slot contents, so it is discarded.
        invalidateSlotIndexer();
    }

    @Nullable
    public CloseDirty endGuiSession() {
        // The session is cleared even when nothing is dirty, so a touched-only session does not
        // carry into the next one.
        if (!guiSession.hasDirtyPlayerState()) {
            guiSession.clear();
            return null;
        }
        CloseDirty dirty = new CloseDirty(guiSession.dirtyPlayerSlots(), guiSession.dirtyOffHand());
        guiSession.clear();
        return dirty;
    }

    public void ensureGuiSession() {
        guiSession.touch();
    }

    public void rememberAcquire(
            @NotNull StackMergeKey mergeKey,
            @NotNull Material type,
            @NotNull Map<Integer, Integer> beforeAmounts,
            @NotNull StampReason reason) {
        pendingAcquires.add(new AcquireEntry(mergeKey, type, beforeAmounts, reason));
        invalidateSlotIndexer();
    }

    @NotNull
    public List<AcquireEntry> drainPendingAcquires() {
        if (pendingAcquires.isEmpty()) {
            return List.of();
        }
        // The copy is unmodifiable, and clearing the list afterward means the next drain returns
        // only entries remembered after this call.
        List<AcquireEntry> drained = List.copyOf(pendingAcquires);
        pendingAcquires.clear();
        return drained;
    }

    public void clear() {
        guiSession.clear();
        pendingAcquires.clear();
        slotIndexer = null;
        slotIndexerTick = -1L;
        lastOperationalWearTick = -1L;
    }
}
