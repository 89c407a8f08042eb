/*
 * Turns command strings into underlined chat components that run or suggest the command when
 * clicked. resolve does the work: it looks up the first token among the plugin's own commands and
 * then the server command map. It then compares the arguments given with the angle-bracket
 * operands in that command's usage string, and picks a green run click, a yellow suggest click, or
 * gray text with no click. embedInText finds slash commands inside prose with a regex and replaces
 * each match with commandComponent's output. All state is static and final.
 */
package com.valrerex.bukkit.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resolves clickable and hoverable command chat components.
 *
 * <p>Accurate hover/click behavior needs the plugin's live {@code command} registry. Pass
 * {@code plugin} whenever building player-facing help from a running plugin.</p>
 */
public final class CommandClickSupport {

    /**
     * A token that equals one of these words, in any case, ends an inline command match. So "Use
     * /shop for items" matches only "/shop". The word boundary in the pattern keeps "forge" from
     * stopping at "for".
     */
    private static final String PROSE_STOP_WORDS = "for|the|to|and|or|a|an|is|in|on|at|by|with|from|menu|place|then|begin|open|use|type|see|run";

    /**
     * Matches a slash and a name, then any whitespace-separated tokens that are either [bracketed]
     * or made of letters, digits and _*./-. Angle placeholders such as <tier> fall outside that
     * class and end the match. Example: "Type /offerings give [amount] then" yields "/offerings
     * give [amount]".
     */
    private static final Pattern INLINE_COMMAND = Pattern.compile(
            "/[A-Za-z0-9][A-Za-z0-9_-]*(?:\\s+(?!(?:" + PROSE_STOP_WORDS + ")\\b)(?:\\[[^\\]]+\\]|[A-Za-z0-9_*./-]+))*",
            Pattern.CASE_INSENSITIVE);

    private CommandClickSupport() {
    }

    /**
     * Gray prose with {@code /commands} underlined and clickable (run or suggest).
     */
    @NotNull
    public static Component embedInGrayText(@NotNull String text, @Nullable Plugin plugin) {
        return embedInText(text, NamedTextColor.GRAY, plugin);
    }

    @Nullable
    static String matchInlineCommand(@NotNull String text) {
        Matcher matcher = INLINE_COMMAND.matcher(text);
        // Only the first match is returned.
        return matcher.find() ? matcher.group() : null;
    }

    /**
     * Prose with {@code /commands} underlined and clickable (run or suggest).
     */
    @NotNull
    public static Component embedInText(
            @NotNull String text,
            @NotNull NamedTextColor baseColor,
            @Nullable Plugin plugin) {
        Matcher matcher = INLINE_COMMAND.matcher(text);
        // Text with no command comes back as one component in the base colour.
        if (!matcher.find()) {
            return Component.text(text, baseColor);
        }

        List<Component> parts = new ArrayList<>();
        int last = 0;
        // A do-while is used because the first find already happened. last holds the end of the
        // previous match, so the prose between matches is kept in the base colour.
        do {
            if (matcher.start() > last) {
                parts.add(Component.text(text.substring(last, matcher.start()), baseColor));
            }
            String command = matcher.group();
            parts.add(commandComponent(command, plugin));
            last = matcher.end();
        } while (matcher.find());
        // Prose after the final command is kept as well.
        if (last < text.length()) {
            parts.add(Component.text(text.substring(last), baseColor));
        }

        Component joined = Component.empty();
        for (Component part : parts) {
            joined = joined.append(part);
        }
        return joined;
    }

    /** Single inline command with click/hover styling. */
    @NotNull
    public static Component commandComponent(@NotNull String command, @Nullable Plugin plugin) {
        // The resolution's click event is used as is, so the click runs or suggests exactly the
        // trimmed command text.
        Resolution resolution = resolve(command, plugin);
        Component line = Component.text(command, resolution.color())
                .decorate(TextDecoration.UNDERLINED);
        if (resolution.clickEvent() != null) {
            line = line.clickEvent(resolution.clickEvent());
        }
        if (resolution.hover() != null && !resolution.hover().isBlank()) {
            line = line.hoverEvent(HoverEvent.showText(Component.text(resolution.hover(), NamedTextColor.GRAY)));
        }
        return line;
    }

