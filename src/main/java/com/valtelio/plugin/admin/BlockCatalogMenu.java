/*
 * Builds a 54-slot chest screen that pages through the catalog block ids a CatalogView resolves
 * from the compression policy. open resolves the id list once and passes it to the constructor.
 * The constructor clamps the page, builds the title and creates the inventory with this screen as
 * its holder, then fill paints the border, one icon per id on the page, and the control buttons
 * around them. Each button is made with an action key such as "open_bulk" or "next_page".
 * blockIdAt and blockIdOf map a clicked slot or item back to a block id. Because the id list is
 * fixed at construction, policy changes show only once open builds a new menu.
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
import org.bukkit.persistence.PersistentDataType;

/**
 * Placeable block catalog — categories, search, bulk actions.
 */
public final class BlockCatalogMenu implements AdminMenus.AdminScreen {

    private final ValtelioPlugin plugin;
    private final Player viewer;
    private final CatalogView view;
    /**
     * The ids this view matched when the menu opened. Paging, the match count and slot lookups all
     * index into this list.
     */
    private final List<String> blockIds;
    /**
     * Always within [0, pages - 1] after the constructor's clamp.
     */
    private final int pageIndex;
    private final Inventory inventory;

    private BlockCatalogMenu(ValtelioPlugin plugin, Player viewer, CatalogView view, List<String> blockIds, int pageIndex) {
        this.plugin = plugin;
        this.viewer = viewer;
        this.view = view;
        this.blockIds = blockIds;
        // Ceiling division with a floor of one page, so an empty list still gets page 1/1. With 36
        // content slots and 60 ids, (60 + 35) / 36 gives 2 pages.
        int pages = Math.max(1, (blockIds.size() + AdminMenus.pageContentSize() - 1) / AdminMenus.pageContentSize());
        // Clamps a stale or out-of-range request onto a real page. Asking for page 5 when only 2
        // pages exist gives index 1, and -1 gives 0, so a list that shrank after filtering still
        // opens.
        this.pageIndex = Math.max(0, Math.min(pageIndex, pages - 1));
        // The menu is passed as the inventory holder so the open inventory leads back to this
        // screen. The title is built only after pageIndex is set, because titleText reads it.
        this.inventory = Bukkit.createInventory(this, 54, AdminMenus.title(titleText(pages)));
        fill();
    }

    public static void open(ValtelioPlugin plugin, Player player, int page, CatalogView view) {
        CompressionPolicyService policy = plugin.getCompressionPolicy();
        // The resolved list is handed to the constructor, so the view is evaluated only once per
        // opening.
        List<String> ids = view.resolve(policy);
        player.openInventory(new BlockCatalogMenu(plugin, player, view, ids, page).getInventory());
    }

    public int pageIndex() {
        return pageIndex;
    }

    public CatalogView view() {
        return view;
    }

    /**
     * Returns the ids on the current page as an immutable copy, detached from the subList view of
     * blockIds. With 36 per page and 60 ids, page index 1 gives start 36 and end 60, so 24 ids.
     */
    public List<String> pageBlockIds() {
        int start = pageIndex * AdminMenus.pageContentSize();
        int end = Math.min(start + AdminMenus.pageContentSize(), blockIds.size());
        // True for an empty list (start 0, end 0), so an empty catalog yields an empty page rather
        // than a subList call.
        if (start >= end) {
            return List.of();
        }
        return List.copyOf(blockIds.subList(start, end));
    }

    public int totalMatches() {
        return blockIds.size();
    }

    /**
     * Shows the 1-based page over the page count. A view summary is added when any filter is
     * active or the status filter is not ALL, for example page index 0 of 2 gives "1/2".
     */
    private String titleText(int pages) {
        StringBuilder title = new StringBuilder("&6Blocks &8— &7");
        title.append(pageIndex + 1).append('/').append(pages);
        if (view.hasActiveFilters() || view.listFilter() != CatalogListFilter.ALL) {
            title.append(" &8| &f").append(view.summary(plugin.getCompressionPolicy()));
        }
        return title.toString();
    }

