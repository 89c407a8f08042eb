/*
 * Shows the global allow or deny list from the compression policy as a paged 54-slot chest, one
 * block icon per content slot. open copies the chosen list and sorts it, and the constructor
 * clamps the page and fills the inventory once. The entries list then stays fixed for the life of
 * the menu. entryIdAt maps a clicked slot back to an entry with the same page arithmetic fill
 * used, so both rely on that sorted list and the clamped page index.
 */
package com.valtelio.plugin.admin;

import com.valtelio.plugin.ValtelioPlugin;
import com.valtelio.plugin.policy.CompressionPolicyService;
import com.valrerex.bukkit.gui.AdminMenuClickLore;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Paginated global allow or deny list.
 */
public final class AllowDenyListMenu implements AdminMenus.AdminScreen {
    /**
     * Picks which policy list is shown; label goes into the title and header button, and icon is
     * the header button's material.
     */
    public enum ListType {
        ALLOW("Allow list", Material.LIME_DYE),
        DENY("Deny list", Material.RED_DYE);

        private final String label;
        private final Material icon;

        ListType(String label, Material icon) {
            this.label = label;
            this.icon = icon;
        }
    }

    private final ValtelioPlugin plugin;
    private final Player viewer;
    private final ListType listType;
    private final List<String> entries;
    private final int pageIndex;
    private final Inventory inventory;

    private AllowDenyListMenu(ValtelioPlugin plugin, Player viewer, ListType listType,
            List<String> entries, int pageIndex) {
        this.plugin = plugin;
        this.viewer = viewer;
        this.listType = listType;
        this.entries = entries;
        // Ceiling division with at least one page: 37 entries give (37+35)/36 = 2 pages, and 0
        // entries give 1, so an empty list still renders page 1/1.
        int pages = Math.max(1, (entries.size() + AdminMenus.pageContentSize() - 1) / AdminMenus.pageContentSize());
        // Clamps the requested page into 0..pages-1, e.g. page 5 with 2 pages becomes 1 and -1
        // becomes 0; the title, fill and entryIdAt all use this clamped value.
        this.pageIndex = Math.max(0, Math.min(pageIndex, pages - 1));
        this.inventory = Bukkit.createInventory(this, 54,
                AdminMenus.title("&6" + listType.label + " &8(" + (this.pageIndex + 1) + "/" + pages + ")"));
        fill();
    }

    public static void open(ValtelioPlugin plugin, Player player, ListType listType, int page) {
        CompressionPolicyService policy = plugin.getCompressionPolicy();
        // The sort below acts on this copy, not on the policy document's list, and the menu keeps
        // its own order while open.
        List<String> entries = new ArrayList<>(listType == ListType.ALLOW
                ? policy.document().globalAllow()
                : policy.document().globalDeny());
        entries.sort(String::compareTo);
        player.openInventory(new AllowDenyListMenu(plugin, player, listType, entries, page).getInventory());
    }

    public ListType listType() {
        return listType;
    }

    public int pageIndex() {
        return pageIndex;
    }

    private void fill() {
        AdminMenus.paintBorder(inventory);
        // Page 1 starts at entry 36; the loop stops at the first index past the list, leaving the
        // remaining content slots empty.
        int start = pageIndex * AdminMenus.pageContentSize();
        for (int i = 0; i < AdminMenus.PAGE_CONTENT.length; i++) {
            int index = start + i;
            if (index >= entries.size()) {
                break;
            }
            inventory.setItem(AdminMenus.PAGE_CONTENT[i], entryItem(entries.get(index)));
        }

        List<String> headerLore = new ArrayList<>(AdminMenus.lore(
                "Entries: " + entries.size(),
                "Add held: toolbar button"));
        headerLore.addAll(AdminMenuClickLore.allowDenyHeaderClicks(
                listType == ListType.ALLOW
                        ? AdminMenuClickLore.AllowDenySide.ALLOW
                        : AdminMenuClickLore.AllowDenySide.DENY,
                AdminMenuClickLore.AllowDenyClickOptions.valtelio()));
        inventory.setItem(4, AdminMenus.button(plugin, listType.icon,
                ChatColor.GOLD + listType.label,
                headerLore,
                "noop", null));

        inventory.setItem(6, AdminMenus.playerHeadButton(plugin, viewer, ChatColor.AQUA + "Add held block",
                AdminMenus.lore("Adds held block to this list"), "add_held", null));
        if (pageIndex > 0) {
            inventory.setItem(AdminMenus.SLOT_PREV_PAGE, AdminMenus.previousPage(plugin, ChatColor.YELLOW + "Previous", List.of(), "prev_page"));
        }
        // Next appears only if entries remain after this page: with 72 entries, page 1 covers
        // 36-71 and 72 < 72 fails, so there is no next button.
        if (start + AdminMenus.pageContentSize() < entries.size()) {
            inventory.setItem(AdminMenus.SLOT_NEXT_PAGE, AdminMenus.nextPage(plugin, ChatColor.YELLOW + "Next", List.of(), "next_page"));
        }
        inventory.setItem(AdminMenus.SLOT_BACK, AdminMenus.back(plugin));
        inventory.setItem(AdminMenus.SLOT_CLOSE, AdminMenus.close(plugin));
    }

    private ItemStack entryItem(String blockId) {
        ItemStack stack = CatalogIcons.forEntry(plugin, plugin.getCompressionPolicy(), blockId);
        ItemMeta meta = stack.getItemMeta();
        // Without item meta the icon is returned with no click hints added.
        if (meta == null) {
            return stack;
        }
        List<String> lore = meta.hasLore() ? new ArrayList<>(meta.getLore()) : new ArrayList<>();
        lore.add("");
        lore.addAll(AdminMenuClickLore.allowDenyEntryClicks(
                listType == ListType.ALLOW
                        ? AdminMenuClickLore.AllowDenySide.ALLOW
                        : AdminMenuClickLore.AllowDenySide.DENY,
                AdminMenuClickLore.AllowDenyClickOptions.valtelio()));
        meta.setLore(lore);
        stack.setItemMeta(meta);
        return stack;
    }

    public String entryIdAt(int slot) {
        for (int i = 0; i < AdminMenus.PAGE_CONTENT.length; i++) {
            if (AdminMenus.PAGE_CONTENT[i] != slot) {
                continue;
            }
            // Slot 10 on page 1 is content position 1, so index is 36+1 = 37; a content slot past
            // the last entry gives null, as does any slot outside the content rows.
            int index = pageIndex * AdminMenus.pageContentSize() + i;
            if (index >= 0 && index < entries.size()) {
                return entries.get(index);
            }
            return null;
        }
        return null;
    }

    public static String entryId(ValtelioPlugin plugin, ItemStack item) {
        // Reads the id from the item itself through the catalog menu's lookup, unlike entryIdAt,
        // which relies on slot position and page.
        return BlockCatalogMenu.blockIdOf(plugin, item);
    }

    public Inventory getInventory() {
        return inventory;
    }
}
