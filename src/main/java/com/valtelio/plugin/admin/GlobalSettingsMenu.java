/*
 * Shows a snapshot of the global compression policy: list mode, maximum tier and the
 * tier-permission settings. The PolicyDocument is read once while the constructor fills the
 * inventory, so later changes show only when the screen is opened again. Each button carries an
 * action key and a null block id, because these settings are not tied to a block. cycleListMode
 * gives the next list mode in a fixed three-step loop.
 */
package com.valtelio.plugin.admin;

import com.valtelio.plugin.ValtelioPlugin;
import com.valtelio.plugin.policy.CompressionPolicyService;
import com.valtelio.plugin.policy.ListMode;
import com.valtelio.plugin.policy.PolicyDocument;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public final class GlobalSettingsMenu implements AdminMenus.AdminScreen {

    /**
     * The field initializer runs before the constructor body, so the inventory exists when fill
     * paints it.
     */
    private final Inventory inventory = Bukkit.createInventory(this, 54, AdminMenus.title("&6Global settings"));

    private GlobalSettingsMenu(ValtelioPlugin plugin) {
        fill(plugin);
    }

    public static void open(ValtelioPlugin plugin, Player player) {
        player.openInventory(new GlobalSettingsMenu(plugin).getInventory());
    }

    private void fill(ValtelioPlugin plugin) {
        AdminMenus.paintBorder(inventory);

        CompressionPolicyService policy = plugin.getCompressionPolicy();
        PolicyDocument doc = policy.document();

        inventory.setItem(20, AdminMenus.button(plugin, Material.COMPARATOR,
                ChatColor.AQUA + "List mode",
                AdminMenus.lore(
                        "Current: " + doc.listMode(),
                        "Click to cycle",
                        "MANIFEST → ALLOWLIST → MANIFEST_MINUS_DENY"
                ),
                "cycle_list_mode", null));

        // The tier is only read and shown here. The lore's click steps and the ceiling of 128 are
        // display text in this class.
        int maxTier = doc.globalMaxTier();
        inventory.setItem(22, AdminMenus.button(plugin, Material.NETHER_STAR,
                ChatColor.GOLD + "Max compression tier: " + maxTier,
                AdminMenus.lore(
                        "Single source of truth for server max tier",
                        "Crafting cap, progress bar, tooltip styling",
                        "Left: +1 | Right: -1 | Shift: ±10",
                        "Reset max tier button restores default",
                        "Ceiling: 128"
                ),
                "global_max_tier", null));

        inventory.setItem(23, AdminMenus.button(plugin, Material.TARGET,
                ChatColor.YELLOW + "Reset max tier",
                AdminMenus.lore(
                        "Restore default: 32",
                        "Does not change per-block overrides"
                ),
                "reset_global_max_tier", null));

        // Tier-permission status and start tier come from the same document snapshot as the other
        // buttons.
        inventory.setItem(24, AdminMenus.button(plugin, Material.IRON_BARS,
                ChatColor.YELLOW + "Tier permissions",
                AdminMenus.lore(
                        "Status: " + (doc.tierPermissionsEnabled() ? ChatColor.GREEN + "enabled" : ChatColor.RED + "disabled"),
                        "From tier: " + doc.tierPermissionsFromTier(),
                        "Uses valtelio.tier.<n> nodes",
                        "Click to toggle"
                ),
                "toggle_tier_perms", null));

        inventory.setItem(31, AdminMenus.button(plugin, Material.EXPERIENCE_BOTTLE,
                ChatColor.LIGHT_PURPLE + "Tier perm start",
                AdminMenus.lore(
                        "Require tier nodes from: " + doc.tierPermissionsFromTier(),
                        "Click: +1",
                        "Shift-click: -1"
                ),
                "tier_perm_from", null));

        inventory.setItem(AdminMenus.SLOT_BACK, AdminMenus.back(plugin));
        inventory.setItem(AdminMenus.SLOT_CLOSE, AdminMenus.close(plugin));
    }

    public Inventory getInventory() {
        return inventory;
    }

    /**
     * The switch expression has no default, so every ListMode must appear or the code won't
     * compile. MANIFEST goes to ALLOWLIST, then to MANIFEST_MINUS_DENY, then back to MANIFEST.
     */
    public static ListMode cycleListMode(ListMode current) {
        return switch (current) {
            case MANIFEST -> ListMode.ALLOWLIST;
            case ALLOWLIST -> ListMode.MANIFEST_MINUS_DENY;
            case MANIFEST_MINUS_DENY -> ListMode.MANIFEST;
        };
    }
}
