/*
 * Turns clicks in the admin inventory screens into compression-policy changes and navigation
 * between those screens. onClick cancels each click on a screen whose holder is an
 * AdminMenus.AdminScreen and checks the "valtelio.admin" permission. It then dispatches on the
 * holder's type to one handler per screen, and most of those handlers first require
 * "valtelio.admin.policy" through requirePolicy. A handler reads an action string, and sometimes a
 * payload, from the clicked item through AdminMenus. It writes changes with policy.store().mutate,
 * reports them with a prefixed toast, and reopens a screen with the same CatalogView and page
 * numbers so that "back" lands where the player came from. onDrag cancels drags on the same
 * screens.
 */
package com.valtelio.plugin.admin;

import com.valtelio.plugin.ValtelioPlugin;
import com.valtelio.plugin.config.Messages;
import com.valtelio.plugin.craft.CompressionTierLimits;
import com.valtelio.plugin.policy.BlockPolicy;
import com.valtelio.plugin.policy.CompressionPolicyService;
import com.valtelio.plugin.policy.ListMode;
import com.valtelio.plugin.policy.PermKeys;
import com.valtelio.plugin.policy.PolicyGate;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps no per-player state of its own. The filter view, the page indexes and the gate draft live
 * on the screen holder objects, and each reopen passes them forward explicitly.
 */
public final class AdminMenuListener implements Listener {

    /**
     * Ordered cycle used by cycleBlockPerm. The empty entry at index 0 means no override: it is
     * stored as null and shown as the block's default key from PermKeys.block.
     */
    private static final String[] BLOCK_PERM_PRESETS = {
            "",
            "valtelio.rank.vip",
            "valtelio.rank.elite",
            "valtelio.rank.builder",
            "valtelio.rank.staff",
            "valtelio.bypass",
    };

    /**
     * Single source for the config, the policy service, the catalog registry, the compressed-item
     * lookup and the anvil search listener used by every handler.
     */
    private final ValtelioPlugin plugin;

    public AdminMenuListener(ValtelioPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Entry point for every inventory click. Only clicks whose top inventory belongs to an admin
     * screen are handled. The rest of the server's inventories pass through untouched.
     */
    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Clicks by non-player entities are ignored, and the pattern binds player for the
        // permission checks and screen opening below.
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        // getInventory returns the top inventory of the open view. Clicks in the player's own
        // inventory below an admin screen therefore also land here and are cancelled.
        InventoryHolder holder = event.getInventory().getHolder();
        if (!(holder instanceof AdminMenus.AdminScreen)) {
            return;
        }

        // Cancelled before any permission or action check, so items in an admin screen can never
        // be taken or moved. This holds even when the click lands on an empty slot or the player
        // is then refused.
        event.setCancelled(true);

        // The base admin permission is checked on every click, not only when the menu opens. A
        // player who loses it mid-session gets the no-permission message and the screen closes.
        if (!player.hasPermission("valtelio.admin")) {
            Messages.send(player, plugin.getPluginConfig().noPermission());
            player.closeInventory();
            return;
        }

        // Each branch returns after the first matching holder type, so a holder that matched
        // several of these types would go to the earliest one listed here.
        if (holder instanceof AdminHubMenu) {
            handleHub(player, event);
            return;
        }
        if (holder instanceof GlobalSettingsMenu) {
            handleGlobalSettings(player, event);
            return;
        }
        if (holder instanceof BlockCatalogMenu catalog) {
            handleCatalog(player, event, catalog);
            return;
        }
        if (holder instanceof BlockCatalogFiltersMenu filtersMenu) {
            handleCatalogFilters(player, event, filtersMenu);
            return;
        }
        if (holder instanceof BlockPresetMenu presetMenu) {
            handleCatalogPresets(player, event, presetMenu);
            return;
        }
        if (holder instanceof BlockCatalogSearchMenu searchMenu) {
            handleCatalogSearch(player, event, searchMenu);
            return;
        }
        if (holder instanceof BlockCatalogBulkMenu bulkMenu) {
            handleCatalogBulk(player, event, bulkMenu);
            return;
        }
        if (holder instanceof BlockDetailMenu detail) {
            handleBlockDetail(player, event, detail);
            return;
        }
        if (holder instanceof GateCreateMenu gateMenu) {
            handleGateCreate(player, event, gateMenu);
            return;
        }
        if (holder instanceof AllowDenyListMenu listMenu) {
            handleAllowDenyList(player, event, listMenu);
            return;
        }
        if (holder instanceof PermissionsReferenceMenu) {
            handlePermissionsReference(player, event);
            return;
        }
    }

    /**
     * Hub buttons mostly open other screens with fresh defaults: CatalogView.defaults() and page
     * 0. The two max-tier buttons change the global value and reopen the hub so the button shows
     * the new number.
     */
    private void handleHub(Player player, InventoryClickEvent event) {
        if (!requirePolicy(player)) {
            return;
        }
        String action = AdminMenus.action(plugin, event.getCurrentItem());
        if (action == null) {
            return;
        }
        // Unknown actions fall to the empty default, so a tagged item with an unrecognised action
        // is a harmless no-op. Both "open_perms" and "print_perms" lead to the same reference
        // screen.
        switch (action) {
            case "open_catalog" -> BlockCatalogMenu.open(plugin, player, 0, CatalogView.defaults());
            case "open_presets" -> BlockPresetMenu.open(plugin, player, CatalogView.defaults(), 0);
            case "open_settings" -> GlobalSettingsMenu.open(plugin, player);
            case "open_allowlist" -> AllowDenyListMenu.open(plugin, player, AllowDenyListMenu.ListType.ALLOW, 0);
            case "open_denylist" -> AllowDenyListMenu.open(plugin, player, AllowDenyListMenu.ListType.DENY, 0);
            case "open_perms", "print_perms" -> PermissionsReferenceMenu.open(plugin, player);
            case "open_protected_tags" -> AdminMenus.openProtectedTagsMenu(plugin, player, 0);
            case "global_max_tier" -> {
                adjustGlobalMaxTier(player, event);
                AdminHubMenu.open(plugin, player);
            }
            case "reset_global_max_tier" -> {
                resetGlobalMaxTier(player);
                AdminHubMenu.open(plugin, player);
            }
            // Reload checks its own permission and reopens the hub itself, which is why no reopen
            // follows here.
            case "reload" -> reload(player);
            case "close" -> player.closeInventory();
            default -> {
            }
        }
    }

