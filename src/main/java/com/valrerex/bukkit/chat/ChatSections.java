package com.valrerex.bukkit.chat;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/**
 * Shared formatting for help pages: header, indented bullets, blank line between sections.
 * Example style:
 * <pre>
 * -- SHIREMENUS --
 * /menu help - Show this help
 * </pre>
 */
public final class ChatSections {

    private ChatSections() {
    }

    /** Section header line styled with {@code &d}. */
    @NotNull
    public static String header(@NotNull String title) {
        // Returns section-sign text; headerComponent gives the same line for component-based
        // senders.
        return LegacyColors.colorize("&d-- " + title + " --");
    }

    @NotNull
    public static net.kyori.adventure.text.Component headerComponent(@NotNull String title) {
        // LIGHT_PURPLE matches the &d used by header, so both forms look alike.
        return net.kyori.adventure.text.Component.text("-- " + title + " --", net.kyori.adventure.text.format.NamedTextColor.LIGHT_PURPLE);
    }

    /** Bullet line: {@code /command - description}. */
    @NotNull
    public static String bullet(@NotNull String command, @NotNull String description) {
        // The command is aqua (&b) and the separator and description gray (&7). Ampersand codes
        // inside the description are translated too.
        return LegacyColors.colorize("&b" + command + " &7- " + description);
    }

    @NotNull
    public static net.kyori.adventure.text.Component bulletComponent(
            @NotNull String command,
            @NotNull String description,
            @org.jetbrains.annotations.Nullable Plugin plugin) {
        // Unlike bullet, the command colour and click come from CommandClickSupport resolution, so
        // it may be green, yellow or gray.
        return CommandClickSupport.commandComponent(command, plugin)
                .append(net.kyori.adventure.text.Component.text(" - " + description, net.kyori.adventure.text.format.NamedTextColor.GRAY));
    }

    /** Sends title + bullet lines with clickable command hints when possible. */
    public static void sendHelpBlock(
            @NotNull CommandSender sender,
            @NotNull String title,
            @NotNull java.util.List<net.kyori.adventure.text.Component> bullets,
            @org.jetbrains.annotations.Nullable Plugin plugin) {
        // Each line goes out as its own message, including the trailing empty one.
        for (net.kyori.adventure.text.Component line : blockComponents(title, bullets)) {
            CommandFeedback.send(sender, line);
        }
    }

    /** Overload taking the plugin before the title. */
    public static void sendHelpBlock(
            @NotNull CommandSender sender,
            @NotNull Plugin plugin,
            @NotNull String title,
            @NotNull java.util.List<net.kyori.adventure.text.Component> bullets) {
        sendHelpBlock(sender, title, bullets, plugin);
    }

    /**
     * Wraps bullet lines inside a header and trailing spacing.
     *
     * @param title header title (without leading {@code --})
     * @param lines pre-formatted bullet lines (from {@link #bullet} / {@link CommandHelpLine})
     */
    @NotNull
    public static List<String> block(@NotNull String title, @NotNull List<String> lines) {
        // Capacity covers the header and the trailing blank line, e.g. 3 bullets give 5 entries.
        // The blank line separates consecutive blocks sent one after another.
        List<String> out = new ArrayList<>(lines.size() + 2);
        out.add(header(title));
        out.addAll(lines);
        out.add("");
        return out;
    }

    @NotNull
    public static List<net.kyori.adventure.text.Component> blockComponents(
            @NotNull String title,
            @NotNull List<net.kyori.adventure.text.Component> lines) {
        // Same layout as block, with an empty component as the spacer.
        List<net.kyori.adventure.text.Component> out = new ArrayList<>(lines.size() + 2);
        out.add(headerComponent(title));
        out.addAll(lines);
        out.add(net.kyori.adventure.text.Component.empty());
        return out;
    }
}
