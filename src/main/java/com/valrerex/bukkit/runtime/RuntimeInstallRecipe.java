/*
 * Collects what one plugin wants installed: optional configurers for the stamp and craft capture
 * pipelines, an optional presence config, and whether to log integration status. The Builder
 * writes straight into one recipe instance and build returns that same instance, so setters called
 * after build still change it. A configurer left null tells the runtime to skip that pipeline.
 */
package com.valrerex.bukkit.runtime;

import com.valrerex.bukkit.bootstrap.PresenceConfig;
import com.valrerex.bukkit.craft.CraftCapturePipelineBuilder;
import com.valrerex.bukkit.stamp.core.StampPipelineBuilder;

import java.util.function.Consumer;

import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One plugin-facing install recipe for the shared shire Bukkit substrate.
 */
public final class RuntimeInstallRecipe {

  private final JavaPlugin plugin;
  @Nullable private Consumer<StampPipelineBuilder> stampConfigurer;
  @Nullable private Consumer<CraftCapturePipelineBuilder> craftConfigurer;
  @Nullable private PresenceConfig presenceConfig;
  private boolean logIntegrations;

  private RuntimeInstallRecipe(@NotNull JavaPlugin plugin) {
    this.plugin = plugin;
  }

  @NotNull
  public static Builder builder(@NotNull JavaPlugin plugin) {
    return new Builder(plugin);
  }

  @NotNull
  public JavaPlugin plugin() {
    return plugin;
  }

  @Nullable
  public Consumer<StampPipelineBuilder> stampConfigurer() {
    return stampConfigurer;
  }

  @Nullable
  public Consumer<CraftCapturePipelineBuilder> craftConfigurer() {
    return craftConfigurer;
  }

  @Nullable
  public PresenceConfig presenceConfig() {
    return presenceConfig;
  }

  public boolean logIntegrations() {
    return logIntegrations;
  }

  /**
   * Each setter overwrites the earlier value, so calling stamp twice keeps only the second
   * consumer.
   */
  public static final class Builder {
    private final RuntimeInstallRecipe recipe;

    private Builder(@NotNull JavaPlugin plugin) {
      this.recipe = new RuntimeInstallRecipe(plugin);
    }

    @NotNull
    public Builder stamp(@NotNull Consumer<StampPipelineBuilder> configure) {
      recipe.stampConfigurer = configure;
      return this;
    }

    @NotNull
    public Builder craft(@NotNull Consumer<CraftCapturePipelineBuilder> configure) {
      recipe.craftConfigurer = configure;
      return this;
    }

    @NotNull
    public Builder presence(@NotNull PresenceConfig config) {
      recipe.presenceConfig = config;
      return this;
    }

    @NotNull
    public Builder logIntegrations(boolean enabled) {
      recipe.logIntegrations = enabled;
      return this;
    }

    /**
     * No copy or validation is made; the builder and the returned recipe share state.
     */
    @NotNull
    public RuntimeInstallRecipe build() {
      return recipe;
    }
  }
}
