/*
 * Builds a fixed block of chat lines with clickable external links, used as the fallback links
 * section of the presence banner. bannerLines returns four lines in order: a bare side-prefix
 * spacer, a section title, a callout line, and a row of secondary links. The secondary row gains
 * one extra link only when the given plugin's metadata name matches a fixed string, ignoring case.
 * With no plugin, it never gains it.
 */
package com.valrerex.bukkit.bootstrap;

import com.valrerex.bukkit.chat.ChatFrames;
import com.valrerex.bukkit.chat.ClickableCommandLine;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Community link block shown in the presence banner.
 */
public final class CommunityPresenceLinks {

    /**
     * Fixed link targets. They are public, so code outside this class can reuse them.
     */
    public static final String DISCORD_URL = "https://discord.gg/EXAMPLE";
    public static final String PORTFOLIO_URL = "https://portfolio.example/";
    public static final String ALLOYS_INTERACTIVE_GUIDE_URL = "https://guide.example/";

    private CommunityPresenceLinks() {
    }

    @NotNull
    public static List<Component> bannerLines(@NotNull NamedTextColor theme) {
        // Passes a null plugin, so the plugin-specific extra link is never added on this path.
        return bannerLines(theme, null);
    }

    @NotNull
    public static List<Component> bannerLines(@NotNull NamedTextColor theme, @Nullable Plugin plugin) {
        List<Component> lines = new ArrayList<>();
        lines.add(ChatFrames.sidePrefix(theme));
        lines.add(ChatFrames.sectionTitle(theme, "Links"));
        lines.add(discordCallout(theme));
        lines.add(secondaryLinks(theme, plugin));
        return lines;
    }

    @NotNull
    public static Component discordCallout(@NotNull NamedTextColor theme) {
        return ChatFrames.sidePrefix(theme)
                .append(Component.text("   ", NamedTextColor.DARK_GRAY))
                .append(Component.text("JOIN OUR ", NamedTextColor.LIGHT_PURPLE, TextDecoration.BOLD))
                .append(ClickableCommandLine.openUrl("DISCORD", DISCORD_URL,
                        "Click to join our community Discord server!"))
                .append(Component.text(" SERVER", NamedTextColor.LIGHT_PURPLE, TextDecoration.BOLD));
    }

    @NotNull
    private static Component secondaryLinks(@NotNull NamedTextColor theme, @Nullable Plugin plugin) {
        var line = ChatFrames.sidePrefix(theme)
                .append(Component.text("   • ", NamedTextColor.DARK_GRAY))
                .append(ClickableCommandLine.openUrl("Portfolio", PORTFOLIO_URL, "Visit portfolio.example"));
        // The extra link is appended to the same component, after a separator, rather than added
        // as a new line. The list therefore always has four entries.
        if (isAlloysPlugin(plugin)) {
            line = line.append(Component.text(" | ", NamedTextColor.DARK_GRAY))
                    .append(ClickableCommandLine.openUrl(
                            "Interactive Guide App",
                            ALLOYS_INTERACTIVE_GUIDE_URL,
                            "Open the Alloys interactive guide"));
        }
        return line;
    }

    private static boolean isAlloysPlugin(@Nullable Plugin plugin) {
        // A null plugin and a null metadata name both count as no match.
        if (plugin == null) {
            return false;
        }
        var name = plugin.getPluginMeta().getName();
        return name != null && name.equalsIgnoreCase("alloys");
    }
}
