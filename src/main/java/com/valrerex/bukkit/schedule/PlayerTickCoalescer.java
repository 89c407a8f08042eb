/*
 * Collects per-player changes into one batch and flushes it on the main thread after a delay.
 * enqueue mutates the player's batch and schedules or replaces a single task for that player. The
 * task, or flushNow, removes the batch and passes it to onFlush inside a scope from scopeFactory,
 * dropping it if the player is offline. The three maps are changed together under lock.
 */
package com.valrerex.bukkit.schedule;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.NotNull;

/**
 * Per-player coalesced main-thread flushes: one pending {@link BukkitTask} per player, mergeable batch &lt;B&gt;.
 */
public final class PlayerTickCoalescer<B> {

    private final CoalescerChannel channel;
    private final Supplier<B> batchFactory;
    private final BiConsumer<Player, B> onFlush;
    private final Supplier<CoalescedPassScope> scopeFactory;
    private final long delayTicks;

    private final Object lock = new Object();
    /**
     * Keyed by player UUID: pending holds the batch being built, tasks the scheduled flush, and
     * scheduledTick the absolute server tick that flush targets; tasks and scheduledTick are added
     * and removed together.
     */
    private final Map<UUID, B> pending = new HashMap<>();
    private final Map<UUID, BukkitTask> tasks = new HashMap<>();
    private final Map<UUID, Long> scheduledTick = new HashMap<>();

    public PlayerTickCoalescer(
            @NotNull CoalescerChannel channel,
            @NotNull Supplier<B> batchFactory,
            @NotNull BiConsumer<Player, B> onFlush,
            @NotNull Supplier<CoalescedPassScope> scopeFactory,
            long delayTicks) {
        this.channel = channel;
        this.batchFactory = batchFactory;
        this.onFlush = onFlush;
        this.scopeFactory = scopeFactory;
        this.delayTicks = delayTicks;
    }

    public void enqueue(@NotNull Player player, @NotNull Consumer<B> mutator) {
        enqueue(player, mutator, delayTicks);
    }

    public void enqueue(@NotNull Player player, @NotNull Consumer<B> mutator, long delayTicksOverride) {
        JavaPlugin host = CoalescerHub.host();
        // With no enabled host nothing can be scheduled, so the mutation is dropped rather than
        // stored.
        if (host == null) {
            return;
        }

        UUID id = player.getUniqueId();
        synchronized (lock) {
            B batch = pending.computeIfAbsent(id, ignored -> batchFactory.get());
            mutator.accept(batch);

            // Absolute target tick, e.g. current tick 1000 with delay 2 gives 1002.
            long tick = host.getServer().getCurrentTick() + delayTicksOverride;
            Long existingTick = scheduledTick.get(id);
            // A second enqueue in the same tick with the same delay keeps the existing task, which
            // will already flush the batch just mutated; any other target tick cancels it and
            // schedules anew, so a later enqueue pushes the flush back.
            if (existingTick != null && existingTick == tick && tasks.containsKey(id)) {
                return;
            }

            cancelExisting(id);
            BukkitTask task = host.getServer().getScheduler().runTaskLater(
                    host,
                    () -> flush(player, id),
                    delayTicksOverride);
            tasks.put(id, task);
            scheduledTick.put(id, tick);
        }
    }

    /** Cancel pending flush and run immediately on the current thread (must be main thread). */
    public void flushNow(@NotNull Player player) {
        UUID id = player.getUniqueId();
        B batch;
        synchronized (lock) {
            // Cancels the scheduled task first so the same batch is not flushed twice.
            cancelExisting(id);
            batch = pending.remove(id);
        }
        // An offline player's batch is discarded, not kept for a later flush.
        if (batch == null || !player.isOnline()) {
            return;
        }
        try (CoalescedPassScope scope = scopeFactory.get()) {
            onFlush.accept(player, batch);
        }
    }

    /** Cancel all pending work for this coalescer. */
    public void cancelAll() {
        synchronized (lock) {
            for (BukkitTask task : tasks.values()) {
                task.cancel();
            }
            tasks.clear();
            pending.clear();
            scheduledTick.clear();
        }
    }

    private void flush(@NotNull Player player, @NotNull UUID id) {
        B batch;
        synchronized (lock) {
            // Clearing the entries before onFlush runs, outside the lock, lets onFlush enqueue
            // again and get a fresh task for this player.
            tasks.remove(id);
            scheduledTick.remove(id);
            batch = pending.remove(id);
        }
        if (batch == null || !player.isOnline()) {
            return;
        }
        try (CoalescedPassScope scope = scopeFactory.get()) {
            onFlush.accept(player, batch);
        }
    }

    private void cancelExisting(@NotNull UUID id) {
        BukkitTask existing = tasks.remove(id);
        scheduledTick.remove(id);
        if (existing != null) {
            existing.cancel();
        }
    }

    @NotNull
    CoalescerChannel channel() {
        return channel;
    }
}
