/*
 * Holds one process-wide pipeline: a dispatcher, the adapter registrations and two per-player tick
 * coalescers, one for inventory refresh batches and one for acquire merge batches. install runs a
 * fresh builder, optionally retains the shared hub, event bridge and coordinator, appends the
 * registrations, re-sorts them into the dispatcher and installs the work subscriber on first use.
 * unregister removes registrations by id; when none remain it closes the subscriber and cancels
 * both queues. Both flush hooks skip offline players and run the batch inside a StampPassDedup
 * scope. install and unregister are synchronized on the instance, while the public triggers are
 * not.
 */
package com.valrerex.bukkit.stamp.core;

import com.valrerex.bukkit.dispatch.BukkitWorkEventBridge;
import com.valrerex.bukkit.item.StackMergeKeyCache;
import com.valrerex.bukkit.item.StampPassDedup;
import com.valrerex.bukkit.item.StampReason;
import com.valrerex.bukkit.runtime.WorkCoordinator;
import com.valrerex.bukkit.schedule.CoalescedPassScope;
import com.valrerex.bukkit.schedule.CoalescerChannel;
import com.valrerex.bukkit.schedule.CoalescerHub;
import com.valrerex.bukkit.schedule.PlayerTickCoalescer;
import com.valrerex.bukkit.stamp.batch.AcquireMergeBatch;
import com.valrerex.bukkit.stamp.batch.InventoryStampBatch;
import com.valrerex.bukkit.stamp.consume.StampWorkSubscriber;
import com.valrerex.bukkit.stamp.dispatch.StampDispatcher;
import com.valrerex.bukkit.stamp.identity.StampAdapterId;
import com.valrerex.bukkit.stamp.identity.StampRegistration;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

/**
 * Shared SHIRE item-stamp pipeline orchestrator.
 */
public final class StampPipeline {

    /**
     * Created at class initialization, so both coalescers exist before any install.
     */
    private static final StampPipeline SHARED = new StampPipeline();

    private final StampDispatcher dispatcher = new StampDispatcher();
    /**
     * Copy-on-write list; it is changed only inside the synchronized install and unregister, and
     * rebuilds sort a copy of it.
     */
    private final CopyOnWriteArrayList<StampRegistration> registrations = new CopyOnWriteArrayList<>();
    private final PlayerTickCoalescer<InventoryStampBatch> refreshQueue;
    private final PlayerTickCoalescer<AcquireMergeBatch> acquireQueue;

    /**
     * The subscriber and its flag are read and written only under the instance lock, in install
     * and teardownSubscriber.
     */
    private StampWorkSubscriber subscriber;
    private boolean subscriberInstalled;

    private StampPipeline() {
        // The refresh queue opens a no-op pass scope around its flushes.
        this.refreshQueue = new PlayerTickCoalescer<>(
                CoalescerChannel.STAMP_INVENTORY_REFRESH,
                InventoryStampBatch::new,
                this::flushInventoryBatch,
                CoalescedPassScope::noop,
                1L);
        // Each flush pass of the acquire queue is wrapped in a scope that calls StackMergeKeyCache
        // begin and end.
        this.acquireQueue = new PlayerTickCoalescer<>(
                CoalescerChannel.STAMP_ACQUIRE_MERGE,
                AcquireMergeBatch::new,
                this::flushAcquireMergeBatch,
                () -> CoalescedPassScope.open(StackMergeKeyCache::begin, StackMergeKeyCache::end),
                1L);
    }

    @NotNull
    public static StampPipeline shared() {
        return SHARED;
    }

    /** Installs the adapters added by {@code configure}, managing the shared infrastructure. */
    @NotNull
    public synchronized StampInstallHandle install(
            @NotNull JavaPlugin host,
            @NotNull Consumer<StampPipelineBuilder> configure) {
        return install(host, configure, true);
    }

