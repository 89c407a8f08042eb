/*
 * Detects whether LuckPerms is loaded and logs which permission setup applies, caching the
 * detection after the first call.
 */
package com.valtelio.plugin.integration;

import com.valtelio.plugin.ValtelioPlugin;

import org.bukkit.Bukkit;

/** LuckPerms presence helper. Valtelio uses Bukkit permissions; LP is optional. */
public final class LuckPermsHook {

    private final ValtelioPlugin plugin;
    /**
     * Null until isPresent first runs, then fixed for this instance.
     */
    private Boolean present;

    public LuckPermsHook(ValtelioPlugin plugin) {
        this.plugin = plugin;
    }

    public boolean isPresent() {
        if (present == null) {
            present = Bukkit.getPluginManager().getPlugin("LuckPerms") != null;
        }
        return present;
    }

    public void logStatus() {
        if (isPresent()) {
            plugin.getLogger().info("LuckPerms detected — use valtelio.* nodes for rank/role gates.");
        } else {
            plugin.getLogger().info("LuckPerms not installed — permissions use Bukkit defaults (op / plugin.yml).");
        }
    }
}