    /**
     * Settings are read from policy.document() and written through policy.store().mutate, and
     * every branch reopens the screen to redraw the current values.
     */
    private void handleGlobalSettings(Player player, InventoryClickEvent event) {
        if (!requirePolicy(player)) {
            return;
        }
        String action = AdminMenus.action(plugin, event.getCurrentItem());
        // "back" and "close" are tested before the null check because "back".equals(null) is
        // simply false, so an untagged item falls through to the null return.
        if ("back".equals(action)) {
            AdminHubMenu.open(plugin, player);
            return;
        }
        if ("close".equals(action)) {
            player.closeInventory();
            return;
        }
        if (action == null) {
            return;
        }

        CompressionPolicyService policy = plugin.getCompressionPolicy();
        switch (action) {
            case "cycle_list_mode" -> {
                // The next value is computed outside the mutate lambda from the current document
                // and then captured. The lambda therefore only sets a value and does not decide
                // it.
                ListMode next = GlobalSettingsMenu.cycleListMode(policy.document().listMode());
                policy.store().mutate(m -> m.setListMode(next));
                toast(player, "&aList mode → &f" + next);
                GlobalSettingsMenu.open(plugin, player);
            }
            case "global_max_tier" -> {
                adjustGlobalMaxTier(player, event);
                GlobalSettingsMenu.open(plugin, player);
            }
            case "reset_global_max_tier" -> {
                resetGlobalMaxTier(player);
                GlobalSettingsMenu.open(plugin, player);
            }
            case "toggle_tier_perms" -> {
                // Flips the stored flag. For example, true becomes false, which sends the red
                // "disabled" toast.
                boolean next = !policy.document().tierPermissionsEnabled();
                policy.store().mutate(m -> m.setTierPermissionsEnabled(next));
                toast(player, next ? "&aTier permissions enabled" : "&cTier permissions disabled");
                GlobalSettingsMenu.open(plugin, player);
            }
            // Left click raises the tier by one, and right or either shift click lowers it. For
            // example, from tier 5 a left click stores clampToGlobalMax(6). Other click types give
            // delta 0, store nothing and send no toast, but still redraw.
            case "tier_perm_from" -> {
                int delta = tierDelta(event);
                if (delta != 0) {
                    int next = clampToGlobalMax(policy.document().tierPermissionsFromTier() + delta);
                    policy.store().mutate(m -> m.setTierPermissionsFromTier(next));
                    toast(player, "&aTier permissions from tier &f" + next);
                }
                GlobalSettingsMenu.open(plugin, player);
            }
            default -> {
            }
        }
    }