    @NotNull
    public synchronized StampInstallHandle install(
            @NotNull JavaPlugin host,
            @NotNull Consumer<StampPipelineBuilder> configure,
            boolean manageInfrastructure) {
        // A new builder per call, so registrations from one install never leak into another.
        StampPipelineBuilder builder = new StampPipelineBuilder();
        configure.accept(builder);
        List<StampRegistration> added = builder.build();

        // Retained once the adapters are built, so a failed install holds nothing and each handle
        // created with true releases exactly once on close.
        if (manageInfrastructure) {
            CoalescerHub.retain(host);
            BukkitWorkEventBridge.ensureRegistered(host);
            WorkCoordinator.shared().retain();
        }

        // Registrations are appended, not replaced, so earlier installs keep their adapters.
        registrations.addAll(added);
        rebuildDispatcherRegistrations();

        // Only the first install, or the first after a teardown, creates a subscriber; later
        // installs just add registrations to the shared dispatcher.
        if (!subscriberInstalled) {
            subscriber = StampWorkSubscriber.install(
                    WorkCoordinator.shared(),
                    dispatcher,
                    refreshQueue,
                    acquireQueue);
            subscriberInstalled = true;
        }

        // The handle receives only this call's adapter ids, so closing it removes just these
        // adapters.
        StampAdapterId[] ids = added.stream().map(StampRegistration::id)
                .toArray(StampAdapterId[]::new);
        return new StampInstallHandle(host, ids, manageInfrastructure);
    }

    synchronized void unregister(@NotNull StampAdapterId id) {
        // Ids are compared by reference, and every registration holding that id instance is
        // removed.
        registrations.removeIf(r -> r.id() == id);
        rebuildDispatcherRegistrations();
        // Removing the last registration tears the subscriber down, so the next install wires a
        // new one.
        if (registrations.isEmpty()) {
            teardownSubscriber();
        }
    }

    private void teardownSubscriber() {
        if (subscriber != null) {
            subscriber.close();
            subscriber = null;
            subscriberInstalled = false;
        }
        // Both queues are cancelled even when no subscriber was present, dropping any batches
        // still pending.
        refreshQueue.cancelAll();
        acquireQueue.cancelAll();
    }

    // ── Public triggers ───────────────────────────────────────────────────────

    /** Queues a full-inventory stamp refresh for every online player. */
    public void refreshAllOnlineInventories() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            // One full-inventory mark per online player, added to that player's refresh batch.
            refreshQueue.enqueue(player, InventoryStampBatch::markFullInventory);
        }
    }

    /** Same as the three-argument form with {@link StampReason#CRAFT}. */
    public void scheduleAcquiredMaterial(@NotNull Player player, @NotNull Material type) {
        scheduleAcquiredMaterial(player, type, StampReason.CRAFT);
    }

    /** Flushes the player's pending acquire merge batch immediately; type and reason are not used. */
    public void scheduleAcquiredMaterial(
            @NotNull Player player,
            @NotNull Material type,
            @NotNull StampReason reason) {
        // Flushes whatever acquire batch is pending for the player; if a commit has not yet queued
        // one, nothing is stamped.
        acquireQueue.flushNow(player);
    }

    /** Stamps the crafted sample now and queues the resulting acquire merge. */
    public void stampCraftPrepSync(
            @NotNull Player player,
            @NotNull ItemStack craftedSample) {
        // Unlike the CRAFT_PREP handler, this skips the dedupe ledger and the lifecycle and puts
        // the result straight on the acquire queue.
        StampDispatcher.AcquirePrepResult result = dispatcher.stampCraftPrep(player, craftedSample);
        if (result == null) {
            return;
        }
        acquireQueue.enqueue(player, batch -> batch.add(
                result.mergeKey(),
                result.type(),
                result.beforeAmounts(),
                result.reason()));
    }

    // ── Coalescer execute hooks ───────────────────────────────────────────────

    private void flushInventoryBatch(@NotNull Player player, @NotNull InventoryStampBatch batch) {
        // A player who left between enqueue and flush is skipped, and the batch is dropped.
        if (!player.isOnline()) {
            return;
        }
        // A fresh StampPassDedup scope is opened for each flush and closed when the batch finishes
        // or throws.
        try (StampPassDedup ignored = StampPassDedup.open()) {
            batch.execute(player, dispatcher);
        }
    }

    private void flushAcquireMergeBatch(@NotNull Player player, @NotNull AcquireMergeBatch batch) {
        if (!player.isOnline()) {
            return;
        }
        try (StampPassDedup ignored = StampPassDedup.open()) {
            batch.execute(player, dispatcher);
        }
    }

    // ── Registration rebuild ──────────────────────────────────────────────────

    private void rebuildDispatcherRegistrations() {
        List<StampRegistration> sorted = new ArrayList<>(registrations);
        // List.sort is stable, so equal orders keep insertion order: orders 5, 1, 5 dispatch as 1,
        // then the first 5, then the second.
        sorted.sort(Comparator.comparingInt(StampRegistration::order));
        dispatcher.setRegistrations(sorted);
    }
}
