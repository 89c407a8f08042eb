/*
 * Lets one plugin undo its install: close shuts the module handles down in reverse order, then
 * asks the runtime to release that plugin's shares. It also forwards config reloads to the
 * plugin's bootstrap kit and exposes the runtime's shared player store and integration hub.
 */
package com.valrerex.bukkit.runtime;

import com.valrerex.bukkit.bootstrap.BootstrapKit;
import com.valrerex.bukkit.bootstrap.PresenceConfig;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Owns the full shared substrate install for one plugin. Close once for disable.
 */
public final class RuntimeInstallHandle implements AutoCloseable {

  private final JavaPlugin plugin;
  private final ValrerexRuntime runtime;
  private final BootstrapKit bootstrapKit;
  /**
   * Copied from the caller's list; when built by ValrerexRuntime the bootstrap kit is the last
   * entry, so it closes first.
   */
  private final List<AutoCloseable> moduleHandles = new ArrayList<>();
  private volatile boolean closed;

  RuntimeInstallHandle(
      @NotNull JavaPlugin plugin,
      @NotNull ValrerexRuntime runtime,
      @NotNull BootstrapKit bootstrapKit,
      @NotNull List<AutoCloseable> moduleHandles) {
    this.plugin = plugin;
    this.runtime = runtime;
    this.bootstrapKit = bootstrapKit;
    this.moduleHandles.addAll(moduleHandles);
  }

  @Override
  public void close() {
    // A second close returns here, so the runtime's counts are released only once per handle.
    if (closed) {
      return;
    }
    closed = true;
    // Walks backwards to tear modules down opposite to the order they were added; an exception
    // from one is swallowed so the rest still close and the runtime release still runs.
    for (int i = moduleHandles.size() - 1; i >= 0; i--) {
      try {
        moduleHandles.get(i).close();
      } catch (Exception ignored) {
      }
    }
    moduleHandles.clear();
    runtime.releaseInstall(plugin);
  }

  /**
   * A null presence keeps the current one, and the kit's reload hook runs either way.
   */
  public void onConfigReload(@Nullable PresenceConfig presence) {
    if (presence != null) {
      bootstrapKit.refreshPresence(presence);
    }
    bootstrapKit.onConfigReload();
  }

  @NotNull
  public JavaPlugin plugin() {
    return plugin;
  }

  @NotNull
  public PlayerRuntimeStore playerStore() {
    return runtime.playerStore();
  }

  @NotNull
  public IntegrationHub integrations() {
    return runtime.integrations();
  }
}