    /**
     * Catalog clicks are split into block entries and control buttons. A block entry click never
     * reaches the action parsing below.
     */
    private void handleCatalog(Player player, InventoryClickEvent event, BlockCatalogMenu catalog) {
        if (!requirePolicy(player)) {
            return;
        }

        // The slot-to-id map held by the menu is tried first by raw slot, and the id tag on the
        // item is the fallback. A raw slot in the player's own inventory finds nothing in the map.
        String blockId = catalog.blockIdAt(event.getRawSlot());
        if (blockId == null) {
            blockId = BlockCatalogMenu.blockIdOf(plugin, event.getCurrentItem());
        }
        if (blockId != null) {
            // Shift or right click toggles the block's listing in place and keeps the page. A
            // plain click opens the detail screen, passing the view and page so that its back
            // button returns here.
            if (event.isShiftClick() || event.getClick() == ClickType.RIGHT) {
                toggleListed(player, blockId);
                reopenCatalog(player, catalog.view(), catalog.pageIndex());
                return;
            }
            BlockDetailMenu.open(plugin, player, blockId, catalog.view(), catalog.pageIndex());
            return;
        }

        String action = AdminMenus.action(plugin, event.getCurrentItem());
        if ("back".equals(action)) {
            AdminHubMenu.open(plugin, player);
            return;
        }
        if ("close".equals(action)) {
            player.closeInventory();
            return;
        }
        if (action == null) {
            return;
        }

        CatalogView view = catalog.view();
        switch (action) {
            case "open_filters" -> BlockCatalogFiltersMenu.open(plugin, player, view, catalog.pageIndex());
            case "open_presets" -> BlockPresetMenu.open(plugin, player, view, catalog.pageIndex());
            // Bulk actions need a preset or category to be chosen first. Otherwise the handler
            // sends a toast and returns without reopening, so the catalog stays as it was.
            case "allow_preset" -> {
                if (view.preset().isNone()) {
                    toast(player, "&cPick a preset first.");
                    return;
                }
                bulkAllow(player, view.preset().matchingIds(plugin.getCompressionPolicy()));
                reopenCatalog(player, view, catalog.pageIndex());
            }
            case "deny_preset" -> {
                if (view.preset().isNone()) {
                    toast(player, "&cPick a preset first.");
                    return;
                }
                bulkDeny(player, view.preset().matchingIds(plugin.getCompressionPolicy()));
                reopenCatalog(player, view, catalog.pageIndex());
            }
            case "allow_category" -> {
                if (view.category().isAll()) {
                    toast(player, "&cPick a category first.");
                    return;
                }
                bulkAllow(player, view.category().matchingIds(plugin.getCompressionPolicy()));
                reopenCatalog(player, view, catalog.pageIndex());
            }
            case "deny_category" -> {
                if (view.category().isAll()) {
                    toast(player, "&cPick a category first.");
                    return;
                }
                bulkDeny(player, view.category().matchingIds(plugin.getCompressionPolicy()));
                reopenCatalog(player, view, catalog.pageIndex());
            }
            // One button, three behaviours. Shift filters by the held item, right click opens the
            // anvil text prompt that returns to the catalog, and any other click opens the search
            // screen.
            case "open_search" -> {
                if (event.isShiftClick()) {
                    applySearchHeld(player, view, catalog.pageIndex());
                } else if (event.getClick() == ClickType.RIGHT) {
                    plugin.getCatalogAnvilSearchListener()
                            .open(player, view, catalog.pageIndex(), CatalogAnvilSearchListener.ReturnTarget.CATALOG);
                } else {
                    BlockCatalogSearchMenu.open(plugin, player, view, catalog.pageIndex());
                }
            }
            case "open_bulk" -> BlockCatalogBulkMenu.open(plugin, player, view, catalog.pageIndex());
            // Changing the list filter alters which ids match, so the page is reset to 0 rather
            // than kept.
            case "cycle_filter" -> reopenCatalog(player, view.withListFilter(
                    CatalogListFilter.cycle(view.listFilter())), 0);
            // Clears every filter except the list filter, which is copied back from the old view.
            // The page also goes back to 0.
            case "clear_filters" -> reopenCatalog(player, view.cleared().withListFilter(view.listFilter()), 0);
            // The held item is registered in the catalog if needed and then globally allowed. When
            // registration fails, registerHeldEntry has already told the player and the screen is
            // left open.
            case "add_held" -> {
                ItemStack heldItem = player.getInventory().getItemInMainHand();
                String catalogId = registerHeldEntry(player, heldItem);
                if (catalogId == null) {
                    return;
                }
                plugin.getCompressionPolicy().store().mutate(m -> m.allowGlobal(catalogId));
                toast(player, "&aAllowed &f" + plugin.getCatalogRegistry().displayLabel(catalogId));
                reopenCatalog(player, view, catalog.pageIndex());
            }
            case "prev_page" -> reopenCatalog(player, view, catalog.pageIndex() - 1);
            case "next_page" -> reopenCatalog(player, view, catalog.pageIndex() + 1);
            default -> {
            }
        }
    }

    /**
     * On a category button, shift denies every block in the category, right click allows them, and
     * any other click applies the category as a catalog filter.
     */
    private void handleCatalogFilters(Player player, InventoryClickEvent event, BlockCatalogFiltersMenu menu) {
        if (!requirePolicy(player)) {
            return;
        }
        String action = AdminMenus.action(plugin, event.getCurrentItem());
        if ("back".equals(action)) {
            reopenCatalog(player, menu.view(), menu.catalogPage());
            return;
        }
        if ("close".equals(action)) {
            player.closeInventory();
            return;
        }
        if (action == null) {
            return;
        }
        CatalogView view = menu.view();
        switch (action) {
            case "set_category" -> {
                // The category comes from the clicked item's payload, so each category button
                // carries its own id.
                BlockCategory category = BlockCategory.fromId(
                        AdminMenus.payload(plugin, event.getCurrentItem()));
                if (event.isShiftClick()) {
                    // Shift on the "all" category is refused so that one click cannot deny every
                    // block. Right click on "all" is allowed.
                    if (category.isAll()) {
                        toast(player, "&cCannot deny every block at once from here.");
                    } else {
                        bulkDeny(player, category.matchingIds(plugin.getCompressionPolicy()));
                    }
                    // After a bulk change the filters screen is reopened with both its catalog
                    // page and its category page, so the player stays on the same category page.
                    BlockCatalogFiltersMenu.open(plugin, player, view, menu.catalogPage(), menu.categoryPage());
                    return;
                }
                if (event.getClick() == ClickType.RIGHT) {
                    if (category.isAll()) {
                        bulkAllow(player, BlockCategory.all().matchingIds(plugin.getCompressionPolicy()));
                    } else {
                        bulkAllow(player, category.matchingIds(plugin.getCompressionPolicy()));
                    }
                    BlockCatalogFiltersMenu.open(plugin, player, view, menu.catalogPage(), menu.categoryPage());
                    return;
                }
                reopenCatalog(player, view.withCategory(category), 0);
            }
            // Clearing only the category keeps the current catalog page, while clear_all resets to
            // page 0.
            case "clear_category" -> reopenCatalog(player, view.withCategory(BlockCategory.all()), menu.catalogPage());
            case "clear_all" -> reopenCatalog(player, view.cleared(), 0);
            case "open_bulk" -> BlockCatalogBulkMenu.open(plugin, player, view, menu.catalogPage());
            case "prev_category_page" -> BlockCatalogFiltersMenu.open(plugin, player, view,
                    menu.catalogPage(), menu.categoryPage() - 1);
            case "next_category_page" -> BlockCatalogFiltersMenu.open(plugin, player, view,
                    menu.catalogPage(), menu.categoryPage() + 1);
            default -> {
            }
        }
    }

