/*
 * Builds the lore lines that tell admins what each mouse action does on GUI rows. Header variants
 * are plain text phrased as "Click entry: ..." for a legend item. Entry variants prefix each line
 * with a legacy chat colour per action: yellow for click, gray for right-click, aqua for
 * shift-click and red for shift-right-click. The list builders choose lines from an allow/deny
 * side and option flags, and they return unmodifiable lists.
 */
package com.valrerex.bukkit.gui;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.jetbrains.annotations.NotNull;

/** Shared lore lines describing what each click does in admin GUIs. */
public final class AdminMenuClickLore {

  public enum AllowDenySide {
    ALLOW,
    DENY
  }

  /** Layout flags for {@link #allowDenyEntryClicks} and {@link #allowDenyHeaderClicks}. */
  public record AllowDenyClickOptions(boolean showWorthOnAllow, boolean showBlockSettings) {
    /**
     * Preset with the worth line on and block settings off; allowDenyEntryClicks(ALLOW, this)
     * gives click configure worth, right-click move to deny, and shift-right-click remove from
     * allow.
     */
    @NotNull
    public static AllowDenyClickOptions shireSell() {
      return new AllowDenyClickOptions(true, false);
    }

    /**
     * Preset with no worth line and block settings shown; on the allow side the click moves to
     * deny and shift-click opens block settings.
     */
    @NotNull
    public static AllowDenyClickOptions valtelio() {
      return new AllowDenyClickOptions(false, true);
    }
  }

  private AdminMenuClickLore() {}

  @NotNull
  public static String headerPrimary(@NotNull String action) {
    return "Click entry: " + action;
  }

  @NotNull
  public static String headerSecondary(@NotNull String action) {
    return "Right-click entry: " + action;
  }

  @NotNull
  public static String headerShiftLeft(@NotNull String action) {
    return "Shift-click entry: " + action;
  }

  @NotNull
  public static String headerShiftRight(@NotNull String action) {
    return "Shift-right-click entry: " + action;
  }

  /**
   * Entry lines carry their colour code inline, unlike the header variants.
   */
  @NotNull
  public static String entryPrimary(@NotNull String action) {
    return ChatColor.YELLOW + "Click: " + action;
  }

  @NotNull
  public static String entrySecondary(@NotNull String action) {
    return ChatColor.GRAY + "Right-click: " + action;
  }

  @NotNull
  public static String entryShiftLeft(@NotNull String action) {
    return ChatColor.AQUA + "Shift-click: " + action;
  }

  @NotNull
  public static String entryShiftRight(@NotNull String action) {
    return ChatColor.RED + "Shift-right-click: " + action;
  }

  /** Shift-right-click row removal for a list label. */
  @NotNull
  public static String entryShiftRightRemoveFrom(@NotNull String listLabel) {
    return entryShiftRight("remove from " + listLabel);
  }

  @NotNull
  public static String entryShiftRightDeleteRow() {
    return entryShiftRight("delete row");
  }

  /** Protected tag rows: click / optional right-click / shift-right delete. */
  @NotNull
  public static List<String> protectedTagEntryClicks(boolean showBlockSellToggle) {
    // The right-click line appears only when the toggle flag is set, so the list has two or three
    // lines.
    List<String> lore = new ArrayList<>();
    lore.add(entryPrimary("toggle enabled"));
    if (showBlockSellToggle) {
      lore.add(entrySecondary("toggle block-sell"));
    }
    lore.add(entryShiftRightDeleteRow());
    // copyOf returns an unmodifiable list, so callers must copy it before appending lines.
    return List.copyOf(lore);
  }

  @NotNull
  public static List<String> protectedTagHeaderClicks(boolean showBlockSellToggle) {
    List<String> lore = new ArrayList<>();
    lore.add(headerPrimary("toggle enabled"));
    if (showBlockSellToggle) {
      lore.add(headerSecondary("toggle block-sell"));
    }
    lore.add(headerShiftRight("delete row"));
    return List.copyOf(lore);
  }

  @NotNull
  public static List<String> allowDenyHeaderClicks(
      @NotNull AllowDenySide side, @NotNull AllowDenyClickOptions options) {
    List<String> lore = new ArrayList<>();
    // With worth shown, the primary click configures worth and moving to deny shifts to
    // right-click; without it, the primary click moves to deny. The deny side never gets a worth
    // line.
    if (side == AllowDenySide.ALLOW) {
      if (options.showWorthOnAllow()) {
        lore.add(headerPrimary("configure sell worth"));
        lore.add(headerSecondary("move to deny list"));
      } else {
        lore.add(headerPrimary("move to deny list"));
      }
      if (options.showBlockSettings()) {
        lore.add(headerShiftLeft("block settings"));
      }
      lore.add(headerShiftRight("remove from allow"));
    } else {
      lore.add(headerPrimary("move to allow list"));
      if (options.showBlockSettings()) {
        lore.add(headerShiftLeft("block settings"));
      }
      lore.add(headerShiftRight("remove from deny"));
    }
    return List.copyOf(lore);
  }

  @NotNull
  public static List<String> allowDenyEntryClicks(
      @NotNull AllowDenySide side, @NotNull AllowDenyClickOptions options) {
    List<String> lore = new ArrayList<>();
    if (side == AllowDenySide.ALLOW) {
      if (options.showWorthOnAllow()) {
        lore.add(entryPrimary("configure worth"));
        lore.add(entrySecondary("move to deny"));
      } else {
        lore.add(entryPrimary("move to deny"));
      }
      if (options.showBlockSettings()) {
        lore.add(entryShiftLeft("block settings"));
      }
      // Entry wording is shorter than header wording, e.g. "move to deny" versus "move to deny
      // list".
      lore.add(entryShiftRightRemoveFrom("allow"));
    } else {
      lore.add(entryPrimary("move to allow"));
      if (options.showBlockSettings()) {
        lore.add(entryShiftLeft("block settings"));
      }
      lore.add(entryShiftRightRemoveFrom("deny"));
    }
    return List.copyOf(lore);
  }

  @NotNull
  public static List<String> allowDenySearchHeaderClicks(@NotNull AllowDenySide contextList) {
    // For DENY the context is deny and the opposite is allow, so the primary click adds to the
    // list being viewed and right-click adds to the other list.
    String context = contextList == AllowDenySide.ALLOW ? "allow" : "deny";
    String opposite = contextList == AllowDenySide.ALLOW ? "deny" : "allow";
    return List.of(
        headerPrimary("add to " + context),
        headerSecondary("add to " + opposite),
        headerShiftRight("remove from " + context + " or " + opposite));
  }

  @NotNull
  public static List<String> allowDenySearchEntryClicks(@NotNull AllowDenySide contextList) {
    String context = contextList == AllowDenySide.ALLOW ? "allow" : "deny";
    String opposite = contextList == AllowDenySide.ALLOW ? "deny" : "allow";
    // The entry shift-right line says "remove from lists" rather than naming both lists as the
    // header does.
    return List.of(
        entryPrimary("add to " + context),
        entrySecondary("add to " + opposite),
        entryShiftRight("remove from lists"));
  }
}