    private void fill() {
        AdminMenus.paintBorder(inventory);
        CompressionPolicyService policy = plugin.getCompressionPolicy();

        // Uses the same start offset as pageBlockIds and blockIdAt, so the icon in a slot and the
        // id looked up from that slot agree.
        int start = pageIndex * AdminMenus.pageContentSize();
        for (int i = 0; i < AdminMenus.PAGE_CONTENT.length; i++) {
            int index = start + i;
            // On a short last page, the loop stops at the first index past the list, and the
            // remaining content slots keep whatever paintBorder left there.
            if (index >= blockIds.size()) {
                break;
            }
            inventory.setItem(
                    AdminMenus.PAGE_CONTENT[i],
                    CatalogIcons.forEntry(plugin, policy, blockIds.get(index))
            );
        }

        // With no tag selected, the stats cover the whole catalog through the ALL category.
        // Otherwise they cover only the selected tag.
        CategoryPolicyStats tagStats = view.category().isAll()
                ? BlockCategory.all().policyStats(policy)
                : view.category().policyStats(policy);

        inventory.setItem(
                0,
                AdminMenus.button(
                        plugin,
                        Material.COMPASS,
                        ChatColor.AQUA + "Presets",
                        AdminMenus.lore(
                                "Quick groups: ores, stone, wood, …",
                                view.preset().isNone()
                                        ? "No preset filter"
                                        : view.preset().label() + " — " + view.preset().policyStats(policy).countsLine()
                        ),
                        "open_presets",
                        null
                )
        );

        inventory.setItem(
                2,
                AdminMenus.button(
                        plugin,
                        Material.BRICKS,
                        ChatColor.GOLD + "Categories",
                        AdminMenus.lore(
                                "Block tags with allow/deny counts",
                                view.category().isAll()
                                        ? "No tag filter active"
                                        : view.category().tagDisplay() + " — " + view.category().label(),
                                tagStats.countsLine(),
                                view.category().isAll()
                                        ? "Open to compare tags"
                                        : ChatColor.YELLOW + tagStats.statusLabel()
                        ),
                        "open_filters",
                        null
                )
        );

        inventory.setItem(
                3,
                AdminMenus.button(
                        plugin,
                        Material.SPYGLASS,
                        ChatColor.AQUA + "Search",
                        AdminMenus.lore(
                                view.searchLabel().isBlank() ? "No search active" : "Query: " + view.searchLabel(),
                                "Left-click: search menu",
                                "Right-click: anvil search",
                                "Shift-click: held item in main hand"
                        ),
                        "open_search",
                        null
                )
        );

        inventory.setItem(
                4,
                AdminMenus.button(
                        plugin,
                        Material.IRON_AXE,
                        ChatColor.YELLOW + "Bulk actions",
                        AdminMenus.lore(
                                "Apply allow/deny to all matches",
                                "Matching now: " + blockIds.size()
                        ),
                        "open_bulk",
                        null
                )
        );

        inventory.setItem(
                5,
                AdminMenus.button(
                        plugin,
                        Material.HOPPER,
                        ChatColor.GOLD + "Status: " + view.listFilter().name(),
                        AdminMenus.lore("Click to cycle", "ALL → ALLOWED → DENIED"),
                        "cycle_filter",
                        null
                )
        );

        // Slots 1 and 8 hold bulk allow/deny buttons for the preset when one is set. A preset
        // takes precedence over a tag, and with neither set these slots stay as painted by the
        // border.
        if (!view.preset().isNone()) {
            // The allow button's lore reports the denied count and the deny button's lore reports
            // the allowed count, which is how many blocks each action would flip.
            CategoryPolicyStats presetStats = view.preset().policyStats(policy);
            inventory.setItem(
                    1,
                    AdminMenus.button(
                            plugin,
                            Material.LIME_WOOL,
                            ChatColor.GREEN + "Allow preset",
                            AdminMenus.lore(
                                    view.preset().detailLine(),
                                    presetStats.countsLine(),
                                    "Allow all " + presetStats.total() + " blocks in this preset",
                                    "Currently " + presetStats.denied() + " denied"
                            ),
                            "allow_preset",
                            null
                    )
            );
            inventory.setItem(
                    8,
                    AdminMenus.button(
                            plugin,
                            Material.RED_WOOL,
                            ChatColor.RED + "Deny preset",
                            AdminMenus.lore(
                                    view.preset().detailLine(),
                                    presetStats.countsLine(),
                                    "Deny all " + presetStats.total() + " blocks in this preset",
                                    "Currently " + presetStats.allowed() + " allowed"
                            ),
                            "deny_preset",
                            null
                    )
            );
        } else if (!view.category().isAll()) {
            CategoryPolicyStats stats = view.category().policyStats(policy);
            inventory.setItem(
                    1,
                    AdminMenus.button(
                            plugin,
                            Material.LIME_WOOL,
                            ChatColor.GREEN + "Allow tag",
                            AdminMenus.lore(
                                    view.category().tagDisplay(),
                                    stats.countsLine(),
                                    "Allow all " + stats.total() + " blocks in this tag",
                                    "Currently " + stats.denied() + " denied"
                            ),
                            "allow_category",
                            null
                    )
            );
            inventory.setItem(
                    8,
                    AdminMenus.button(
                            plugin,
                            Material.RED_WOOL,
                            ChatColor.RED + "Deny tag",
                            AdminMenus.lore(
                                    view.category().tagDisplay(),
                                    stats.countsLine(),
                                    "Deny all " + stats.total() + " blocks in this tag",
                                    "Currently " + stats.allowed() + " allowed"
                            ),
                            "deny_category",
                            null
                    )
            );
        }

        // The clear button is shown only while the view reports active filters. Without it, slot 6
        // keeps its border item.
        if (view.hasActiveFilters()) {
            inventory.setItem(
                    6,
                    AdminMenus.button(
                            plugin,
                            Material.BARRIER,
                            ChatColor.RED + "Clear filters",
                            AdminMenus.lore("Remove category, search, and held filters"),
                            "clear_filters",
                            null
                    )
            );
        }

        // The add-held button in slot 7 uses the viewer's own head as its icon.
        inventory.setItem(
                7,
                AdminMenus.playerHeadButton(
                        plugin,
                        viewer,
                        ChatColor.GREEN + "Add held",
                        AdminMenus.lore(
                                "Allow the block in your main hand",
                                "Saves its exact look for the catalog"
                        ),
                        "add_held",
                        null
                )
        );

        // Previous is offered only past the first page, so page index 0 never shows it.
        if (pageIndex > 0) {
            inventory.setItem(AdminMenus.SLOT_PREV_PAGE, AdminMenus.previousPage(plugin, ChatColor.YELLOW + "Previous page", List.of(), "prev_page"));
        }
        // Next appears only if ids remain past this page. With 36 per page and 60 ids, page index
        // 1 starts at 36, and 36 + 36 is not below 60, so no Next is shown.
        if (start + AdminMenus.pageContentSize() < blockIds.size()) {
            inventory.setItem(AdminMenus.SLOT_NEXT_PAGE, AdminMenus.nextPage(plugin, ChatColor.YELLOW + "Next page", List.of(), "next_page"));
        }

        // Back and Close are placed on every page regardless of filters or paging.
        inventory.setItem(AdminMenus.SLOT_BACK, AdminMenus.back(plugin));
        inventory.setItem(AdminMenus.SLOT_CLOSE, AdminMenus.close(plugin));
    }

    /**
     * Finds the position of the slot within PAGE_CONTENT, then applies the same index formula as
     * fill. The third content slot (i = 2) on page index 1, with 36 per page, maps to index 38. It
     * returns null for slots outside the content area and for content slots past the end of the
     * list.
     */
    public String blockIdAt(int slot) {
        for (int i = 0; i < AdminMenus.PAGE_CONTENT.length; i++) {
            if (AdminMenus.PAGE_CONTENT[i] != slot) {
                continue;
            }
            int index = (pageIndex * AdminMenus.pageContentSize()) + i;
            if (index >= 0 && index < blockIds.size()) {
                return blockIds.get(index);
            }
            return null;
        }
        return null;
    }

    /**
     * Reads the id stored on an icon under the catalog entry key. It returns null for a null item,
     * an item without meta, or an item whose container lacks that key.
     */
    public static String blockIdOf(ValtelioPlugin plugin, ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return null;
        }
        return item.getItemMeta().getPersistentDataContainer()
                .get(CatalogIcons.catalogEntryKey(plugin), PersistentDataType.STRING);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