    /**
     * Mirrors the category filters. Shift on a preset denies its blocks, right click allows them,
     * and any other click selects it as the catalog filter.
     */
    private void handleCatalogPresets(Player player, InventoryClickEvent event, BlockPresetMenu menu) {
        if (!requirePolicy(player)) {
            return;
        }
        String action = AdminMenus.action(plugin, event.getCurrentItem());
        if ("back".equals(action)) {
            reopenCatalog(player, menu.view(), menu.catalogPage());
            return;
        }
        if ("close".equals(action)) {
            player.closeInventory();
            return;
        }
        if (action == null) {
            return;
        }
        CatalogView view = menu.view();
        switch (action) {
            case "set_preset" -> {
                CompressionPreset preset = CompressionPreset.fromId(
                        AdminMenus.payload(plugin, event.getCurrentItem()));
                // The "none" preset has no blocks to act on, so clicking it only redraws the
                // preset screen.
                if (preset.isNone()) {
                    BlockPresetMenu.open(plugin, player, view, menu.catalogPage(), menu.presetPage());
                    return;
                }
                if (event.isShiftClick()) {
                    bulkDeny(player, preset.matchingIds(plugin.getCompressionPolicy()));
                    BlockPresetMenu.open(plugin, player, view, menu.catalogPage(), menu.presetPage());
                    return;
                }
                if (event.getClick() == ClickType.RIGHT) {
                    bulkAllow(player, preset.matchingIds(plugin.getCompressionPolicy()));
                    BlockPresetMenu.open(plugin, player, view, menu.catalogPage(), menu.presetPage());
                    return;
                }
                // Selecting a preset narrows the catalog, so the result opens at page 0.
                reopenCatalog(player, view.withPreset(preset), 0);
            }
            case "clear_preset" -> reopenCatalog(player, view.withPreset(CompressionPreset.none()), menu.catalogPage());
            case "clear_all" -> reopenCatalog(player, view.cleared(), 0);
            case "open_bulk" -> BlockCatalogBulkMenu.open(plugin, player, view, menu.catalogPage());
            case "prev_preset_page" -> BlockPresetMenu.open(plugin, player, view,
                    menu.catalogPage(), menu.presetPage() - 1);
            case "next_preset_page" -> BlockPresetMenu.open(plugin, player, view,
                    menu.catalogPage(), menu.presetPage() + 1);
            default -> {
            }
        }
    }

    /**
     * Search actions either start the anvil prompt, which is told to return to this screen, or
     * change the view's search text and go back to the catalog.
     */
    private void handleCatalogSearch(Player player, InventoryClickEvent event, BlockCatalogSearchMenu menu) {
        if (!requirePolicy(player)) {
            return;
        }
        String action = AdminMenus.action(plugin, event.getCurrentItem());
        if ("back".equals(action)) {
            reopenCatalog(player, menu.view(), menu.catalogPage());
            return;
        }
        if ("close".equals(action)) {
            player.closeInventory();
            return;
        }
        if (action == null) {
            return;
        }
        CatalogView view = menu.view();
        switch (action) {
            case "begin_anvil_search" -> {
                plugin.getCatalogAnvilSearchListener()
                        .open(player, view, menu.catalogPage(), CatalogAnvilSearchListener.ReturnTarget.SEARCH_MENU);
            }
            case "search_held" -> applySearchHeld(player, view, menu.catalogPage());
            // An empty search string is how the search filter is cleared. The catalog page is
            // kept.
            case "clear_search" -> reopenCatalog(player, view.withSearch(""), menu.catalogPage());
            default -> {
            }
        }
    }

    /**
     * Bulk actions act on menu.matchingIds(), the ids that matched the view when this screen was
     * built. Whole-list actions return to catalog page 0.
     */
    private void handleCatalogBulk(Player player, InventoryClickEvent event, BlockCatalogBulkMenu menu) {
        if (!requirePolicy(player)) {
            return;
        }
        String action = AdminMenus.action(plugin, event.getCurrentItem());
        if ("back".equals(action)) {
            reopenCatalog(player, menu.view(), menu.catalogPage());
            return;
        }
        if ("close".equals(action)) {
            player.closeInventory();
            return;
        }
        if (action == null) {
            return;
        }
        switch (action) {
            case "allow_all_matching" -> {
                bulkAllow(player, menu.matchingIds());
                reopenCatalog(player, menu.view(), 0);
            }
            case "deny_all_matching" -> {
                bulkDeny(player, menu.matchingIds());
                reopenCatalog(player, menu.view(), 0);
            }
            case "allow_page" -> {
                // Slice of the matching ids shown on the current catalog page. With a page size of
                // 36, page 2 of 100 ids gives start 72 and end 100. A page past the end gives
                // start >= end, and then no change is made and no message is shown.
                int start = menu.catalogPage() * AdminMenus.pageContentSize();
                int end = Math.min(start + AdminMenus.pageContentSize(), menu.matchingIds().size());
                if (start < end) {
                    bulkAllow(player, menu.matchingIds().subList(start, end));
                }
                reopenCatalog(player, menu.view(), menu.catalogPage());
            }
            // Same page slice as allow_page, denied instead of allowed. A page past the end
            // changes nothing.
            case "deny_page" -> {
                int start = menu.catalogPage() * AdminMenus.pageContentSize();
                int end = Math.min(start + AdminMenus.pageContentSize(), menu.matchingIds().size());
                if (start < end) {
                    bulkDeny(player, menu.matchingIds().subList(start, end));
                }
                reopenCatalog(player, menu.view(), menu.catalogPage());
            }
            default -> {
            }
        }
    }

