/*
 * Builds the 54-slot admin hub chest for a player, with the menu object itself as the inventory
 * holder so the AdminMenus.AdminScreen type can identify the view. All buttons are filled once at
 * construction from the current policy document, preset index and protected tags, so counts and
 * modes are a snapshot taken when the menu opens. Each button is tagged with an action key string
 * such as "open_catalog", passed through AdminMenus.button.
 */
package com.valtelio.plugin.admin;

import com.valtelio.plugin.ValtelioPlugin;
import com.valtelio.plugin.policy.CompressionPolicyService;
import com.valtelio.plugin.policy.ListMode;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public final class AdminHubMenu implements AdminMenus.AdminScreen {

  /**
   * Field initializers run before the constructor body, so the inventory already exists when fill
   * runs.
   */
  private final Inventory inventory = Bukkit.createInventory(this, 54,
      AdminMenus.title("&6Valtelio &8— &7Admin"));

  private AdminHubMenu(ValtelioPlugin plugin) {
    fill(plugin);
  }

  /**
   * Each open builds a fresh menu, so reopening shows the current values.
   */
  public static void open(ValtelioPlugin plugin, Player player) {
    player.openInventory(new AdminHubMenu(plugin).getInventory());
  }

  private void fill(ValtelioPlugin plugin) {
    // The border is painted first, so the setItem calls below win on any slot they share with it.
    AdminMenus.paintBorder(inventory);
    CompressionPolicyService policy = plugin.getCompressionPolicy();
    // The list mode is read once here and shown in the settings lore.
    ListMode mode = policy.document().listMode();

    inventory.setItem(20, AdminMenus.button(plugin, Material.BRICKS,
        ChatColor.GOLD + "Block catalog",
        AdminMenus.lore("Browse all compressible blocks", "Per-block tiers, gates, allow/deny"),
        "open_catalog", null));
    inventory.setItem(21, AdminMenus.button(plugin, Material.COMPASS,
        ChatColor.AQUA + "Quick presets",
        AdminMenus.lore("Curated block groups for bulk allow/deny",
            "Count: " + CompressionPresetIndex.get().presets().size()),
        "open_presets", null));
    inventory.setItem(22, AdminMenus.button(plugin, Material.COMPARATOR,
        ChatColor.AQUA + "Global settings",
        AdminMenus.lore("List mode: " + mode,
            "Tier permissions: " + (policy.document().tierPermissionsEnabled() ? "on" : "off")),
        "open_settings", null));
    // Only the tier number in the title is live, read from globalMaxTier(), and the lore lines are
    // fixed text.
    inventory.setItem(31, AdminMenus.button(plugin, Material.NETHER_STAR,
        ChatColor.GOLD + "Max compression tier: " + policy.document().globalMaxTier(),
        AdminMenus.lore("Server-wide cap — crafting & tooltips",
            "Left: +1 | Right: -1 | Shift: ±10",
            "Use Reset max tier to restore default",
            "Ceiling: 128"),
        "global_max_tier", null));
    inventory.setItem(33, AdminMenus.button(plugin, Material.TARGET,
        ChatColor.YELLOW + "Reset max tier",
        AdminMenus.lore("Restore default: 32",
            "Does not change per-block overrides"),
        "reset_global_max_tier", null));
    inventory.setItem(24, AdminMenus.button(plugin, Material.LIME_DYE,
        ChatColor.GREEN + "Allow list",
        AdminMenus.lore("Global allow overrides", "Count: " + policy.document().globalAllow().size()),
        "open_allowlist", null));
    inventory.setItem(30, AdminMenus.button(plugin, Material.RED_DYE,
        ChatColor.RED + "Deny list",
        AdminMenus.lore("Global deny overrides", "Count: " + policy.document().globalDeny().size()),
        "open_denylist", null));
    inventory.setItem(28, AdminMenus.button(plugin, Material.NAME_TAG,
        ChatColor.LIGHT_PURPLE + "Protected tags",
        AdminMenus.lore("Offerings, InfiniteFishing, third-party PDC", "Add / enable / disable in GUI",
            "Count: " + plugin.getProtectedItemTags().entries().size()),
        "open_protected_tags", null));
    inventory.setItem(32, AdminMenus.button(plugin, Material.WRITABLE_BOOK,
        ChatColor.YELLOW + "Permission nodes",
        AdminMenus.lore("LuckPerms-ready reference", "Browse in GUI"),
        "open_perms", null));
    inventory.setItem(40, AdminMenus.button(plugin, Material.EMERALD,
        ChatColor.GREEN + "Save & reload",
        AdminMenus.lore("Reload policies.yml from disk", "Saves are automatic on edits"),
        "reload", null));
    // The close button goes in the shared slot constant from AdminMenus rather than a number fixed
    // here.
    inventory.setItem(AdminMenus.SLOT_CLOSE, AdminMenus.close(plugin));
  }

  @Override
  public Inventory getInventory() {
    return inventory;
  }
}
