package com.valrerex.bukkit.chat;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Framed chat card pieces for presence banners: rules, left border, section titles and lines.
 * Example style:
 * <pre>
 * ━━━━━━━━━━━━━━━━━━━━━━━━━━━━
 * ┃ ✦ brand · Edition · v1.0.0
 * ━━━━━━━━━━━━━━━━━━━━━━━━━━━━
 * ┃
 * ┃   Hint text with /commands
 * ┃
 * ┃ Quick Start
 * ┃   • Label
 * ┃
 * ━━━━━━━━━━━━━━━━━━━━━━━━━━━━
 * </pre>
 */
public final class ChatFrames {

    private static final String RULE = "━".repeat(28);
    private static final String BORDER = "┃";

    private ChatFrames() {
    }

    /** Top rule of the card, also drawn under the header line, in the theme colour. */
    @NotNull
    public static Component topRule(@NotNull NamedTextColor theme) {
        return Component.text(RULE, theme);
    }

    /** Bottom rule that closes the card, in the theme colour. */
    @NotNull
    public static Component bottomRule(@NotNull NamedTextColor theme) {
        return Component.text(RULE, theme);
    }

    /**
     * Bare left border with no indent. Sent alone it is an empty framed line; callers append
     * content right after it.
     */
    @NotNull
    public static Component sidePrefix(@NotNull NamedTextColor theme) {
        // No decoration, so content appended after it inherits at most the theme colour.
        return Component.text(BORDER, theme);
    }

    /** Framed section title such as {@code Quick Start} or {@code Links}, bold in the theme colour. */
    @NotNull
    public static Component sectionTitle(@NotNull NamedTextColor theme, @NotNull String title) {
        return sidePrefix(theme)
                .append(Component.text(" " + title, theme, TextDecoration.BOLD));
    }

    /**
     * Framed header: icon, brand, edition and version. The brand is appended as given, so its own
     * colour, click and hover stay.
     */
    @NotNull
    public static Component headerLine(
            @NotNull NamedTextColor theme,
            @NotNull String icon,
            @NotNull Component brand,
            @NotNull String edition,
            @NotNull String version) {
        Component line = sidePrefix(theme)
                .append(Component.text(" " + icon + " ", theme))
                .append(brand);
        // A blank edition is left out together with its separator.
        if (!edition.isBlank()) {
            line = line.append(Component.text(" · ", NamedTextColor.DARK_GRAY))
                    .append(Component.text(edition, NamedTextColor.GRAY));
        }
        return line.append(Component.text(" · ", NamedTextColor.DARK_GRAY))
                .append(Component.text("v" + version, NamedTextColor.GRAY));
    }

    /**
     * Framed hint line in gray; {@code /commands} in the text stay clickable through
     * {@link CommandClickSupport#embedInGrayText(String, Plugin)}.
     */
    @NotNull
    public static Component bodyLine(@NotNull String text, @Nullable Plugin plugin) {
        // No theme is passed here, so the border is drawn in dark gray.
        return Component.text(BORDER, NamedTextColor.DARK_GRAY)
                .append(Component.text("   ", NamedTextColor.DARK_GRAY))
                .append(CommandClickSupport.embedInGrayText(text, plugin));
    }

    /** Framed bullet around a ready-made component, keeping its click and hover. */
    @NotNull
    public static Component quickStartBullet(@NotNull NamedTextColor theme, @NotNull Component item) {
        return sidePrefix(theme)
                .append(Component.text("   • ", NamedTextColor.DARK_GRAY))
                .append(item);
    }

    /** Single line acknowledging a config reload, e.g. {@code ✔ Valtelio v1.0.0 — config reloaded}. */
    @NotNull
    public static Component reloadAck(@NotNull String name, @NotNull String version) {
        return Component.text("✔ ", NamedTextColor.GREEN)
                .append(Component.text(name, NamedTextColor.WHITE))
                .append(Component.text(" v" + version, NamedTextColor.GRAY))
                .append(Component.text(" — config reloaded", NamedTextColor.GRAY));
    }
}