    /**
     * Swaps the argument order: BlockCatalogMenu.open takes the page before the view, and this
     * helper takes the view first.
     */
    private void reopenCatalog(Player player, CatalogView view, int page) {
        BlockCatalogMenu.open(plugin, player, page, view);
    }

    /**
     * Filters the catalog to the held item. The match count is only used for the message, for
     * example "1 match" but "0 matches" or "3 matches", and the filtered view opens at page 0.
     */
    private void applySearchHeld(Player player, CatalogView view, int catalogPage) {
        ItemStack held = player.getInventory().getItemInMainHand();
        String catalogId = registerHeldEntry(player, held);
        if (catalogId == null) {
            return;
        }
        CatalogView next = view.withHeldBlock(catalogId);
        int matches = next.resolve(plugin.getCompressionPolicy()).size();
        toast(player, "&aFiltered to held item &f" + plugin.getCatalogRegistry().displayLabel(catalogId)
                + " &7(" + matches + " match" + (matches == 1 ? "" : "es") + ")");
        reopenCatalog(player, next, 0);
    }

    /**
     * Returns the catalog id of the held item, registering it if needed. It returns null after
     * messaging the player when the hand is empty or air, or when the registry returns no id.
     * Callers simply stop on null.
     */
    private String registerHeldEntry(Player player, ItemStack held) {
        if (held == null || held.getType().isAir()) {
            toast(player, "&cHold an item in your main hand.");
            return null;
        }
        String catalogId = plugin.getCatalogRegistry().register(held, plugin.getCompressedItems());
        if (catalogId == null) {
            toast(player, "&cCould not register that item.");
            return null;
        }
        return catalogId;
    }

    /**
     * An empty list sends a message and skips the store. Otherwise all ids are applied inside one
     * mutate call. The count in the toast is the list size, so ids that were already allowed are
     * counted too.
     */
    private void bulkAllow(Player player, List<String> blockIds) {
        if (blockIds.isEmpty()) {
            toast(player, "&cNo blocks matched the current filters.");
            return;
        }
        plugin.getCompressionPolicy().store().mutate(m -> {
            for (String id : blockIds) {
                m.allowGlobal(id);
            }
        });
        toast(player, "&aAllowed &f" + blockIds.size() + " &ablocks.");
    }

    /**
     * Same shape as bulkAllow, using denyGlobal. An empty list makes no store call.
     */
    private void bulkDeny(Player player, List<String> blockIds) {
        if (blockIds.isEmpty()) {
            toast(player, "&cNo blocks matched the current filters.");
            return;
        }
        plugin.getCompressionPolicy().store().mutate(m -> {
            for (String id : blockIds) {
                m.denyGlobal(id);
            }
        });
        toast(player, "&cDenied &f" + blockIds.size() + " &cblocks.");
    }

