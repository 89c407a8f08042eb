/*
 * Ties a plugin's lifecycle to two outputs: a startup line written through PluginTerminalLog, and
 * a chat banner built by PlayerPresenceRecipe from the current PresenceConfig. onEnable logs the
 * version, can send the banner to players already online, and registers this object as a join
 * listener only when join banners are on. The config sits in a mutable field that refreshPresence
 * can replace or set to null, and every send path checks it again. close undoes the listener
 * registration at most once.
 */
package com.valrerex.bukkit.bootstrap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Unified plugin bootstrap: terminal boot trail and player presence banner.
 */
public final class BootstrapKit implements AutoCloseable, Listener {

    private final JavaPlugin plugin;
    @Nullable
    private PresenceConfig presenceConfig;
    private final PluginTerminalLog terminalLog;
    /**
     * Records whether onEnable registered this listener, so close unregisters only what was
     * registered and a second close does nothing.
     */
    private boolean registered;

    public BootstrapKit(@NotNull JavaPlugin plugin, @Nullable PresenceConfig presenceConfig) {
        this.plugin = plugin;
        this.presenceConfig = presenceConfig;
        this.terminalLog = new PluginTerminalLog(plugin);
    }

    /** Call from {@code onEnable} after config is loaded. */
    public void onEnable() {
        terminalLog.enable(plugin.getPluginMeta().getVersion());

        if (presenceConfig != null && presenceConfig.enabled() && presenceConfig.onEnable()) {
            broadcastPresence(Bukkit.getOnlinePlayers().toArray(new Player[0]));
        }

        // Registration is decided by the config present at enable time. A later refreshPresence
        // that turns join banners on does not register the listener. One that turns them off is
        // handled by the guard in onPlayerJoin.
        if (presenceConfig != null && presenceConfig.enabled() && presenceConfig.onJoin()) {
            Bukkit.getPluginManager().registerEvents(this, plugin);
            registered = true;
        }
    }

    /** Update banner theme/hints after live config reload. */
    public void refreshPresence(@Nullable PresenceConfig next) {
        // Only the reference is replaced. Passing null switches off every banner path but leaves
        // any listener registration in place.
        this.presenceConfig = next;
    }

    /** Optional: send a reload acknowledgement to online players after config reload. */
    public void onConfigReload() {
        if (presenceConfig == null || !presenceConfig.enabled() || !presenceConfig.onConfigReload()) {
            return;
        }
        var ack = PlayerPresenceRecipe.reloadBanner(plugin);
        for (var player : Bukkit.getOnlinePlayers()) {
            player.sendMessage(ack);
        }
    }

    /**
     * MONITOR priority means this handler runs after the other handlers for the join event.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerJoin(PlayerJoinEvent event) {
        if (presenceConfig == null || !presenceConfig.enabled() || !presenceConfig.onJoin()) {
            return;
        }
        broadcastPresence(event.getPlayer());
    }

    /** Terminal phase logger. */
    @NotNull
    public PluginTerminalLog terminalLog() {
        return terminalLog;
    }

    private void broadcastPresence(@NotNull Player... players) {
        // Needed because refreshPresence may have set the config to null. The banner lines are
        // built once, then sent to each player in turn; an empty array sends nothing.
        if (presenceConfig == null) {
            return;
        }
        var lines = PlayerPresenceRecipe.fullBanner(plugin, presenceConfig);
        for (var player : players) {
            PlayerPresenceRecipe.broadcast(player, lines);
        }
    }

    @Override
    public void close() {
        if (registered) {
            HandlerList.unregisterAll(this);
            registered = false;
        }
    }
}
