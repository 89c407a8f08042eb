/*
 * Shows one page of protected PDC tag entries in a 54-slot inventory whose holder is the menu
 * itself, so a listener can recognize it and read its page and keys. The constructor snapshots the
 * supplier's entries sorted by id, clamps the requested page, creates the titled inventory, and
 * then fills it. Entry buttons carry action "entry" with the tag id as payload. The header carries
 * "noop", while the navigation and add buttons come prebuilt from the caller. Each open call
 * builds a fresh instance, so the supplier is queried again.
 */
package com.valrerex.bukkit.gui.admin;

import com.valrerex.bukkit.item.ProtectedPdcTagEntry;

import java.util.Comparator;
import java.util.List;
import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;

/**
 * Paginated protected PDC tag entries for admin menus.
 */
public final class ProtectedPdcTagsMenu implements InventoryHolder {
    /**
     * Caller-built buttons placed as they are; their own action tags decide what a click on them
     * does.
     */
    public record MenuButtons(
            @NotNull ItemStack back,
            @NotNull ItemStack close,
            @NotNull ItemStack previousPage,
            @NotNull ItemStack nextPage,
            @NotNull ItemStack addHeld) {
    }

    private final ProtectedPdcTagsMenuLayout.Options layout;
    private final NamespacedKey actionKey;
    private final NamespacedKey payloadKey;
    private final MenuButtons buttons;
    private final List<ProtectedPdcTagEntry> entries;
    private final int pageIndex;
    private final Inventory inventory;

    private ProtectedPdcTagsMenu(
            @NotNull ProtectedPdcTagsMenuLayout.Options layout,
            @NotNull NamespacedKey actionKey,
            @NotNull NamespacedKey payloadKey,
            @NotNull Supplier<List<ProtectedPdcTagEntry>> entriesSupplier,
            @NotNull MenuButtons buttons,
            int pageIndex) {
        this.layout = layout;
        this.actionKey = actionKey;
        this.payloadKey = payloadKey;
        this.buttons = buttons;
        // Sorting by id keeps each entry on the same page across reopens. toList gives an
        // unmodifiable snapshot.
        this.entries = entriesSupplier.get().stream()
                .sorted(Comparator.comparing(ProtectedPdcTagEntry::id))
                .toList();
        // Ceiling division with a minimum of one page: with 36 slots, 37 entries give (37 + 35) /
        // 36 = 2 pages, and 0 entries give max(1, 0) = 1.
        int pages = Math.max(
                1,
                (entries.size() + ProtectedPdcTagsMenuLayout.pageContentSize() - 1)
                        / ProtectedPdcTagsMenuLayout.pageContentSize());
        // Clamps out-of-range requests: -3 becomes page 0, and 5 with 2 pages becomes page 1. The
        // title then shows the clamped page, as in "(2/2)".
        this.pageIndex = Math.max(0, Math.min(pageIndex, pages - 1));
        // The holder is this object, and the size 54 must cover the layout's highest slot, 53.
        this.inventory = Bukkit.createInventory(
                this,
                54,
                AdminMenuButtonFactory.title("&6Protected tags &8(" + (this.pageIndex + 1) + "/" + pages + ")"));
        // Runs last because it needs entries, pageIndex and the inventory already set.
        fill();
    }

    public static void open(
            @NotNull Player viewer,
            @NotNull ProtectedPdcTagsMenuLayout.Options layout,
            @NotNull NamespacedKey actionKey,
            @NotNull NamespacedKey payloadKey,
            @NotNull Supplier<List<ProtectedPdcTagEntry>> entriesSupplier,
            @NotNull MenuButtons buttons,
            int pageIndex) {
        viewer.openInventory(
                new ProtectedPdcTagsMenu(layout, actionKey, payloadKey, entriesSupplier, buttons, pageIndex)
                        .getInventory());
    }

    public int pageIndex() {
        return pageIndex;
    }

    public @NotNull NamespacedKey actionKey() {
        return actionKey;
    }

    public @NotNull NamespacedKey payloadKey() {
        return payloadKey;
    }

    private void fill() {
        // Page 1 starts at entry 36, and entries 36 to 71 map to slots 9 to 44. The loop stops at
        // the end of the list, leaving the remaining slots empty.
        int start = pageIndex * ProtectedPdcTagsMenuLayout.pageContentSize();
        for (int i = 0; i < ProtectedPdcTagsMenuLayout.PAGE_CONTENT.length; i++) {
            int index = start + i;
            if (index >= entries.size()) {
                break;
            }
            inventory.setItem(ProtectedPdcTagsMenuLayout.PAGE_CONTENT[i], entryItem(entries.get(index)));
        }
        // Counts enabled entries across all pages, not just the one shown.
        long enabled = entries.stream().filter(ProtectedPdcTagEntry::enabled).count();
        inventory.setItem(
                4,
                AdminMenuButtonFactory.button(
                        actionKey,
                        payloadKey,
                        Material.NAME_TAG,
                        ChatColor.GOLD + "Protected PDC tags",
                        ProtectedPdcTagsMenuLayout.headerLore(layout, entries.size(), enabled),
                        "noop",
                        null));
        inventory.setItem(6, buttons.addHeld());
        // The previous-page button appears only after the first page.
        if (pageIndex > 0) {
            inventory.setItem(ProtectedPdcTagsMenuLayout.SLOT_PREV_PAGE, buttons.previousPage());
        }
        // The next-page button appears only if entries remain past this page: with 36 entries page
        // 0 gives 0 + 36 < 36, so there is none, while 37 entries show it.
        if (start + ProtectedPdcTagsMenuLayout.pageContentSize() < entries.size()) {
            inventory.setItem(ProtectedPdcTagsMenuLayout.SLOT_NEXT_PAGE, buttons.nextPage());
        }
        inventory.setItem(ProtectedPdcTagsMenuLayout.SLOT_BACK, buttons.back());
        inventory.setItem(ProtectedPdcTagsMenuLayout.SLOT_CLOSE, buttons.close());
    }

    private @NotNull ItemStack entryItem(@NotNull ProtectedPdcTagEntry entry) {
        ItemStack stack = AdminMenuButtonFactory.button(
                actionKey,
                payloadKey,
                ProtectedPdcTagsMenuLayout.iconFor(entry.kind()),
                (entry.enabled() ? ChatColor.GREEN : ChatColor.RED) + entry.id(),
                List.of(),
                "entry",
                entry.id());
        // The lore is replaced after button() because entryLore already carries its own color
        // codes and is set without colorizing. The null check guards stacks without meta.
        ItemMeta meta = stack.getItemMeta();
        if (meta != null) {
            meta.setLore(ProtectedPdcTagsMenuLayout.entryLore(entry, layout));
            stack.setItemMeta(meta);
        }
        return stack;
    }

    @Override
    public @NotNull Inventory getInventory() {
        return inventory;
    }
}