    @NotNull
    public static Resolution resolve(@NotNull String command, @Nullable Plugin plugin) {
        String trimmed = command.trim();
        // Any angle bracket means the text still holds a placeholder. It gets gray text with a
        // hint and no click, because running it as written would pass the placeholder literally.
        if (trimmed.contains("<") || trimmed.contains(">")) {
            return Resolution.info(
                    trimmed,
                    "Replace placeholders (e.g. <tier>) before running this command");
        }

        // Assumes the first character is the slash and drops it. "/shop buy" gives ["shop",
        // "buy"]. A lone "/" gives [""], which the blank check catches.
        String[] tokens = trimmed.substring(1).split("\\s+");
        if (tokens.length == 0 || tokens[0].isBlank()) {
            return Resolution.plain(trimmed);
        }

        Command registered = findCommand(tokens[0], plugin);
        if (registered == null) {
            // With no server, for example outside a running game, unknown commands are still
            // offered as runnable. On a live server they stay plain gray.
            if (!serverAvailable()) {
                return Resolution.run(
                        trimmed,
                        "Click to run " + trimmed);
            }
            return Resolution.plain(trimmed);
        }

        int required = requiredArgCount(registered.getUsage());
        int provided = tokens.length - 1;

        // Subcommand hints are checked before the operand count, so "/x give" asks for more input
        // even when the usage count alone would be satisfied.
        String incomplete = incompleteSubcommandHint(tokens, registered.getUsage());
        if (incomplete != null) {
            return Resolution.suggest(trimmed, incomplete);
        }

        if (provided >= required) {
            return Resolution.run(trimmed, "Click to run " + trimmed);
        }
        // Example: usage "/<command> <player> <amount>" and command "/pay Steve" give required 2
        // and provided 1. The hover then reads "Requires more arguments: amount — click to insert
        // in chat".
        String missing = describeMissingArgs(registered.getUsage(), provided);
        return Resolution.suggest(
                trimmed,
                "Requires more arguments" + (missing.isBlank() ? "" : ": " + missing)
                        + " — click to insert in chat");
    }

    /** Detects subcommands like {@code /shiresystem give} that still need player-specified operands. */
    @Nullable
    private static String incompleteSubcommandHint(@NotNull String[] tokens, @Nullable String usage) {
        if (tokens.length < 2 || usage == null) {
            return null;
        }
        String sub = tokens[1].toLowerCase(Locale.ROOT);
        String usageLower = usage.toLowerCase(Locale.ROOT);
        // give needs "give <" in the usage and setworth ignores the usage. soul only needs "soul"
        // anywhere in the usage. Each case fires only when no operand follows the subcommand.
        if ("give".equals(sub) && usageLower.contains("give <") && tokens.length < 3) {
            return "Requires tier or item id — click to insert /" + tokens[0] + " give ";
        }
        if ("setworth".equals(sub) && tokens.length < 3) {
            return "Requires price or clear — click to insert in chat";
        }
        if ("soul".equals(sub) && tokens.length < 3 && usageLower.contains("soul")) {
            return "Requires a soul subcommand (e.g. info) — click to insert /" + tokens[0] + " soul ";
        }
        return null;
    }

    static int requiredArgCount(@Nullable String usage) {
        if (usage == null || usage.isBlank()) {
            return 0;
        }
        // Strips Bukkit's "/<command>" usage prefix so that it is not counted as a required
        // operand.
        String rest = usage.replaceFirst("^/<command>\\s*", "");
        int count = 0;
        boolean inBracket = false;
        // Angle operands inside square brackets are optional and not counted. The flag is flat, so
        // nested brackets are not tracked. Example: "/<command> <tier> [amount] [<player>]" counts
        // 1.
        for (int i = 0; i < rest.length(); i++) {
            char c = rest.charAt(i);
            if (c == '[') {
                inBracket = true;
                continue;
            }
            if (c == ']') {
                inBracket = false;
                continue;
            }
            if (c == '<' && !inBracket) {
                count++;
                // Skips to the closing '>', and the loop's i++ then steps past it. An unclosed '<'
                // simply runs to the end.
                while (i < rest.length() && rest.charAt(i) != '>') {
                    i++;
                }
            }
        }
        return count;
    }

