/*
 * Binds item-stamp handling to five player work event kinds from a WorkCoordinator, keeping every
 * returned subscription so close can cancel them together. Per-player state lives in a
 * PlayerStampLifecycle fetched by UUID. Inventory open starts a GUI session, drags mark slots
 * dirty, and close ends the session and passes any dirty player slots and the off-hand flag to the
 * refresh coalescer. Craft preparation is gated by the dedupe ledger, stamps the sample at once
 * and records the acquire on the lifecycle. A later craft commit drains those records into the
 * acquire coalescer, so an acquire reaches a merge batch only if a prep recorded it first.
 */
package com.valrerex.bukkit.stamp.consume;

import com.valrerex.bukkit.dispatch.PlayerWorkEvent;
import com.valrerex.bukkit.dispatch.PlayerWorkKind;
import com.valrerex.bukkit.dispatch.PlayerWorkSubscription;
import com.valrerex.bukkit.item.StackMergeKey;
import com.valrerex.bukkit.item.StampReason;
import com.valrerex.bukkit.lifecycle.AcquirePrepLedger;
import com.valrerex.bukkit.lifecycle.PlayerStampLifecycle;
import com.valrerex.bukkit.lifecycle.PlayerStampLifecycleRegistry;
import com.valrerex.bukkit.lifecycle.WorkDedupeLedger;
import com.valrerex.bukkit.runtime.WorkCoordinator;
import com.valrerex.bukkit.schedule.PlayerTickCoalescer;
import com.valrerex.bukkit.stamp.batch.AcquireMergeBatch;
import com.valrerex.bukkit.stamp.batch.InventoryStampBatch;
import com.valrerex.bukkit.stamp.dispatch.StampDispatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Subscribes SHIRE item-stamp work to the player work events of a {@link WorkCoordinator}.
 *
 * <p>Craft preparation is stamped inside the event; craft commits queue the pending
 * acquire entries on the acquire merge coalescer.</p>
 */
public final class StampWorkSubscriber implements AutoCloseable {

    private final WorkCoordinator coordinator;
    private final PlayerStampLifecycleRegistry lifecycles;
    private final WorkDedupeLedger dedupeLedger;
    /**
     * Holds each handle made in wire; close closes and clears them, so a second close finds
     * nothing to cancel.
     */
    private final List<PlayerWorkSubscription> subscriptions = new ArrayList<>();

    private StampWorkSubscriber(
            @NotNull WorkCoordinator coordinator,
            @NotNull PlayerStampLifecycleRegistry lifecycles,
            @NotNull WorkDedupeLedger dedupeLedger) {
        this.coordinator = coordinator;
        this.lifecycles = lifecycles;
        this.dedupeLedger = dedupeLedger;
    }

    /**
     * The lifecycle registry and dedupe ledger are taken from the coordinator, not passed in, and
     * every handler is registered before the instance is returned.
     */
    @NotNull
    public static StampWorkSubscriber install(
            @NotNull WorkCoordinator coordinator,
            @NotNull StampDispatcher dispatcher,
            @NotNull PlayerTickCoalescer<InventoryStampBatch> refreshQueue,
            @NotNull PlayerTickCoalescer<AcquireMergeBatch> acquireQueue) {
        StampWorkSubscriber sub = new StampWorkSubscriber(
                coordinator,
                coordinator.stampLifecycles(),
                coordinator.dedupeLedger());
        sub.wire(dispatcher, refreshQueue, acquireQueue);
        return sub;
    }

    @Override
    public void close() {
        subscriptions.forEach(PlayerWorkSubscription::close);
        subscriptions.clear();
    }

