/*
 * Turns a compression level and the configured top tier into display text for compressed packages:
 * legacy color-code strings for names and lore, and an Adventure Component for the Paper custom
 * name. Every tier-dependent choice (symbol, color, contrast color, flavor line) checks the same
 * breakpoints 3, 6, 10, 15, 20, 25 and 30, each scaled to maxTier by CompressionTierLimits, so the
 * bands stay aligned with one another. removePackageLines recognizes the lines that build produces
 * by their color-stripped text, so any wording change in build or flavorText must be mirrored
 * there. Block counts come from CompressedItemService.equivalentBlocks and are shortened with K,
 * M, B or T suffixes.
 */
package com.valtelio.plugin.craft;

import com.valrerex.bukkit.item.ItemStampLore;

import io.papermc.paper.datacomponent.DataComponentTypes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.ChatColor;
import org.bukkit.inventory.ItemStack;

/** Builds lore and renders tier names for compressed packages. */
final class CompressedItemLore {
    private CompressedItemLore() {
    }

    /**
     * Produces the legacy name: tier color and symbol, the bold label, then the Roman level in the
     * contrast color. BOLD is written again after the contrast color because a legacy color code
     * resets formatting.
     */
    static String displayName(String baseLabel, int level, int maxTier) {
        String tierColor = tierColor(level, maxTier);
        String contrast = contrastColor(level, maxTier);
        return tierColor + tierSymbol(level, maxTier) + " "
                + ChatColor.BOLD + baseLabel + " "
                + contrast + ChatColor.BOLD + RomanNumerals.toRoman(level);
    }

    /**
     * Turns a block id into its label first, e.g. "minecraft:oak_log" becomes "Oak Log", and then
     * applies the tiered name.
     */
    static String displayNameForBlock(String blockId, int level, int maxTier) {
        return displayName(CompressedItemService.displayName(blockId), level, maxTier);
    }

    /**
     * Line order is bar, blank, tier, contents, blank, flavor, blank, two hints. For example,
     * level 2 gives "Contains: 81 blocks" and the Roman numeral II.
     */
    static List<String> build(int level, int maxTier) {
        String tierColor = tierColor(level, maxTier);
        String blockCount = formatBlockCount(level);
        String roman = RomanNumerals.toRoman(level);

        List<String> lore = new ArrayList<>();
        lore.add(tierBar(level, maxTier));
        lore.add("");
        lore.add(ChatColor.GRAY + "⬥ Tier: " + tierColor + ChatColor.BOLD + roman);
        lore.add(ChatColor.GRAY + "⬥ Contains: " + ChatColor.WHITE + blockCount + " blocks");
        lore.add("");
        lore.add(flavorText(level, maxTier));
        lore.add("");
        lore.add(ChatColor.DARK_GRAY + "▸ " + ChatColor.GREEN + "3×3 craft to compress more");
        lore.add(ChatColor.DARK_GRAY + "▸ " + ChatColor.AQUA + "Craft alone to decompress");
        return lore;
    }

    /** Paper: custom name + stamp lore. */
    static void applyPackageOverlay(ItemStack stack, Component baseName, int level, int maxTier) {
        // The custom name and the lore are written as separate item data, so either can be
        // replaced without touching the other.
        stack.setData(DataComponentTypes.CUSTOM_NAME, tieredNameComponent(baseName, level, maxTier));
        ItemStampLore.writeLines(stack, build(level, maxTier));
    }

    static Component tieredNameComponent(Component baseName, int level, int maxTier) {
        // A null or empty base name falls back to "Item", so the name never shrinks to just the
        // symbol and the numeral.
        Component name = baseName == null || Component.empty().equals(baseName)
                ? Component.text("Item")
                : baseName;
        // Italic is switched off because custom item names render in italics by default. Bold is
        // switched on to match the legacy displayName.
        return Component.text(tierSymbol(level, maxTier) + " ", TextColor.fromHexString(tierHex(level, maxTier)))
                .append(name.decoration(TextDecoration.ITALIC, false).decoration(TextDecoration.BOLD, true))
                .append(Component.space())
                .append(Component.text(RomanNumerals.toRoman(level),
                        TextColor.fromHexString(contrastHex(level, maxTier)), TextDecoration.BOLD));
    }

