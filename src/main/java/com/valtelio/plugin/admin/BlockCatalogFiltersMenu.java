/*
 * Lists the server's block tag categories as paged buttons that set the catalog view's category
 * filter, with toolbar buttons for clearing filters and opening bulk actions. The constructor
 * loads the category list once, clamps the category page and fills the chest. The list is not
 * kept, so each category button carries its category id as payload rather than being found by
 * slot. Titles and lore come from each category's policy stats, showing how many of its blocks are
 * allowed, and the view's resolved match count appears on the help button. catalogPage is held
 * unchanged alongside the view.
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
 * Category picker: paged tag categories plus catalog filter actions.
 */
public final class BlockCatalogFiltersMenu implements AdminMenus.AdminScreen {
    /**
     * One category per content slot, 36 per page.
     */
    private static final int CATEGORIES_PER_PAGE = AdminMenus.pageContentSize();

    private final ValtelioPlugin plugin;
    private final CatalogView view;
    private final int catalogPage;
    private final int categoryPage;
    private final Inventory inventory;

    private BlockCatalogFiltersMenu(ValtelioPlugin plugin, CatalogView view, int catalogPage, int categoryPage) {
        this.plugin = plugin;
        this.view = view;
        this.catalogPage = catalogPage;
        List<BlockCategory> filterable = BlockCategoryIndex.get().tagCategories();
        // Ceiling division with at least one page: 40 categories give 2 pages, and none gives 1.
        int pageCount = Math.max(1, (filterable.size() + CATEGORIES_PER_PAGE - 1) / CATEGORIES_PER_PAGE);
        this.categoryPage = Math.max(0, Math.min(categoryPage, pageCount - 1));
        this.inventory = Bukkit.createInventory(this, 54, AdminMenus.title(title(pageCount)));
        fill(filterable);
    }

    public static void open(ValtelioPlugin plugin, Player player, CatalogView view, int catalogPage) {
        // Starts at the first category page.
        open(plugin, player, view, catalogPage, 0);
    }

    public static void open(ValtelioPlugin plugin, Player player, CatalogView view, int catalogPage, int categoryPage) {
        player.openInventory(new BlockCatalogFiltersMenu(plugin, view, catalogPage, categoryPage).getInventory());
    }

    public CatalogView view() {
        return view;
    }

    public int catalogPage() {
        return catalogPage;
    }

    public int categoryPage() {
        return categoryPage;
    }

    private String title(int pageCount) {
        return "&6Categories &8(" + (categoryPage + 1) + "/" + pageCount + ")";
    }

    private void fill(List<BlockCategory> filterable) {
        AdminMenus.paintBorder(inventory);

        int start = categoryPage * CATEGORIES_PER_PAGE;
        for (int i = 0; i < CATEGORIES_PER_PAGE; i++) {
            int index = start + i;
            if (index >= filterable.size()) {
                break;
            }
            BlockCategory category = filterable.get(index);
            // Marks the category equal to the view's current filter.
            boolean selected = view.category().equals(category);
            inventory.setItem(AdminMenus.PAGE_CONTENT[i], categoryButton(category, selected));
        }

        // Resolves the whole view against the policy only to count matches for the help text.
        int matchCount = view.resolve(plugin.getCompressionPolicy()).size();
        // Slot 4 holds the catch-all category, marked selected when the view's category reports
        // isAll.
        inventory.setItem(4, categoryButton(BlockCategory.all(), view.category().isAll()));
        inventory.setItem(7, AdminMenus.button(plugin, Material.BOOK,
                ChatColor.GOLD + "How to use",
                AdminMenus.lore(
                        "Left-click: filter catalog",
                        "Right-click: allow entire tag",
                        "Shift-click: deny entire tag",
                        "Tags from server block registry",
                        "Matching now: " + matchCount),
                "noop", null));
        // The bottom-row toolbar uses slots 46, 47 and 50, between the previous, back, close and
        // next slots, so none collide.
        inventory.setItem(46, AdminMenus.button(plugin, Material.LIME_DYE,
                ChatColor.GREEN + "Clear category filter",
                AdminMenus.lore("Show all categories in catalog"),
                "clear_category", null));
        inventory.setItem(47, AdminMenus.button(plugin, Material.BARRIER,
                ChatColor.RED + "Clear all filters",
                AdminMenus.lore("Category + search reset"),
                "clear_all", null));
        inventory.setItem(50, AdminMenus.button(plugin, Material.IRON_AXE,
                ChatColor.YELLOW + "Bulk actions",
                AdminMenus.lore("Apply allow/deny to filtered matches"),
                "open_bulk", null));

        if (categoryPage > 0) {
            inventory.setItem(AdminMenus.SLOT_PREV_PAGE, AdminMenus.previousPage(plugin, ChatColor.YELLOW + "Previous categories",
                    AdminMenus.lore("Earlier presets"), "prev_category_page"));
        }
        // With 40 categories, page 0 shows a next button since 36 < 40; page 1 does not, since 72
        // < 40 fails.
        if (start + CATEGORIES_PER_PAGE < filterable.size()) {
            inventory.setItem(AdminMenus.SLOT_NEXT_PAGE, AdminMenus.nextPage(plugin, ChatColor.YELLOW + "More categories",
                    AdminMenus.lore("Next presets page"), "next_category_page"));
        }
        inventory.setItem(AdminMenus.SLOT_BACK, AdminMenus.upLevel(plugin, "Block catalog"));
        inventory.setItem(AdminMenus.SLOT_CLOSE, AdminMenus.close(plugin));
    }

    private ItemStack categoryButton(BlockCategory category, boolean selected) {
        CompressionPolicyService policy = plugin.getCompressionPolicy();
        CategoryPolicyStats stats = category.policyStats(policy);
        String tagLine = category.isAll() ? "All catalog blocks" : category.tagDisplay();
        // E.g. a selected category with 3 of 10 blocks allowed gets the green marker, the stats
        // colour, its label and "(3/10)".
        String title = (selected ? ChatColor.GREEN + "» " : "") + stats.titleColor()
                + category.label() + ChatColor.DARK_GRAY + " (" + stats.allowed() + "/" + stats.total() + ")";
        // Every category button, the catch-all one included, carries action "set_category" with
        // the category id as payload; left, right and shift clicks are only described in the lore.
        ItemStack stack = AdminMenus.button(plugin, category.icon(), title,
                AdminMenus.lore(
                        tagLine,
                        stats.countsLine(),
                        ChatColor.YELLOW + stats.statusLabel(),
                        selected ? ChatColor.GREEN + "Selected filter" : ChatColor.GRAY + "Left-click: filter catalog",
                        ChatColor.GRAY + "Blocks can belong to multiple tags",
                        "Right-click: allow all (" + stats.total() + ")",
                        "Shift-click: deny all (" + stats.total() + ")"),
                "set_category", category.id());
        // A glint marks either the selected category or, when not selected, one whose stats state
        // is MIXED; both branches set the same override.
        if (selected) {
            ItemMeta meta = stack.getItemMeta();
            meta.setEnchantmentGlintOverride(true);
            stack.setItemMeta(meta);
        } else if (stats.state() == CategoryPolicyStats.PolicyState.MIXED) {
            ItemMeta meta = stack.getItemMeta();
            meta.setEnchantmentGlintOverride(true);
            stack.setItemMeta(meta);
        }
        return stack;
    }

    public Inventory getInventory() {
        return inventory;
    }
}