    /**
     * Edits the per-block policy of detail.blockId(). Every editing action reopens the detail
     * screen with the catalog view and page it came from.
     */
    private void handleBlockDetail(Player player, InventoryClickEvent event, BlockDetailMenu detail) {
        if (!requirePolicy(player)) {
            return;
        }
        String blockId = detail.blockId();
        String action = AdminMenus.action(plugin, event.getCurrentItem());
        if ("back".equals(action)) {
            BlockCatalogMenu.open(plugin, player, detail.catalogPage(), detail.catalogView());
            return;
        }
        if ("close".equals(action)) {
            player.closeInventory();
            return;
        }
        String clickedEntry = BlockCatalogMenu.blockIdOf(plugin, event.getCurrentItem());
        // Clicking the block's own entry item, which carries no action tag, toggles the block's
        // listing in the same way as the toggle_listed button.
        if (clickedEntry != null && clickedEntry.equals(blockId) && action == null) {
            toggleListed(player, blockId);
            BlockDetailMenu.open(plugin, player, blockId, detail.catalogView(), detail.catalogPage());
            return;
        }
        if (action == null) {
            return;
        }

        CompressionPolicyService policy = plugin.getCompressionPolicy();
        switch (action) {
            case "toggle_listed" -> {
                toggleListed(player, blockId);
                BlockDetailMenu.open(plugin, player, blockId, detail.catalogView(), detail.catalogPage());
            }
            case "cycle_enabled" -> {
                // Cycles default (null) -> enabled -> disabled -> default
                policy.store().mutate(m -> {
                    BlockPolicy bp = m.blockPolicy(blockId);
                    Boolean enabled = bp.enabled();
                    if (enabled == null) {
                        bp.setEnabled(true);
                    } else if (enabled) {
                        bp.setEnabled(false);
                    } else {
                        bp.setEnabled(null);
                    }
                });
                BlockDetailMenu.open(plugin, player, blockId, detail.catalogView(), detail.catalogPage());
            }
            // Shift clears the block's override to null, even though tierDelta gives -1 for shift
            // clicks, because that branch returns first. Otherwise the current value is the
            // override, or the global max when none is set. For example, with global 32 and no
            // override, a right click stores clampToGlobalMax(31).
            case "max_tier" -> {
                int delta = tierDelta(event);
                policy.store().mutate(m -> {
                    BlockPolicy bp = m.blockPolicy(blockId);
                    if (event.isShiftClick()) {
                        bp.setMaxTier(null);
                        return;
                    }
                    // The global max is read from the document inside the mutate lambda, so it
                    // comes from the same policy the lambda is editing.
                    int global = policy.document().globalMaxTier();
                    int current = bp.maxTier() != null ? bp.maxTier() : global;
                    if (delta != 0) {
                        bp.setMaxTier(clampToGlobalMax(current + delta));
                    }
                });
                BlockDetailMenu.open(plugin, player, blockId, detail.catalogView(), detail.catalogPage());
            }
            // Shift resets the permission to null. Any other click moves to the next entry of
            // BLOCK_PERM_PRESETS. An empty next value is stored as null and shown as the block's
            // default key.
            case "cycle_perm" -> {
                if (event.isShiftClick()) {
                    policy.store().mutate(m -> m.blockPolicy(blockId).setPermission(null));
                    toast(player, "&aBlock permission reset to default");
                } else {
                    String current = policy.document().blockPolicy(blockId).permission();
                    String next = cycleBlockPerm(current, blockId);
                    policy.store().mutate(m -> m.blockPolicy(blockId)
                            .setPermission(next.isEmpty() ? null : next));
                    toast(player, "&aPermission → &f"
                            + (next.isEmpty() ? PermKeys.block(blockId) : next));
                }
                BlockDetailMenu.open(plugin, player, blockId, detail.catalogView(), detail.catalogPage());
            }
            case "add_gate" -> GateCreateMenu.open(plugin, player, blockId,
                    detail.catalogView(), detail.catalogPage());
            case "clear_gates" -> {
                policy.store().mutate(m -> m.blockPolicy(blockId).clearGates());
                toast(player, "&aCleared gates for &f" + blockId);
                BlockDetailMenu.open(plugin, player, blockId, detail.catalogView(), detail.catalogPage());
            }
            // The remove button's payload holds a '|' followed by the gate index. Only the part
            // after the first '|' is read, as the index. For example, a payload ending in "|0"
            // removes the first gate and the toast says "Removed gate 1".
            case "remove_gate" -> {
                String payload = AdminMenus.payload(plugin, event.getCurrentItem());
                // A payload that is missing or has no '|' only redraws the screen and changes
                // nothing.
                if (payload == null || !payload.contains("|")) {
                    BlockDetailMenu.open(plugin, player, blockId, detail.catalogView(), detail.catalogPage());
                    return;
                }
                String[] parts = payload.split("\\|", 2);
                int index = Integer.parseInt(parts[1]);
                policy.store().mutate(m -> m.blockPolicy(blockId).removeGateAt(index));
                toast(player, "&aRemoved gate " + (index + 1));
                BlockDetailMenu.open(plugin, player, blockId, detail.catalogView(), detail.catalogPage());
            }
            default -> {
            }
        }
    }

    /**
     * Edits a GateDraft held by the gate menu. Nothing reaches the policy store until
     * confirm_gate, and the back button drops the draft unsaved.
     */
    private void handleGateCreate(Player player, InventoryClickEvent event, GateCreateMenu gateMenu) {
        if (!requirePolicy(player)) {
            return;
        }
        String action = AdminMenus.action(plugin, event.getCurrentItem());
        if ("back".equals(action)) {
            BlockDetailMenu.open(plugin, player, gateMenu.blockId(), gateMenu.catalogView(), gateMenu.catalogPage());
            return;
        }
        if ("close".equals(action)) {
            player.closeInventory();
            return;
        }
        if (action == null) {
            return;
        }

        // The draft is changed in place. reopenGateCreate builds the new screen around the same
        // draft object, so edits build up across reopens.
        GateCreateMenu.GateDraft draft = gateMenu.draft();
        String blockId = gateMenu.blockId();
        switch (action) {
            case "cycle_gate_type" -> {
                draft.cycleType();
                reopenGateCreate(player, gateMenu);
            }
            case "cycle_action" -> {
                draft.cycleAction();
                reopenGateCreate(player, gateMenu);
            }
            case "cycle_permission" -> {
                draft.cyclePermission();
                reopenGateCreate(player, gateMenu);
            }
            case "cycle_skill" -> {
                draft.cycleSkill();
                reopenGateCreate(player, gateMenu);
            }
            case "min_tier" -> {
                int delta = tierDelta(event);
                if (delta != 0) {
                    // Raising the minimum above the maximum pushes the maximum up with it. For
                    // example, min 3 and max 3 with a left click give min 4 and max 4.
                    draft.minTier = clampToGlobalMax(draft.minTier + delta);
                    draft.maxTier = Math.max(draft.minTier, draft.maxTier);
                }
                reopenGateCreate(player, gateMenu);
            }
            case "max_tier" -> {
                int delta = tierDelta(event);
                if (delta != 0) {
                    // The maximum cannot drop below the minimum. For example, min 4 and max 4 with
                    // a right click give max(4, 3) = 4, so nothing changes.
                    draft.maxTier = clampToGlobalMax(Math.max(draft.minTier, draft.maxTier + delta));
                }
                reopenGateCreate(player, gateMenu);
            }
            case "skill_level" -> {
                int delta = tierDelta(event);
                if (delta != 0) {
                    // The skill level has a floor of 1 and no upper bound here. For example, level
                    // 1 with a right click stays at 1.
                    draft.minSkillLevel = Math.max(1, draft.minSkillLevel + delta);
                }
                reopenGateCreate(player, gateMenu);
            }
            // Turns the draft into a PolicyGate, appends it to the block's gates and returns to
            // the detail screen.
            case "confirm_gate" -> {
                PolicyGate gate = draft.toGate();
                plugin.getCompressionPolicy().store().mutate(m -> m.blockPolicy(blockId).addGate(gate));
                toast(player, "&aGate added to &f" + blockId);
                BlockDetailMenu.open(plugin, player, blockId, gateMenu.catalogView(), gateMenu.catalogPage());
            }
            default -> {
            }
        }
    }

