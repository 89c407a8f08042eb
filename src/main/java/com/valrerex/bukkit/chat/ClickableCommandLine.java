package com.valrerex.bukkit.chat;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Clickable command lines and marketplace hyperlinks. */
public final class ClickableCommandLine {

    private ClickableCommandLine() {
    }

    /**
     * Clickable and hoverable command text, underlined.
     *
     * @param label         visible text(e.g. {@code /offerings})
     * @param command       command inserted when clicking
     * @param hoverOverride optional hover text; when blank, {@link CommandClickSupport} is consulted
     */
    @NotNull
    public static Component runCommand(@NotNull String label, @NotNull String command, @Nullable String hoverOverride) {
        // A null plugin limits command lookup to the server command map.
        return runCommand(label, command, command, null, hoverOverride);
    }

    @NotNull
    public static Component runCommand(
            @NotNull String label,
            @NotNull String command,
            @NotNull String resolutionCommand,
            @Nullable Plugin plugin,
            @Nullable String hoverOverride) {
        // Colour, kind of click and default hover come from resolving resolutionCommand; the click
        // runs or suggests command itself.
        CommandClickSupport.Resolution resolution = CommandClickSupport.resolve(resolutionCommand, plugin);
        Component line = Component.text(label, resolution.color())
                .decorate(TextDecoration.UNDERLINED);
        if (resolution.clickEvent() != null) {
            line = line.clickEvent(resolution.clickEvent().action() == ClickEvent.Action.RUN_COMMAND
                    ? ClickEvent.runCommand(command)
                    : ClickEvent.suggestCommand(command + " "));
        }
        // A non-blank override replaces the resolved hover; a whitespace-only override counts as
        // absent.
        String hoverText = (hoverOverride != null && !hoverOverride.isBlank())
                ? hoverOverride
                : resolution.hover();
        if (hoverText != null && !hoverText.isBlank()) {
            line = line.hoverEvent(HoverEvent.showText(Component.text(hoverText, NamedTextColor.GRAY)));
        }
        return line;
    }

    /** Clickable marketplace link, underlined in aqua. */
    @NotNull
    public static Component openUrl(@NotNull String label, @NotNull String url, @Nullable String hoverText) {
        // Always aqua, whatever the URL. The URL is handed to the click event as given.
        Component line = Component.text(label, NamedTextColor.AQUA)
                .decorate(TextDecoration.UNDERLINED)
                .clickEvent(ClickEvent.openUrl(url));
        if (hoverText != null && !hoverText.isBlank()) {
            line = line.hoverEvent(HoverEvent.showText(Component.text(hoverText, NamedTextColor.GRAY)));
        }
        return line;
    }
}
