package com.valrerex.bukkit.gui;

import org.bukkit.Material;
import org.jetbrains.annotations.NotNull;

/**
 * Shared admin GUI navigation slots and lore strings. Hub root uses {@link #BACK_HUB}; sub-menus
 * use {@link #UP_LEVEL}.
 */
public final class AdminMenuNav {
  /** Hub root "Back". */
  public static final Material BACK_HUB = Material.SOUL_TORCH;

  /** Sub-menu "Up" — return to parent context. */
  public static final Material UP_LEVEL = Material.SOUL_CAMPFIRE;

  /** Paginated list previous. */
  public static final Material PREV_PAGE = Material.SOUL_TORCH;

  /** Paginated list next. */
  public static final Material NEXT_PAGE = Material.REDSTONE_TORCH;

  /**
   * BACK_HUB and PREV_PAGE are both SOUL_TORCH, so the material alone cannot tell them apart.
   */
  private AdminMenuNav() {}

  @NotNull
  public static String backHubName() {
    // These strings use '&' colour codes, not ChatColor, so they appear raw unless the caller
    // translates them.
    return "&eBack";
  }

  @NotNull
  public static String upLevelName() {
    return "&eUp";
  }

  @NotNull
  public static String backHubLoreLine() {
    return "&7Admin hub";
  }

  /** @param parentLabel label of the parent menu */
  @NotNull
  public static String upLevelLoreLine(@NotNull String parentLabel) {
    return "&7Return to &f" + parentLabel;
  }
}
