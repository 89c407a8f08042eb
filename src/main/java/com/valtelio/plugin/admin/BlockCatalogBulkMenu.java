/*
 * Offers allow and deny actions over the blocks matched by a catalog view, either every match or
 * only those on one catalog page. open resolves the view against the compression policy once and
 * keeps that list. The counts shown and the ids exposed through matchingIds therefore stay as they
 * were when the menu opened. The view and catalog page are held unchanged and exposed next to the
 * ids.
 */
package com.valtelio.plugin.admin;

import com.valtelio.plugin.ValtelioPlugin;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

/**
 * Bulk allow/deny actions for the filtered catalog view.
 */
public final class BlockCatalogBulkMenu implements AdminMenus.AdminScreen {
    private final ValtelioPlugin plugin;
    private final CatalogView view;
    private final int catalogPage;
    private final List<String> matchingIds;
    private final Inventory inventory;

    private BlockCatalogBulkMenu(ValtelioPlugin plugin, CatalogView view, int catalogPage, List<String> matchingIds) {
        this.plugin = plugin;
        this.view = view;
        this.catalogPage = catalogPage;
        this.matchingIds = matchingIds;
        this.inventory = Bukkit.createInventory(this, 54, AdminMenus.title("&6Bulk catalog actions"));
        fill();
    }

    public static void open(ValtelioPlugin plugin, Player player, CatalogView view, int catalogPage) {
        List<String> ids = view.resolve(plugin.getCompressionPolicy());
        player.openInventory(new BlockCatalogBulkMenu(plugin, view, catalogPage, ids).getInventory());
    }

    public CatalogView view() {
        return view;
    }

    public int catalogPage() {
        return catalogPage;
    }

    public List<String> matchingIds() {
        return matchingIds;
    }

    private void fill() {
        AdminMenus.paintBorder(inventory);
        // The page slice is computed once and used for both the summary and the per-page button
        // counts.
        List<String> pageIds = pageIdsOnCatalogPage();
        inventory.setItem(4, AdminMenus.button(plugin, Material.BOOK,
                ChatColor.GOLD + "Filter summary",
                AdminMenus.lore(
                        view.summary(plugin.getCompressionPolicy()),
                        "Total matching: " + matchingIds.size(),
                        "This page: " + pageIds.size() + " blocks"),
                "noop", null));

        // The buttons hold only an action name and a null payload; the block ids themselves stay
        // in this menu's lists.
        inventory.setItem(20, AdminMenus.button(plugin, Material.LIME_WOOL,
                ChatColor.GREEN + "Allow all matching",
                AdminMenus.lore(
                        "Allow " + matchingIds.size() + " blocks",
                        "Uses current category + search + status filters",
                        "Writes to policies.yml"),
                "allow_all_matching", null));
        inventory.setItem(24, AdminMenus.button(plugin, Material.RED_WOOL,
                ChatColor.RED + "Deny all matching",
                AdminMenus.lore(
                        "Deny " + matchingIds.size() + " blocks",
                        "Uses current category + search + status filters",
                        "Writes to policies.yml"),
                "deny_all_matching", null));
        inventory.setItem(31, AdminMenus.button(plugin, Material.LIME_CARPET,
                ChatColor.GREEN + "Allow this page",
                AdminMenus.lore("Allow " + pageIds.size() + " blocks on this page only"),
                "allow_page", null));
        inventory.setItem(32, AdminMenus.button(plugin, Material.RED_CARPET,
                ChatColor.RED + "Deny this page",
                AdminMenus.lore("Deny " + pageIds.size() + " blocks on this page only"),
                "deny_page", null));

        inventory.setItem(AdminMenus.SLOT_BACK, AdminMenus.upLevel(plugin, "Block catalog"));
        inventory.setItem(AdminMenus.SLOT_CLOSE, AdminMenus.close(plugin));
    }

    private List<String> pageIdsOnCatalogPage() {
        // catalogPage is not clamped: with 50 matches, page 1 gives entries 36-49 (14 ids), while
        // page 2 starts at 72, past end 50, so the empty list is returned.
        int start = catalogPage * AdminMenus.pageContentSize();
        int end = Math.min(start + AdminMenus.pageContentSize(), matchingIds.size());
        if (start >= end) {
            return List.of();
        }
        // Returns an unmodifiable copy, so the slice is not a view tied to matchingIds.
        return List.copyOf(matchingIds.subList(start, end));
    }

    public Inventory getInventory() {
        return inventory;
    }
}
