/*
 * Process-wide singleton through which each plugin installs the shared runtime: install builds a
 * recipe, retains shared infrastructure, installs the requested pipelines, starts a bootstrap kit
 * and returns a handle that records those modules. Closing that handle calls back into
 * releaseInstall, which drops the plugin and releases the integration hub and the infrastructure.
 * Both are reference-counted, so the first install sets them up and the last release tears them
 * down.
 */
package com.valrerex.bukkit.runtime;

import com.valrerex.bukkit.bootstrap.BootstrapKit;
import com.valrerex.bukkit.craft.CraftCaptureInstallHandle;
import com.valrerex.bukkit.craft.CraftCapturePipeline;
import com.valrerex.bukkit.dispatch.BukkitWorkEventBridge;
import com.valrerex.bukkit.schedule.CoalescerHub;
import com.valrerex.bukkit.stamp.core.StampInstallHandle;
import com.valrerex.bukkit.stamp.core.StampPipeline;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

/**
 * Public API entry point for shared shire Bukkit runtime — one recipe install per plugin.
 */
public final class ValrerexRuntime {

  private static final ValrerexRuntime SHARED = new ValrerexRuntime();

  private final WorkCoordinator workCoordinator = WorkCoordinator.shared();
  private final IntegrationHub integrationHub = new IntegrationHub();
  /**
   * Keyed by identity; a second install for the same plugin replaces its entry but still adds
   * another retain to each count.
   */
  private final Map<JavaPlugin, RuntimeInstallHandle> active = new IdentityHashMap<>();

  private int infrastructureRetainCount;

  private ValrerexRuntime() {}

  @NotNull
  public static ValrerexRuntime shared() {
    return SHARED;
  }

  @NotNull
  public synchronized RuntimeInstallHandle install(
      @NotNull JavaPlugin plugin, @NotNull Consumer<RuntimeInstallRecipe.Builder> configure) {
    RuntimeInstallRecipe.Builder builder = RuntimeInstallRecipe.builder(plugin);
    // The caller's consumer runs under the lock before anything is retained, so an exception from
    // it leaves no count raised.
    configure.accept(builder);
    RuntimeInstallRecipe recipe = builder.build();

    retainInfrastructure(plugin);

    List<AutoCloseable> modules = new ArrayList<>();
    if (recipe.stampConfigurer() != null) {
      StampInstallHandle stamp = StampPipeline.shared().install(plugin, recipe.stampConfigurer(), false);
      modules.add(stamp);
    }
    if (recipe.craftConfigurer() != null) {
      CraftCaptureInstallHandle craft =
          CraftCapturePipeline.shared().install(plugin, recipe.craftConfigurer(), false);
      modules.add(craft);
    }
    integrationHub.retain();
    if (recipe.logIntegrations()) {
      integrationHub.logIntegrationStatus(plugin);
    }

    // The bootstrap kit is added last, so the handle's reverse-order close shuts it before the
    // pipelines.
    BootstrapKit bootstrapKit = new BootstrapKit(plugin, recipe.presenceConfig());
    bootstrapKit.onEnable();
    modules.add(bootstrapKit);

    RuntimeInstallHandle handle = new RuntimeInstallHandle(plugin, this, bootstrapKit, modules);
    active.put(plugin, handle);
    return handle;
  }

  /**
   * Synchronized like install, so the active map and the counts change together.
   */
  synchronized void releaseInstall(@NotNull JavaPlugin plugin) {
    active.remove(plugin);
    integrationHub.release();
    releaseInfrastructure(plugin);
  }

  @NotNull
  public PlayerRuntimeStore playerStore() {
    return workCoordinator.store();
  }

  @NotNull
  public GuiSessionRegistry guiSessions() {
    return workCoordinator.store().guiSessions();
  }

  @NotNull
  public IntegrationHub integrations() {
    return integrationHub;
  }

  /**
   * Example: the first install at count 0 starts the coalescer, event bridge and work coordinator
   * with that plugin and moves the count to 1; a second plugin only raises it to 2.
   */
  private void retainInfrastructure(@NotNull JavaPlugin plugin) {
    if (infrastructureRetainCount == 0) {
      CoalescerHub.retain(plugin);
      BukkitWorkEventBridge.ensureRegistered(plugin);
      workCoordinator.retain();
    }
    infrastructureRetainCount++;
  }

  /**
   * Teardown mirrors setup in reverse and runs only on the 1-to-0 step; the plugin passed is
   * whichever released last, which may differ from the one that retained first.
   */
  private void releaseInfrastructure(@NotNull JavaPlugin plugin) {
    if (infrastructureRetainCount <= 0) {
      return;
    }
    infrastructureRetainCount--;
    if (infrastructureRetainCount == 0) {
      workCoordinator.release();
      CoalescerHub.release(plugin);
      BukkitWorkEventBridge.release();
    }
  }
}
