/*
 * Reference-counts its users and checks for the Vault, PlaceholderAPI and LuckPerms plugins on the
 * first retain, caching each answer until the last release resets it to null. The query methods
 * report false before the first retain and after the last release, because null never equals TRUE.
 */
package com.valrerex.bukkit.runtime;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/**
 * Optional plugin probes shared by shire plugins on the same server.
 */
public final class IntegrationHub {

  private int retainCount;
  private Boolean vaultActive;
  private Boolean placeholderApiActive;
  private Boolean luckPermsActive;

  /**
   * Only the 0-to-1 step probes the plugin manager; later retains reuse the cached answers, so a
   * plugin loaded afterwards is not seen until the count falls to zero and rises again.
   */
  synchronized void retain() {
    retainCount++;
    if (retainCount == 1) {
      vaultActive = Bukkit.getPluginManager().getPlugin("Vault") != null;
      placeholderApiActive = Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null;
      luckPermsActive = Bukkit.getPluginManager().getPlugin("LuckPerms") != null;
    }
  }

  /**
   * Extra releases at zero return early so the count never goes negative.
   */
  synchronized void release() {
    if (retainCount <= 0) {
      return;
    }
    retainCount--;
    if (retainCount == 0) {
      vaultActive = null;
      placeholderApiActive = null;
      luckPermsActive = null;
    }
  }

  public boolean vaultActive() {
    return Boolean.TRUE.equals(vaultActive);
  }

  public boolean placeholderApiActive() {
    return Boolean.TRUE.equals(placeholderApiActive);
  }

  public boolean luckPermsActive() {
    return Boolean.TRUE.equals(luckPermsActive);
  }

  public void logIntegrationStatus(@NotNull Plugin plugin) {
    plugin.getLogger().info(
        "[integrations] vault="
            + vaultActive()
            + " placeholderapi="
            + placeholderApiActive()
            + " luckperms="
            + luckPermsActive());
  }
}
