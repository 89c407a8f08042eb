/*
 * Writes plugin lifecycle events to the plugin's own logger, one info line each, as "[name] phase
 * — detail". enable, installPath and integration are fixed phase names layered over phase.
 */
package com.valrerex.bukkit.bootstrap;

import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

/**
 * Shared terminal / server-log prefix for plugin lifecycle phases.
 * Uses {@code [PluginName] phase — detail}.
 */
public final class PluginTerminalLog {

    private final JavaPlugin plugin;

    public PluginTerminalLog(@NotNull JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /** Single phase line: {@code [Plugin] phase — detail}. */
    public void phase(@NotNull String phase, @NotNull String detail) {
        plugin.getLogger().info("[" + plugin.getPluginMeta().getName() + "] " + phase + " — " + detail);
    }

    public void enable(@NotNull String version) {
        phase("enable", plugin.getPluginMeta().getName() + " v" + version);
    }

    public void installPath(@NotNull String label, @NotNull String path) {
        phase("install", label + ": " + path);
    }

    public void integration(@NotNull String name, boolean active, @NotNull String detail) {
        // For example, integration("economy", false, "not found") logs "[name] integration —
        // economy=off (not found)".
        phase("integration", name + "=" + (active ? "active" : "off") + " (" + detail + ")");
    }
}