    /**
     * Colors are stripped before matching, so this finds lines built here whatever their color.
     * Bar lines are matched by their first glyph; the tier, contents, flavor and hint lines are
     * matched by their fixed text.
     */
    private static void removePackageLines(List<String> lore) {
        Iterator<String> it = lore.iterator();
        while (it.hasNext()) {
            String line = ChatColor.stripColor(it.next());
            // A null lore entry is skipped rather than removed.
            if (line == null) {
                continue;
            }
            if (line.startsWith("▓") || line.startsWith("░")) {
                it.remove();
                continue;
            }
            if (line.startsWith("⬥ Tier:") || line.startsWith("⬥ Contains:")
                    || line.contains("Lightly compressed") || line.contains("Notably dense")
                    || line.contains("Remarkably compact") || line.contains("Extraordinarily dense")
                    || line.contains("Impossibly compressed") || line.contains("Reality-bending density")
                    || line.contains("Cosmic singularity") || line.contains("OMEGA COMPRESSION")
                    || line.startsWith("▸ 3×3 craft") || line.startsWith("▸ Craft alone")) {
                it.remove();
            }
        }
        // Only trailing blank lines are trimmed. Blank separators left between other lines stay.
        while (!lore.isEmpty() && lore.getLast().isBlank()) {
            lore.removeLast();
        }
    }

    /**
     * Filled and empty segments always add up to PROGRESS_BAR_SEGMENTS. The filled part uses the
     * tier color, and the empty part uses a fixed hex color that does not depend on the tier.
     */
    private static String tierBar(int level, int maxTier) {
        int filledSegments = CompressionTierLimits.progressFilledSegments(level, maxTier);
        int emptySegments = CompressionTierLimits.PROGRESS_BAR_SEGMENTS - filledSegments;
        String filledColor = tierColor(level, maxTier);
        String emptyColor = net.md_5.bungee.api.ChatColor.of("#3A3A4A").toString();
        return filledColor + "▓".repeat(filledSegments) + emptyColor + "░".repeat(emptySegments);
    }

    /**
     * Each test uses <=, so a level exactly on a scaled breakpoint belongs to the lower band.
     * Anything above the scaled 30 gets the last symbol.
     */
    private static String tierSymbol(int level, int maxTier) {
        if (level <= CompressionTierLimits.scaledBreakpoint(3, maxTier)) return "◇";
        if (level <= CompressionTierLimits.scaledBreakpoint(6, maxTier)) return "◆";
        if (level <= CompressionTierLimits.scaledBreakpoint(10, maxTier)) return "★";
        if (level <= CompressionTierLimits.scaledBreakpoint(15, maxTier)) return "✦";
        if (level <= CompressionTierLimits.scaledBreakpoint(20, maxTier)) return "✧";
        if (level <= CompressionTierLimits.scaledBreakpoint(25, maxTier)) return "❖";
        if (level <= CompressionTierLimits.scaledBreakpoint(30, maxTier)) return "✴";
        return "☆";
    }

    private static String tierColor(int level, int maxTier) {
        return net.md_5.bungee.api.ChatColor.of(tierHex(level, maxTier)).toString();
    }

    /**
     * Uses the same bands as tierSymbol. The hex string feeds both the legacy tierColor and
     * Adventure's TextColor.fromHexString.
     */
    private static String tierHex(int level, int maxTier) {
        if (level <= CompressionTierLimits.scaledBreakpoint(3, maxTier)) return "#55FFFF";
        if (level <= CompressionTierLimits.scaledBreakpoint(6, maxTier)) return "#55FF55";
        if (level <= CompressionTierLimits.scaledBreakpoint(10, maxTier)) return "#FFFF55";
        if (level <= CompressionTierLimits.scaledBreakpoint(15, maxTier)) return "#FFAA00";
        if (level <= CompressionTierLimits.scaledBreakpoint(20, maxTier)) return "#FF5555";
        if (level <= CompressionTierLimits.scaledBreakpoint(25, maxTier)) return "#FF55FF";
        if (level <= CompressionTierLimits.scaledBreakpoint(30, maxTier)) return "#AA00AA";
        return "#FFD700";
    }

