package com.valrerex.bukkit.dispatch;

import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

/**
 * Reference-counted registration of the shared event bridge listener.
 */
public final class DispatchRegistrar {

    private static final Object LOCK = new Object();
    private static int bridgeRegistrations;

    private DispatchRegistrar() {
    }

    /**
     * Registers the shared Bukkit listener on the first registration only.
     */
    public static synchronized void ensureBridge(@NotNull JavaPlugin dispatchHost, @NotNull Listener bridge) {
        // Post-increment: only the call that finds the count at zero registers.
        if (bridgeRegistrations++ == 0) {
            dispatchHost.getServer().getPluginManager().registerEvents(bridge, dispatchHost);
        }
    }

    /**
     * Drops one registration; unregisters the listener once none remain.
     */
    public static synchronized void releaseBridge(@NotNull Listener bridge) {
        // Clamped at zero, so an extra release cannot go negative; every release at zero still
        // unregisters.
        bridgeRegistrations = Math.max(0, bridgeRegistrations - 1);
        if (bridgeRegistrations == 0) {
            HandlerList.unregisterAll(bridge);
        }
    }
}
