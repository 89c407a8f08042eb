package com.valrerex.bukkit.stamp.core;

import com.valrerex.bukkit.dispatch.BukkitWorkEventBridge;
import com.valrerex.bukkit.runtime.WorkCoordinator;
import com.valrerex.bukkit.schedule.CoalescerHub;
import com.valrerex.bukkit.stamp.identity.StampAdapterId;

import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

/**
 * Handle for a SHIRE stamp pipeline installation.
 *
 * <p>Closing it unregisters the installed adapters from {@link StampPipeline#shared()} and,
 * when the installation manages infrastructure, releases the shared coalescer hub, event
 * bridge and work coordinator. Closing more than once has no further effect.</p>
 */
public final class StampInstallHandle implements AutoCloseable {

    private final JavaPlugin host;
    private final StampAdapterId[] adapterIds;
    private final boolean manageInfrastructure;
    /**
     * Volatile so every thread sees the closed flag once it is set.
     */
    private volatile boolean closed;

    StampInstallHandle(
            @NotNull JavaPlugin host,
            @NotNull StampAdapterId[] adapterIds,
            boolean manageInfrastructure) {
        this.host = host;
        this.adapterIds = adapterIds;
        this.manageInfrastructure = manageInfrastructure;
    }

    /**
     * Defaults to managing infrastructure, matching the two-argument StampPipeline.install.
     */
    StampInstallHandle(@NotNull JavaPlugin host, @NotNull StampAdapterId[] adapterIds) {
        this(host, adapterIds, true);
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        // Set before any unregister or release, so repeated close calls undo nothing twice.
        closed = true;
        for (StampAdapterId id : adapterIds) {
            StampPipeline.shared().unregister(id);
        }
        // Releases only what install retained, which happened only when manageInfrastructure was
        // true.
        if (manageInfrastructure) {
            CoalescerHub.release(host);
            BukkitWorkEventBridge.release();
            WorkCoordinator.shared().release();
        }
    }

    @NotNull
    public JavaPlugin host() {
        return host;
    }
}