    private void wire(
            @NotNull StampDispatcher dispatcher,
            @NotNull PlayerTickCoalescer<InventoryStampBatch> refreshQueue,
            @NotNull PlayerTickCoalescer<AcquireMergeBatch> acquireQueue) {

        subscriptions.add(coordinator.register(PlayerWorkKind.INVENTORY_OPEN,
                e -> lifecycle(e.player()).ensureGuiSession()));

        subscriptions.add(coordinator.register(PlayerWorkKind.INVENTORY_DRAG, e -> {
            // The cast assumes the coordinator delivers only drag events for this kind; any other
            // event type here throws ClassCastException.
            var ev = (PlayerWorkEvent.InventoryDragWorkEvent) e;
            PlayerStampLifecycle session = lifecycle(ev.player());
            // Each raw slot is marked against the event's view one at a time; an empty slot set
            // marks nothing.
            for (int rawSlot : ev.rawSlots()) {
                session.markSessionDirty(ev.player(), ev.view(), rawSlot);
            }
        }));

        subscriptions.add(coordinator.register(PlayerWorkKind.INVENTORY_CLOSE, e -> {
            var ev = (PlayerWorkEvent.InventoryCloseWorkEvent) e;
            // Player slots dirtied while the GUI was open are queued for a refresh stamp.
            PlayerStampLifecycle.CloseDirty dirty = lifecycle(ev.player()).endGuiSession();
            // A null result from endGuiSession means nothing is queued for this close.
            if (dirty != null) {
                refreshQueue.enqueue(ev.player(), batch -> batch.captureCloseDirty(dirty.dirtyPlayerSlots(), dirty.dirtyOffHand()));
            }
        }));

        subscriptions.add(coordinator.register(PlayerWorkKind.CRAFT_PREP, e -> {
            var ev = (PlayerWorkEvent.CraftPrepWorkEvent) e;
            Player player = ev.player();
            ItemStack sample = ev.craftedSample();
            // An air result means there is nothing crafted, so neither the ledger nor the
            // dispatcher is touched.
            if (sample.getType().isAir()) {
                return;
            }
            StackMergeKey mergeKey = StackMergeKey.of(sample);
            // The ledger check comes before any dispatcher work, keyed by the current server tick,
            // this merge key and the CRAFT_LOW source; a false return skips stamping and
            // recording.
            if (!tryAcquirePrep(player, mergeKey, AcquirePrepLedger.PrepSource.CRAFT_LOW)) {
                return;
            }
            StampDispatcher.AcquirePrepResult result = dispatcher.stampCraftPrep(player, sample);
            // A null result from the dispatcher leaves the lifecycle unchanged.
            if (result != null) {
                // The merge key recorded is the one in the dispatcher's result, not the one
                // computed above from the sample.
                rememberAcquire(player, result.mergeKey(), result.type(), result.beforeAmounts(), result.reason());
            }
        }));

        // A commit stamps nothing itself; it only moves acquires recorded by earlier prep events
        // onto the acquire queue.
        subscriptions.add(coordinator.register(PlayerWorkKind.CRAFT_COMMIT,
                e -> scheduleAcquireFlush(e.player(), acquireQueue)));
    }

    @NotNull
    private PlayerStampLifecycle lifecycle(@NotNull Player player) {
        return lifecycles.getOrCreate(player.getUniqueId());
    }

    /**
     * Server tick used as the time value for the dedupe ledger.
     */
    private static long currentTick(@NotNull Player player) {
        return player.getServer().getCurrentTick();
    }

    private boolean tryAcquirePrep(
            @NotNull Player player,
            @NotNull StackMergeKey mergeKey,
            @NotNull AcquirePrepLedger.PrepSource source) {
        return dedupeLedger.acquirePrep(player.getUniqueId()).tryRecord(currentTick(player), mergeKey, source);
    }

    private void rememberAcquire(
            @NotNull Player player,
            @NotNull StackMergeKey mergeKey,
            @NotNull Material type,
            @NotNull Map<Integer, Integer> beforeAmounts,
            @NotNull StampReason reason) {
        lifecycle(player).rememberAcquire(mergeKey, type, beforeAmounts, reason);
    }

    private void scheduleAcquireFlush(
            @NotNull Player player,
            @NotNull PlayerTickCoalescer<AcquireMergeBatch> acquireQueue) {
        // The entries are drained now, at commit time, so the queued lambda adds exactly this set
        // even if more are recorded before it runs.
        List<PlayerStampLifecycle.AcquireEntry> pending = lifecycle(player).drainPendingAcquires();
        // With nothing pending, no batch is enqueued for the player.
        if (pending.isEmpty()) {
            return;
        }
        acquireQueue.enqueue(player, batch -> {
            for (PlayerStampLifecycle.AcquireEntry entry : pending) {
                batch.add(entry.mergeKey(), entry.type(), entry.beforeAmounts(), entry.reason());
            }
        });
    }
}
