/*
 * Supplies the shared search and help controls for inventory GUIs: the icon materials, the colored
 * titles and the lore explaining the query prefixes that InventorySearchQuery parses. The class
 * holds no state, and each method builds fresh strings or a fresh item.
 */
package com.valrerex.bukkit.inventory.search;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;

/**
 * Shared search / help icons and texts for inventory GUIs.
 */
public final class InventorySearchNav {

  public static final Material SEARCH = Material.SPYGLASS;
  public static final Material HELP = Material.KNOWLEDGE_BOOK;

  /** Between search icon and help icon. */
  public static final int HELP_OFFSET = 1;

  /**
   * The private constructor prevents instances; every member is static.
   */
  private InventorySearchNav() {}

  @NotNull
  public static String searchName() {
    return ChatColor.YELLOW + "Search";
  }

  @NotNull
  public static String helpName() {
    return ChatColor.AQUA + "Search help";
  }

  @NotNull
  public static List<String> helpLore() {
    // List.of returns an immutable list, so callers have to copy it before changing it. The @, #,
    // $ and ! lines mirror the prefixes handled by InventorySearchQuery.parse.
    return List.of(
        ChatColor.GRAY + "REI-style filters:",
        ChatColor.WHITE
            + "@mod"
            + ChatColor.GRAY
            + " — namespace / plugin items",
        ChatColor.DARK_GRAY + "  e.g. @alloys, @alloys:astral_ingot",
        ChatColor.WHITE
            + "#material"
            + ChatColor.GRAY
            + " — vanilla material id",
        ChatColor.DARK_GRAY + "  e.g. #iron_ingot, #minecraft:diamond",
        ChatColor.WHITE
            + "$text"
            + ChatColor.GRAY
            + " — lore only",
        ChatColor.WHITE
            + "!name"
            + ChatColor.GRAY
            + " — display name only",
        ChatColor.WHITE
            + "plain text"
            + ChatColor.GRAY
            + " — fuzzy across all fields");
  }

  @NotNull
  public static List<String> anvilHintLore() {
    // A condensed form of helpLore for the anvil text prompt, with an extra line telling the
    // player to type cancel to go back.
    return List.of(
        ChatColor.GRAY + "Filters: " + ChatColor.WHITE + "@mod " + ChatColor.GRAY + "#mat "
            + ChatColor.WHITE + "$lore " + ChatColor.WHITE + "!name",
        ChatColor.GRAY + "Examples: " + ChatColor.WHITE + "@alloys astral",
        ChatColor.GRAY + "Type " + ChatColor.WHITE + "cancel " + ChatColor.GRAY + "to go back");
  }

  @NotNull
  public static List<String> searchButtonLore(@NotNull String clickAction) {
    // The caller's clickAction becomes the first, gray line, followed by a pointer to the help
    // book.
    return List.of(
        ChatColor.GRAY + clickAction,
        ChatColor.DARK_GRAY + "Hover the " + ChatColor.AQUA + "book " + ChatColor.DARK_GRAY
            + "for filter help");
  }

  @NotNull
  public static ItemStack helpIcon() {
    // The meta is edited and then written back with setItemMeta, because edits to it do not reach
    // the stack otherwise.
    ItemStack stack = new ItemStack(HELP);
    ItemMeta meta = stack.getItemMeta();
    meta.setDisplayName(helpName());
    meta.setLore(helpLore());
    stack.setItemMeta(meta);
    return stack;
  }
}