    @NotNull
    private static String describeMissingArgs(@Nullable String usage, int provided) {
        if (usage == null || usage.isBlank()) {
            return "";
        }
        String rest = usage.replaceFirst("^/<command>\\s*", "");
        List<String> required = new ArrayList<>();
        boolean inBracket = false;
        for (int i = 0; i < rest.length(); i++) {
            char c = rest.charAt(i);
            if (c == '[') {
                inBracket = true;
                continue;
            }
            if (c == ']') {
                inBracket = false;
                continue;
            }
            if (c == '<' && !inBracket) {
                // An unclosed '<' ends collection here.
                int end = rest.indexOf('>', i);
                if (end < 0) {
                    break;
                }
                required.add(rest.substring(i + 1, end));
                i = end;
            }
        }
        if (provided >= required.size()) {
            return "";
        }
        // Assumes arguments fill operands in order. With 1 provided and operands [player, amount],
        // only "amount" is listed.
        return String.join(", ", required.subList(provided, required.size()));
    }

    private static boolean serverAvailable() {
        try {
            return Bukkit.getServer() != null;
        } catch (Throwable ignored) {
            return false;
        }
    }

    @Nullable
    private static Command findCommand(@NotNull String label, @Nullable Plugin plugin) {
        // The plugin's own command (name or alias) wins. The server map is looked up with a
        // lowercased label only if that lookup finds nothing or fails.
        if (plugin instanceof JavaPlugin javaPlugin) {
            try {
                Command pluginCommand = javaPlugin.getCommand(label);
                if (pluginCommand != null) {
                    return pluginCommand;
                }
            } catch (Throwable ignored) {
                // Fall back to the server command map.
            }
        }
        if (!serverAvailable()) {
            return null;
        }
        return Bukkit.getServer().getCommandMap().getCommand(label.toLowerCase(Locale.ROOT));
    }

    /**
     * An immutable click style. The four factories fix the colour: run is green with a run click,
     * suggest is yellow with a suggest click, and info and plain are gray with no click. Only
     * plain lacks a hover.
     */
    public static final class Resolution {
        @NotNull
        private final NamedTextColor color;
        @Nullable
        private final ClickEvent clickEvent;
        @Nullable
        private final String hover;

        private Resolution(
                @NotNull NamedTextColor color,
                @Nullable ClickEvent clickEvent,
                @Nullable String hover) {
            this.color = color;
            this.clickEvent = clickEvent;
            this.hover = hover;
        }

        @NotNull
        public NamedTextColor color() {
            return color;
        }

        @Nullable
        public ClickEvent clickEvent() {
            return clickEvent;
        }

        @Nullable
        public String hover() {
            return hover;
        }

        @NotNull
        static Resolution run(@NotNull String command, @NotNull String hover) {
            return new Resolution(NamedTextColor.GREEN, ClickEvent.runCommand(command), hover);
        }

        @NotNull
        static Resolution suggest(@NotNull String command, @NotNull String hover) {
            // The trailing space lets the player type the next operand straight after the
            // suggested text.
            return new Resolution(NamedTextColor.YELLOW, ClickEvent.suggestCommand(command + " "), hover);
        }

        @NotNull
        static Resolution info(@NotNull String command, @NotNull String hover) {
            return new Resolution(NamedTextColor.GRAY, null, hover);
        }

        @NotNull
        static Resolution plain(@NotNull String command) {
            return new Resolution(NamedTextColor.GRAY, null, null);
        }
    }
}
