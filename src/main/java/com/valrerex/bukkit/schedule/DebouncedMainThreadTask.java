/*
 * Runs an action once on the Bukkit main thread after a fixed delay. Each schedule call cancels
 * the previous pending run, so only the latest request fires; cancel or close drops the pending
 * run.
 */
package com.valrerex.bukkit.schedule;

import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.NotNull;

/** Single debounced main-thread task. */
public final class DebouncedMainThreadTask implements AutoCloseable {
    private final JavaPlugin host;
    private final long delayTicks;
    private final Runnable action;

    private BukkitTask pending;
    /** Counts schedule() calls, so a task that starts late never clears a newer task's handle. */
    private long generation;

    public DebouncedMainThreadTask(@NotNull JavaPlugin host, long delayTicks, @NotNull Runnable action) {
        this.host = host;
        this.delayTicks = delayTicks;
        this.action = action;
    }

    public synchronized void schedule() {
        cancelPending();
        // Example: two schedule calls give generations 1 and 2; if run 1 had already started, its
        // check sees 2 and leaves the newer handle in pending.
        long scheduled = ++generation;
        pending = host.getServer().getScheduler().runTaskLater(host, () -> {
            synchronized (this) {
                if (generation == scheduled) {
                    pending = null;
                }
            }
            action.run();
        }, delayTicks);
    }

    public synchronized void cancel() {
        cancelPending();
    }

    @Override
    public void close() {
        cancel();
    }

    private void cancelPending() {
        if (pending != null) {
            pending.cancel();
            pending = null;
        }
    }
}
