/*
 * Turns a PresenceConfig into chat components and sends them. fullBanner builds the join banner as
 * an ordered list: a blank line, a header between two rules with icon, linked brand name, edition
 * and plugin version, then the hints, an optional quick-start section, an optional links section,
 * and a closing rule. broadcast sends such a list line by line to one audience. reloadBanner
 * produces the single acknowledgement component used after a config reload. Theme names fall back
 * to green when blank or unknown.
 */
package com.valrerex.bukkit.bootstrap;

import com.valrerex.bukkit.chat.ChatFrames;
import com.valrerex.bukkit.chat.ClickableCommandLine;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Build join/reload chat banners from {@link PresenceConfig}. */
public final class PlayerPresenceRecipe {

    private PlayerPresenceRecipe() {
    }

    @NotNull
    public static List<Component> fullBanner(@NotNull JavaPlugin plugin, @NotNull PresenceConfig config) {
        var theme = parseTheme(config.theme());
        var version = plugin.getPluginMeta().getVersion();
        List<Component> lines = new ArrayList<>();
        lines.add(net.kyori.adventure.text.Component.empty());
        lines.add(ChatFrames.topRule(theme));
        lines.add(ChatFrames.headerLine(theme, config.icon(), ProductListings.linkedBrandName(plugin, config),
                config.edition(), version));
        lines.add(ChatFrames.topRule(theme));
        lines.add(ChatFrames.sidePrefix(theme));
        for (var hint : config.hints()) {
            lines.add(ChatFrames.bodyLine(hint, plugin));
        }
        // The whole quick-start section, title included, is left out when the list is empty. Each
        // entry's command string is passed as both the second and third argument of the clickable
        // builder.
        if (!config.quickStart().isEmpty()) {
            lines.add(ChatFrames.sidePrefix(theme));
            lines.add(ChatFrames.sectionTitle(theme, "Quick Start"));
            for (var entry : config.quickStart()) {
                lines.add(ChatFrames.quickStartBullet(theme,
                        ClickableCommandLine.runCommand(
                                entry.label(),
                                entry.command(),
                                entry.command(),
                                plugin,
                                entry.hover()))
                );
            }
        }
        // Configured links take priority. The built-in community block appears only when no links
        // are configured and communityLinks is true, so the two never appear together.
        if (!config.links().isEmpty()) {
            lines.add(ChatFrames.sidePrefix(theme));
            lines.add(ChatFrames.sectionTitle(theme, "Links"));
            for (var link : config.links()) {
                lines.add(ChatFrames.quickStartBullet(theme,
                        ClickableCommandLine.openUrl(link.label(), link.url(), link.hover())));
            }
        } else if (config.communityLinks()) {
            lines.addAll(CommunityPresenceLinks.bannerLines(theme, plugin));
        }
        lines.add(ChatFrames.sidePrefix(theme));
        lines.add(ChatFrames.bottomRule(theme));
        return lines;
    }

    @NotNull
    public static Component reloadBanner(@NotNull JavaPlugin plugin) {
        return ChatFrames.reloadAck(plugin.getPluginMeta().getName(), plugin.getPluginMeta().getVersion());
    }

    public static void broadcast(@NotNull Audience audience, @NotNull List<Component> lines) {
        for (var line : lines) {
            audience.sendMessage(line);
        }
    }

    @NotNull
    private static NamedTextColor parseTheme(@Nullable String theme) {
        if (theme == null || theme.isBlank()) {
            return NamedTextColor.GREEN;
        }
        try {
            // The name is normalized before lookup. For example, " Dark Blue " becomes
            // "dark_blue". An unknown name yields null, which falls back to green.
            NamedTextColor parsed = NamedTextColor.NAMES.value(theme.trim().toLowerCase().replace(' ', '_'));
            return parsed != null ? parsed : NamedTextColor.GREEN;
        } catch (Exception ignored) {
            return NamedTextColor.GREEN;
        }
    }
}
