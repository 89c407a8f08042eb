/*
 * Shows the curated compression presets as a paged grid inside the admin border, with one button
 * per preset plus filter, bulk-action and paging controls. The constructor reads the preset list,
 * works out the page count, clamps the requested page and fills the inventory in that order,
 * because the title and the fill both use the clamped page. Each preset button reports how many of
 * its blocks are currently allowed and marks the preset matching the catalog view's filter. The
 * catalog view and page are carried through unchanged so they can be read back through accessors.
 */
package com.valtelio.plugin.admin;

import com.valtelio.plugin.ValtelioPlugin;
import com.valtelio.plugin.policy.CompressionPolicyService;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Paginated quick-preset browser.
 */
public final class BlockPresetMenu implements AdminMenus.AdminScreen {
    /**
     * Number of preset buttons per page, equal to the shared content-slot count from AdminMenus.
     */
    private static final int PRESETS_PER_PAGE = AdminMenus.pageContentSize();

    private final ValtelioPlugin plugin;
    private final CatalogView view;
    private final int catalogPage;
    private final int presetPage;
    private final Inventory inventory;

    private BlockPresetMenu(ValtelioPlugin plugin, CatalogView view, int catalogPage, int presetPage) {
        this.plugin = plugin;
        this.view = view;
        this.catalogPage = catalogPage;
        List<CompressionPreset> presets = CompressionPresetIndex.get().presets();
        // Ceiling division that never drops below one page, even with no presets. At 36 per page,
        // 40 presets give (40 + 35) / 36 = 2 pages.
        int pages = Math.max(1, (presets.size() + PRESETS_PER_PAGE - 1) / PRESETS_PER_PAGE);
        // Clamps the requested page into 0..pages-1; a request of 5 with 2 pages shows page index
        // 1, and a negative request shows page 0.
        this.presetPage = Math.max(0, Math.min(presetPage, pages - 1));
        this.inventory = Bukkit.createInventory(this, 54, AdminMenus.title(title(pages)));
        fill(presets);
    }

    /**
     * Opens at the first preset page.
     */
    public static void open(ValtelioPlugin plugin, Player player, CatalogView view, int catalogPage) {
        open(plugin, player, view, catalogPage, 0);
    }

    public static void open(ValtelioPlugin plugin, Player player, CatalogView view, int catalogPage,
            int presetPage) {
        player.openInventory(new BlockPresetMenu(plugin, view, catalogPage, presetPage).getInventory());
    }

    public CatalogView view() {
        return view;
    }

    public int catalogPage() {
        return catalogPage;
    }

    public int presetPage() {
        return presetPage;
    }

    private String title(int pages) {
        // Page numbers are shown one-based, e.g. "(2/2)" for page index 1 of two pages.
        return "&6Quick presets &8(" + (presetPage + 1) + "/" + pages + ")";
    }

    private void fill(List<CompressionPreset> presets) {
        AdminMenus.paintBorder(inventory);
        CompressionPolicyService policy = plugin.getCompressionPolicy();
        // First preset index for this page; at 36 per page, page 1 of 40 presets covers indices 36
        // to 39 and the loop stops after four.
        int start = presetPage * PRESETS_PER_PAGE;
        for (int i = 0; i < PRESETS_PER_PAGE; i++) {
            int index = start + i;
            if (index >= presets.size()) {
                break;
            }
            CompressionPreset preset = presets.get(index);
            boolean selected = view.preset().equals(preset);
            // PAGE_CONTENT maps the i-th preset on the page to its inventory slot.
            inventory.setItem(AdminMenus.PAGE_CONTENT[i], presetButton(preset, selected, policy));
        }

        // Counts the blocks the current catalog view matches, resolved against the live policy
        // each time the menu is built.
        int matchCount = view.resolve(policy).size();
        inventory.setItem(4, AdminMenus.button(plugin, Material.COMPASS, ChatColor.GOLD + "Quick presets",
                AdminMenus.lore(
                        "Curated compression groups",
                        "Ores, stone, wood, earth, nether, …",
                        "Matching now: " + matchCount,
                        view.preset().isNone()
                                ? ChatColor.GRAY + "No preset filter active"
                                : ChatColor.GREEN + "Filter: " + view.preset().label()),
                "noop", null));

        inventory.setItem(46, AdminMenus.button(plugin, Material.LIME_DYE,
                ChatColor.GREEN + "Clear preset filter",
                AdminMenus.lore("Remove preset from catalog filter"),
                "clear_preset", null));
        inventory.setItem(47, AdminMenus.button(plugin, Material.BARRIER,
                ChatColor.RED + "Clear all filters",
                AdminMenus.lore("Preset + category + search reset"),
                "clear_all", null));
        inventory.setItem(50, AdminMenus.button(plugin, Material.IRON_AXE,
                ChatColor.YELLOW + "Bulk actions",
                AdminMenus.lore("Apply allow/deny to filtered matches"),
                "open_bulk", null));

        // A previous-page button appears only after the first page.
        if (presetPage > 0) {
            inventory.setItem(AdminMenus.SLOT_PREV_PAGE, AdminMenus.previousPage(plugin,
                    ChatColor.YELLOW + "Previous presets",
                    AdminMenus.lore("Earlier groups"), "prev_preset_page"));
        }
        // A next-page button appears only when presets remain past this page; with 40 presets at
        // 36 per page, page 0 gets one (36 < 40) and page 1 does not (72 < 40 is false).
        if (start + PRESETS_PER_PAGE < presets.size()) {
            inventory.setItem(AdminMenus.SLOT_NEXT_PAGE, AdminMenus.nextPage(plugin,
                    ChatColor.YELLOW + "More presets",
                    AdminMenus.lore("Next groups"), "next_preset_page"));
        }

        inventory.setItem(AdminMenus.SLOT_BACK, AdminMenus.back(plugin));
        inventory.setItem(AdminMenus.SLOT_CLOSE, AdminMenus.close(plugin));
    }

    private ItemStack presetButton(CompressionPreset preset, boolean selected, CompressionPolicyService policy) {
        // Allowed and total counts for the preset's blocks under the current policy, shown in the
        // title as e.g. "(3/10)".
        CategoryPolicyStats stats = preset.policyStats(policy);
        String title = (selected ? ChatColor.GREEN + "» " : "")
                + stats.titleColor() + preset.label()
                + ChatColor.DARK_GRAY + " (" + stats.allowed() + "/" + stats.total() + ")";
        ItemStack button = AdminMenus.button(plugin, preset.icon(), title,
                AdminMenus.lore(
                        preset.description(),
                        preset.detailLine(),
                        stats.countsLine(),
                        ChatColor.YELLOW + stats.statusLabel(),
                        selected ? ChatColor.GREEN + "Selected filter" : ChatColor.GRAY + "Left-click: filter catalog",
                        "Right-click: allow all (" + stats.total() + ")",
                        "Shift-click: deny all (" + stats.total() + ")"),
                "set_preset", preset.id());
        // The glint marks both the active filter and presets whose blocks are partly allowed and
        // partly denied.
        if (selected || stats.state() == CategoryPolicyStats.PolicyState.MIXED) {
            ItemMeta meta = button.getItemMeta();
            meta.setEnchantmentGlintOverride(true);
            button.setItemMeta(meta);
        }
        return button;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