    private static String contrastColor(int level, int maxTier) {
        return net.md_5.bungee.api.ChatColor.of(contrastHex(level, maxTier)).toString();
    }

    /**
     * Uses coarser bands than tierHex, with only the scaled 10, 20 and 30 breakpoints, so several
     * tiers share one contrast color.
     */
    private static String contrastHex(int level, int maxTier) {
        if (level <= CompressionTierLimits.scaledBreakpoint(10, maxTier)) return "#1A1A1A";
        if (level <= CompressionTierLimits.scaledBreakpoint(20, maxTier)) return "#FFFFFF";
        if (level <= CompressionTierLimits.scaledBreakpoint(30, maxTier)) return "#FFFF55";
        return "#000000";
    }

    /**
     * Each text here must also appear in removePackageLines, or stale flavor lines would survive
     * removal.
     */
    private static String flavorText(int level, int maxTier) {
        String text;
        ChatColor color;
        if (level <= CompressionTierLimits.scaledBreakpoint(3, maxTier)) {
            text = "Lightly compressed";
            color = ChatColor.GRAY;
        } else if (level <= CompressionTierLimits.scaledBreakpoint(6, maxTier)) {
            text = "Notably dense";
            color = ChatColor.GREEN;
        } else if (level <= CompressionTierLimits.scaledBreakpoint(10, maxTier)) {
            text = "Remarkably compact";
            color = ChatColor.YELLOW;
        } else if (level <= CompressionTierLimits.scaledBreakpoint(15, maxTier)) {
            text = "Extraordinarily dense";
            color = ChatColor.GOLD;
        } else if (level <= CompressionTierLimits.scaledBreakpoint(20, maxTier)) {
            text = "Impossibly compressed";
            color = ChatColor.RED;
        } else if (level <= CompressionTierLimits.scaledBreakpoint(25, maxTier)) {
            text = "Reality-bending density";
            color = ChatColor.LIGHT_PURPLE;
        } else if (level <= CompressionTierLimits.scaledBreakpoint(30, maxTier)) {
            text = "Cosmic singularity";
            color = ChatColor.DARK_PURPLE;
        } else {
            text = "☆ OMEGA COMPRESSION ☆";
            color = ChatColor.GOLD;
        }
        // String.valueOf turns the expression into string concatenation, because "+" is not
        // defined between two ChatColor values.
        return color + String.valueOf(ChatColor.ITALIC) + text;
    }

    /**
     * Counts below 1000 are shown exactly, e.g. level 3 gives 729. Larger counts are scaled: level
     * 4 gives 6561 → "6.56K", level 7 gives 4,782,969 → "4.78M", and level 15 gives about
     * 2.06×10^14 → "206T". From 10^15 up, including the Long.MAX_VALUE overflow cap, the text is
     * "∞ (Astronomical)".
     */
    static String formatBlockCount(int level) {
        long count = CompressedItemService.equivalentBlocks(level);
        if (count < 1_000L) {
            return String.format(Locale.ROOT, "%,d", count);
        }
        if (count < 1_000_000L) {
            return formatScaled(count, 1_000L, "K");
        }
        if (count < 1_000_000_000L) {
            return formatScaled(count, 1_000_000L, "M");
        }
        if (count < 1_000_000_000_000L) {
            return formatScaled(count, 1_000_000_000L, "B");
        }
        if (count < 1_000_000_000_000_000L) {
            return formatScaled(count, 1_000_000_000_000L, "T");
        }
        return "∞ (Astronomical)";
    }

    /**
     * Decimals shrink as the value grows to keep about three significant digits: 59.049 gives
     * "59.0", 4.782969 gives "4.78", 205.89 gives "206". Locale.ROOT keeps the decimal point a
     * dot.
     */
    private static String formatScaled(long count, long unit, String suffix) {
        double value = count / (double) unit;
        if (value >= 100) {
            return String.format(Locale.ROOT, "%.0f%s", value, suffix);
        }
        if (value >= 10) {
            return String.format(Locale.ROOT, "%.1f%s", value, suffix);
        }
        return String.format(Locale.ROOT, "%.2f%s", value, suffix);
    }
}
