/*
 * Builds a 54-slot hub for searching the catalog. It keeps the CatalogView and catalog page it was
 * opened with and exposes them through getters so that state can be read back from the screen.
 * fill resolves the view once to show the active query and match count. It then places buttons
 * with the action keys "begin_anvil_search", "search_held" and "clear_search", an info book with
 * "noop", and a back button that leads up to the block catalog. The match count reflects the
 * policy only at the moment the screen was built.
 */
package com.valtelio.plugin.admin;

import com.valtelio.plugin.ValtelioPlugin;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

/**
 * Catalog search hub (anvil and held-item helpers).
 */
public final class BlockCatalogSearchMenu implements AdminMenus.AdminScreen {

    private final ValtelioPlugin plugin;
    private final Player viewer;
    private final CatalogView view;
    /**
     * The catalog page this hub was opened from. fill does not use it; it is only carried and
     * returned by catalogPage().
     */
    private final int catalogPage;
    private final Inventory inventory;

    private BlockCatalogSearchMenu(ValtelioPlugin plugin, Player viewer, CatalogView view, int catalogPage) {
        this.plugin = plugin;
        this.viewer = viewer;
        this.view = view;
        this.catalogPage = catalogPage;
        this.inventory = Bukkit.createInventory(this, 54, AdminMenus.title("&6Catalog search"));
        fill();
    }

    public static void open(ValtelioPlugin plugin, Player player, CatalogView view, int catalogPage) {
        player.openInventory(new BlockCatalogSearchMenu(plugin, player, view, catalogPage).getInventory());
    }

    public CatalogView view() {
        return view;
    }

    public int catalogPage() {
        return catalogPage;
    }

    private void fill() {
        AdminMenus.paintBorder(inventory);

        String active = view.searchLabel();
        // A blank query shows "(none)". Otherwise the query is wrapped in double quotes, so oak
        // displays as "oak".
        String activeLabel = active.isBlank() ? "(none)" : "\"" + active + "\"";
        // The whole view is resolved just to count it, so the count already includes the view's
        // category and status filters, not only the text query.
        int matches = view.resolve(plugin.getCompressionPolicy()).size();

        // The "noop" action key marks the centre book as information rather than a control.
        inventory.setItem(
                4,
                AdminMenus.button(
                        plugin,
                        Material.WRITABLE_BOOK,
                        ChatColor.GOLD + "Catalog search",
                        AdminMenus.lore(
                                "Active: " + activeLabel,
                                "Matching blocks: " + matches,
                                "Uses category + status filters too"
                        ),
                        "noop",
                        null
                )
        );

        inventory.setItem(
                20,
                AdminMenus.button(
                        plugin,
                        Material.SPYGLASS,
                        ChatColor.GREEN + "Anvil search",
                        AdminMenus.lore(
                                "Fuzzy match on names, IDs, tags",
                                "Opens an anvil rename screen",
                                "Click the spyglass output to apply"
                        ),
                        "begin_anvil_search",
                        null
                )
        );

        inventory.setItem(
                22,
                AdminMenus.playerHeadButton(
                        plugin,
                        viewer,
                        ChatColor.GREEN + "Search held item",
                        AdminMenus.lore(
                                "Filter catalog to main-hand item",
                                "Saves its exact look for display"
                        ),
                        "search_held",
                        null
                )
        );

        inventory.setItem(
                24,
                AdminMenus.button(
                        plugin,
                        Material.GRAY_DYE,
                        ChatColor.GRAY + "Clear search",
                        AdminMenus.lore("Remove text and held-item filters"),
                        "clear_search",
                        null
                )
        );

        // The back slot goes up one level to the block catalog instead of using the generic back
        // button.
        inventory.setItem(AdminMenus.SLOT_BACK, AdminMenus.upLevel(plugin, "Block catalog"));
        inventory.setItem(AdminMenus.SLOT_CLOSE, AdminMenus.close(plugin));
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
