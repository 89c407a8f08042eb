package com.valrerex.bukkit.nexo;

import java.util.Optional;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Optional Nexo text glyph support (inventory titles, etc.).
 *
 * <p>Binds Nexo's own serializer ({@code AdventureUtils.NEXO_SERIALIZER}) reflectively to parse
 * MiniMessage glyph markup.
 */
public final class NexoGlyphs {

    /**
     * Tri-state caches: null means not yet checked. Results persist until resetCache, even if the
     * Nexo plugin is enabled or disabled afterwards.
     */
    private static Boolean available;
    private static Boolean serializerLoaded;
    private static MiniMessage nexoMiniMessage;

    private NexoGlyphs() {}

    public static boolean isAvailable() {
        if (available == null) {
            Plugin nexo = Bukkit.getPluginManager().getPlugin("Nexo");
            available = nexo != null && nexo.isEnabled();
        }
        return available;
    }

    /** Whether real Nexo MiniMessage tags can be parsed (required for inventory titles). */
    public static boolean hasInventorySerializer() {
        if (!isAvailable()) {
            return false;
        }
        ensureSerializer();
        return serializerLoaded == Boolean.TRUE && nexoMiniMessage != null;
    }

    /**
     * Parse MiniMessage glyph markup for an inventory title; empty when the title is blank,
     * no serializer is available or parsing fails.
     */
    public static Optional<Component> parseInventoryTitle(String rawTitle) {
        // Blank titles short-circuit before the serializer lookup is triggered.
        if (rawTitle == null || rawTitle.isBlank() || !hasInventorySerializer()) {
            return Optional.empty();
        }
        String miniMessage = toMiniMessage(rawTitle.trim());
        try {
            return Optional.of(nexoMiniMessage.deserialize(miniMessage));
        } catch (RuntimeException ex) {
            return Optional.empty();
        }
    }

    /** Converts a leading legacy {@code &} color code into its MiniMessage tag. */
    private static String toMiniMessage(String title) {
        // Only the first two characters are inspected. For example, "&7Shop" becomes "<gray>Shop".
        // Unlisted codes and later & codes are left untouched.
        if (title.length() < 2 || title.charAt(0) != '&') {
            return title;
        }
        String rest = title.substring(2);
        return switch (title.charAt(1)) {
            case 'f' -> "<white>" + rest;
            case '8' -> "<dark_gray>" + rest;
            case '0' -> "<black>" + rest;
            case '7' -> "<gray>" + rest;
            case 'r' -> "<reset>" + rest;
            default -> title;
        };
    }

    /** Clears cached availability and serializer state. */
    public static void resetCache() {
        available = null;
        serializerLoaded = null;
        nexoMiniMessage = null;
    }

    private static void ensureSerializer() {
        if (serializerLoaded != null) {
            return;
        }
        // The flag is set to false up front, so a failed lookup is not retried on every call. Only
        // resetCache allows another attempt.
        serializerLoaded = false;
        try {
            Class<?> adventureUtils = Class.forName("com.nexomc.nexo.utils.AdventureUtils");
            try {
                Object serializer = adventureUtils.getField("NEXO_SERIALIZER").get(null);
                if (serializer instanceof MiniMessage miniMessage) {
                    nexoMiniMessage = miniMessage;
                    serializerLoaded = true;
                    return;
                }
            } catch (NoSuchFieldException ignored) {
                // Fall back to the Kotlin object getter.
            }
            // This path reads the singleton and calls its getter. If either step is missing or the
            // result is not MiniMessage, the flag stays false.
            Object instance = adventureUtils.getField("INSTANCE").get(null);
            Object serializer = adventureUtils.getMethod("getNEXO_SERIALIZER").invoke(instance);
            if (serializer instanceof MiniMessage miniMessage) {
                nexoMiniMessage = miniMessage;
                serializerLoaded = true;
            }
        } catch (ReflectiveOperationException ignored) {
            serializerLoaded = false;
        }
    }
}