    /**
     * Builds a new GateCreateMenu directly rather than going through a static open, so that the
     * existing draft object is handed over to the new screen.
     */
    private void reopenGateCreate(Player player, GateCreateMenu gateMenu) {
        player.openInventory(new GateCreateMenu(
                plugin,
                gateMenu.blockId(),
                gateMenu.catalogView(),
                gateMenu.catalogPage(),
                gateMenu.draft()).getInventory());
    }

    /**
     * Entry clicks act on the listed id and all reopen the same list page. Shift-left opens the
     * block's detail screen with default view and page, and shift-right removes the entry. A plain
     * left click moves it to the opposite list, and other click types change nothing.
     */
    private void handleAllowDenyList(Player player, InventoryClickEvent event, AllowDenyListMenu listMenu) {
        if (!requirePolicy(player)) {
            return;
        }
        String entryId = listMenu.entryIdAt(event.getRawSlot());
        if (entryId == null) {
            entryId = AllowDenyListMenu.entryId(plugin, event.getCurrentItem());
        }
        if (entryId != null) {
            // entryId is reassigned above, so it is not effectively final. This copy exists so
            // that the mutate lambdas can capture it.
            String catalogEntryId = entryId;
            // Every shift click except SHIFT_RIGHT opens the detail screen, which leaves
            // SHIFT_RIGHT free for removing the entry below.
            if (event.isShiftClick() && event.getClick() != ClickType.SHIFT_RIGHT) {
                BlockDetailMenu.open(plugin, player, catalogEntryId, CatalogView.defaults(), 0);
                return;
            }
            String label = plugin.getCatalogRegistry().displayLabel(catalogEntryId);
            CompressionPolicyService policy = plugin.getCompressionPolicy();
            if (listMenu.listType() == AllowDenyListMenu.ListType.ALLOW) {
                if (event.getClick() == ClickType.SHIFT_RIGHT) {
                    policy.store().mutate(m -> m.removeGlobalAllow(catalogEntryId));
                    toast(player, "&7Removed from allow list: &f" + label);
                } else if (event.getClick() == ClickType.LEFT) {
                    // The remove and the add are done in one mutate call so the entry moves
                    // between lists in one store change.
                    policy.store().mutate(m -> {
                        m.removeGlobalAllow(catalogEntryId);
                        m.denyGlobal(catalogEntryId);
                    });
                    toast(player, "&cMoved to deny list: &f" + label);
                }
            } else {
                if (event.getClick() == ClickType.SHIFT_RIGHT) {
                    policy.store().mutate(m -> m.removeGlobalDeny(catalogEntryId));
                    toast(player, "&7Removed from deny list: &f" + label);
                } else if (event.getClick() == ClickType.LEFT) {
                    policy.store().mutate(m -> {
                        m.removeGlobalDeny(catalogEntryId);
                        m.allowGlobal(catalogEntryId);
                    });
                    toast(player, "&aMoved to allow list: &f" + label);
                }
            }
            AllowDenyListMenu.open(plugin, player, listMenu.listType(), listMenu.pageIndex());
            return;
        }
        String action = AdminMenus.action(plugin, event.getCurrentItem());
        if ("back".equals(action)) {
            AdminHubMenu.open(plugin, player);
            return;
        }
        if ("close".equals(action)) {
            player.closeInventory();
            return;
        }
        if (action == null) {
            return;
        }
        switch (action) {
            // Adds the held item to whichever list this screen shows: the allow list or the deny
            // list.
            case "add_held" -> {
                ItemStack heldItem = player.getInventory().getItemInMainHand();
                String catalogId = registerHeldEntry(player, heldItem);
                if (catalogId == null) {
                    return;
                }
                if (listMenu.listType() == AllowDenyListMenu.ListType.ALLOW) {
                    plugin.getCompressionPolicy().store().mutate(m -> m.allowGlobal(catalogId));
                    toast(player, "&aAdded to allow list: &f" + plugin.getCatalogRegistry().displayLabel(catalogId));
                } else {
                    plugin.getCompressionPolicy().store().mutate(m -> m.denyGlobal(catalogId));
                    toast(player, "&cAdded to deny list: &f" + plugin.getCatalogRegistry().displayLabel(catalogId));
                }
                AllowDenyListMenu.open(plugin, player, listMenu.listType(), listMenu.pageIndex());
            }
            case "prev_page" -> AllowDenyListMenu.open(plugin, player, listMenu.listType(), listMenu.pageIndex() - 1);
            case "next_page" -> AllowDenyListMenu.open(plugin, player, listMenu.listType(), listMenu.pageIndex() + 1);
            default -> {
            }
        }
    }

    /**
     * The only screen handler that does not call requirePolicy, so the base "valtelio.admin" check
     * in onClick is all it needs. It offers only back and close.
     */
    private void handlePermissionsReference(Player player, InventoryClickEvent event) {
        String action = AdminMenus.action(plugin, event.getCurrentItem());
        if ("back".equals(action)) {
            AdminHubMenu.open(plugin, player);
        } else if ("close".equals(action)) {
            player.closeInventory();
        }
    }

