/*
 * Counts how many times each plugin has retained the hub and keeps one enabled plugin among them
 * cached as the scheduling host. retain and release change the counts under one lock. host
 * re-picks whenever the cached plugin is null or disabled, and returns null when no retained
 * plugin is enabled.
 */
package com.valrerex.bukkit.schedule;

import java.util.IdentityHashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tracks which plugin hosts the shared Bukkit scheduler for coalescer tasks.
 * Embedders call {@link #retain(JavaPlugin)} and {@link #release(JavaPlugin)}; an enabled retained host is picked to schedule.
 */
public final class CoalescerHub {
    private static final Object LOCK = new Object();

    /**
     * Keyed by identity, so counts belong to the exact plugin instance; a plugin retained twice
     * needs two releases before it is removed.
     */
    private static final Map<JavaPlugin, Integer> retainedHosts = new IdentityHashMap<>();

    @Nullable
    private static JavaPlugin schedulerHost;

    private CoalescerHub() {}

    public static void retain(@NotNull JavaPlugin host) {
        synchronized (LOCK) {
            retainedHosts.merge(host, 1, Integer::sum);
            if (schedulerHost == null || !schedulerHost.isEnabled()) {
                schedulerHost = pickEnabledHost();
            }
        }
    }

    public static void release(@NotNull JavaPlugin host) {
        synchronized (LOCK) {
            Integer count = retainedHosts.get(host);
            if (count == null) {
                return;
            }
            if (count <= 1) {
                retainedHosts.remove(host);
            } else {
                retainedHosts.put(host, count - 1);
            }
            if (retainedHosts.isEmpty()) {
                schedulerHost = null;
                return;
            }
            // Re-picks only when the released plugin is the cached one and is now disabled; an
            // enabled cached plugin stays cached even after its count drops out of the map, until
            // host() finds it disabled.
            if (schedulerHost == host && !schedulerHost.isEnabled()) {
                schedulerHost = pickEnabledHost();
            }
        }
    }

    @Nullable
    public static JavaPlugin host() {
        synchronized (LOCK) {
            if (schedulerHost != null && schedulerHost.isEnabled()) {
                return schedulerHost;
            }
            schedulerHost = pickEnabledHost();
            return schedulerHost;
        }
    }

    @Nullable
    private static JavaPlugin pickEnabledHost() {
        // Returns the first enabled key in the map's iteration order, which for an IdentityHashMap
        // is not insertion order.
        for (JavaPlugin candidate : retainedHosts.keySet()) {
            if (candidate.isEnabled()) {
                return candidate;
            }
        }
        return null;
    }
}
