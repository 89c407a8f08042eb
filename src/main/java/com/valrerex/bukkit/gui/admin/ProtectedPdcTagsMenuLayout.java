/*
 * Holds the fixed slot map and lore text for the protected-tags menu. Rows two to five of a
 * six-row inventory hold entries, and the bottom row holds navigation. Options selects between two
 * variants, one of which adds block-sell and worth-lore lines and passes the block-sell flag to
 * the click hints. headerLore and entryLore return unmodifiable lists.
 */
package com.valrerex.bukkit.gui.admin;

import com.valrerex.bukkit.gui.AdminMenuClickLore;
import com.valrerex.bukkit.item.ProtectedPdcTagEntry;
import com.valrerex.bukkit.item.ProtectedPdcTagKind;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.jetbrains.annotations.NotNull;

/** Slot + lore helpers for protected-tag admin menus. */
public final class ProtectedPdcTagsMenuLayout {
    /**
     * 36 slots from 9 to 44, leaving row 0 for the header (slots 4 and 6) and row 5 (45 to 53) for
     * navigation. The i-th entry of a page goes into PAGE_CONTENT[i].
     */
    public static final int[] PAGE_CONTENT = {
        9, 10, 11, 12, 13, 14, 15, 16, 17,
        18, 19, 20, 21, 22, 23, 24, 25, 26,
        27, 28, 29, 30, 31, 32, 33, 34, 35,
        36, 37, 38, 39, 40, 41, 42, 43, 44
    };

    /**
     * Bottom-row positions: previous at the far left, back and close near the center, next at the
     * far right.
     */
    public static final int SLOT_PREV_PAGE = 45;
    public static final int SLOT_BACK = 48;
    public static final int SLOT_CLOSE = 49;
    public static final int SLOT_NEXT_PAGE = 53;

    private ProtectedPdcTagsMenuLayout() {
    }

    /**
     * showBlockSellToggle controls both the block-sell lore line and the click hints, while
     * showWorthLoreLine only adds the worth line.
     */
    public record Options(@NotNull String subtitle, boolean showBlockSellToggle, boolean showWorthLoreLine) {
        public static @NotNull Options valtelio() {
            return new Options("Offerings, InfiniteFishing, other plugins", false, false);
        }

        public static @NotNull Options shireSell() {
            return new Options("Sell-exemption fingerprints", true, true);
        }
    }

    /**
     * Derived from the array, so adding or removing slots changes the page math in
     * ProtectedPdcTagsMenu too.
     */
    public static int pageContentSize() {
        return PAGE_CONTENT.length;
    }

    public static @NotNull Material iconFor(@NotNull ProtectedPdcTagKind kind) {
        // A switch expression over the enum must cover every constant, so a new kind without a
        // case here fails to compile.
        return switch (kind) {
            case PDC_TAG -> Material.NAME_TAG;
            case PROTECTED_NAMESPACE -> Material.ENDER_CHEST;
            case CUSTOM_DATA_ROOT -> Material.WRITABLE_BOOK;
            case ITEM_MODEL_NAMESPACE -> Material.PAINTING;
            case LORE_BRAND -> Material.WRITTEN_BOOK;
        };
    }

    public static @NotNull List<String> headerLore(
            @NotNull Options options,
            int entryCount,
            long enabledCount) {
        List<String> lore = new ArrayList<>();
        lore.add(options.subtitle());
        lore.add("Entries: " + entryCount + " (" + enabledCount + " enabled)");
        lore.addAll(AdminMenuClickLore.protectedTagHeaderClicks(options.showBlockSellToggle()));
        // List.copyOf makes the result unmodifiable and throws if any line, such as the subtitle,
        // is null.
        return List.copyOf(lore);
    }

    public static @NotNull List<String> entryLore(
            @NotNull ProtectedPdcTagEntry entry,
            @NotNull Options options) {
        List<String> lore = new ArrayList<>();
        lore.add(
                ChatColor.GRAY + "Kind: " + ChatColor.WHITE + kindLabel(entry.kind()));
        lore.add(ChatColor.GRAY + "Value: " + ChatColor.WHITE + entry.value());
        lore.add(
                ChatColor.GRAY + "Enabled: "
                        + (entry.enabled() ? ChatColor.GREEN + "yes" : ChatColor.RED + "no"));
        if (options.showBlockSellToggle()) {
            lore.add(
                    ChatColor.GRAY + "Block sell: "
                            + (entry.blockSell()
                                    ? ChatColor.GREEN + "yes"
                                    : ChatColor.YELLOW + "no"));
        }
        if (options.showWorthLoreLine()) {
            lore.add(
                    ChatColor.GRAY + "Worth lore: "
                            + ChatColor.WHITE
                            + entry.worthLore().name().toLowerCase(Locale.ROOT).replace('_', '-'));
        }
        // Blank line separating the entry facts from the click hints.
        lore.add("");
        lore.addAll(AdminMenuClickLore.protectedTagEntryClicks(options.showBlockSellToggle()));
        return List.copyOf(lore);
    }

    public static @NotNull String kindLabel(@NotNull ProtectedPdcTagKind kind) {
        // Lowercases with underscores turned to spaces, so PROTECTED_NAMESPACE becomes "protected
        // namespace".
        return kind.name().toLowerCase(Locale.ROOT).replace('_', ' ');
    }
}