    /**
     * Dragging items across slots fires InventoryDragEvent rather than a click event. Without this
     * handler, items could be spread into admin screens.
     */
    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        if (event.getInventory().getHolder() instanceof AdminMenus.AdminScreen) {
            event.setCancelled(true);
        }
    }

    /**
     * Returns false after messaging the player and closing the screen. Callers then stop at once
     * without reading the click.
     */
    private boolean requirePolicy(Player player) {
        if (!player.hasPermission("valtelio.admin.policy")) {
            Messages.send(player, plugin.getPluginConfig().noPermission());
            player.closeInventory();
            return false;
        }
        return true;
    }

    /**
     * A block that the policy reports as listed is denied, and any other block is allowed. Each
     * call therefore flips between the global allow and deny entries.
     */
    private void toggleListed(Player player, String blockId) {
        CompressionPolicyService policy = plugin.getCompressionPolicy();
        if (policy.isBlockListed(blockId)) {
            policy.store().mutate(m -> m.denyGlobal(blockId));
            toast(player, "&cDenied &f" + blockId);
        } else {
            policy.store().mutate(m -> m.allowGlobal(blockId));
            toast(player, "&aAllowed &f" + blockId);
        }
    }

    /**
     * Needs its own permission beyond admin policy access. Without it the player only gets the
     * message and the hub stays open.
     */
    private void reload(Player player) {
        if (!player.hasPermission("valtelio.admin.reload")) {
            Messages.send(player, plugin.getPluginConfig().noPermission());
            return;
        }
        plugin.reloadAll();
        toast(player, "&aReloaded plugin and policies.");
        AdminHubMenu.open(plugin, player);
    }

    /**
     * Resolves the held item's catalog id without registering it, unlike registerHeldEntry. It
     * returns null for an empty or air hand.
     */
    private String heldCatalogId(Player player) {
        ItemStack held = player.getInventory().getItemInMainHand();
        if (held == null || held.getType().isAir()) {
            return null;
        }
        return CatalogItemId.resolve(held, plugin.getCompressedItems());
    }

    /**
     * Step for per-block tiers, tier-permission tiers and gate values. Left click gives +1, and
     * right click or either shift click gives -1. Any other click type gives 0, which callers
     * treat as "no change".
     */
    private static int tierDelta(InventoryClickEvent event) {
        ClickType click = event.getClick();
        if (click == ClickType.LEFT) {
            return 1;
        }
        if (click == ClickType.RIGHT || click == ClickType.SHIFT_LEFT || click == ClickType.SHIFT_RIGHT) {
            return -1;
        }
        return 0;
    }

    /**
     * A click type with no step returns at once, so it makes no store write and sends no toast.
     */
    private void adjustGlobalMaxTier(Player player, InventoryClickEvent event) {
        int delta = tierAdjustment(event);
        if (delta == 0) {
            return;
        }
        CompressionPolicyService policy = plugin.getCompressionPolicy();
        // Adds the step to the stored global max and bounds it with clampConfigured. For example,
        // 32 with a shift-left click becomes clampConfigured(42).
        int next = clampConfiguredTier(policy.document().globalMaxTier() + delta);
        policy.store().mutate(m -> m.setGlobalMaxTier(next));
        toast(player, "&aMax compression tier → &f" + next);
    }

    private void resetGlobalMaxTier(Player player) {
        // Fixed reset value, matching the number shown in the toast below.
        plugin.getCompressionPolicy().store().mutate(m -> m.setGlobalMaxTier(32));
        toast(player, "&aMax compression tier reset to &f32");
    }

    /**
     * Global max steps are larger than tierDelta's steps. Left and right click move by 1, and
     * shift-left and shift-right move by 10.
     */
    private static int tierAdjustment(InventoryClickEvent event) {
        return switch (event.getClick()) {
            case LEFT -> 1;
            case RIGHT -> -1;
            case SHIFT_LEFT -> 10;
            case SHIFT_RIGHT -> -10;
            default -> 0;
        };
    }

    private int clampConfiguredTier(int tier) {
        return CompressionTierLimits.clampConfigured(tier);
    }

    /**
     * Bounds per-block, tier-permission and gate tiers by plugin.maxCompressionTier().
     */
    private int clampToGlobalMax(int tier) {
        return CompressionTierLimits.clampToMax(tier, plugin.maxCompressionTier());
    }

    // The block's default permission key counts as the first (empty) preset
    private static String cycleBlockPerm(String current, String blockId) {
        // A null permission is treated as the empty first preset. For example, null gives index 0
        // and the next value is index 1, "valtelio.rank.vip".
        String normalized = current == null ? "" : current;
        int index = -1;
        for (int i = 0; i < BLOCK_PERM_PRESETS.length; i++) {
            if (BLOCK_PERM_PRESETS[i].equals(normalized)) {
                index = i;
                break;
            }
        }
        // A custom permission that matches no preset and is not the default key keeps index -1.
        // (-1 + 1) % 6 = 0 then sends it back to the empty default.
        if (index < 0 && PermKeys.block(blockId).equals(normalized)) {
            index = 0;
        }
        // Wraps around. From "valtelio.bypass", index 5, (5 + 1) % 6 = 0 gives "" again.
        int next = (index + 1) % BLOCK_PERM_PRESETS.length;
        return BLOCK_PERM_PRESETS[next];
    }

    /**
     * Every toast goes through the configured prefix so that plugin messages share one look, and
     * colour codes in the message are left in place.
     */
    private void toast(Player player, String message) {
        Messages.send(player, plugin.getPluginConfig().prefix(message));
    }
}
