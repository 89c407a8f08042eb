package com.valrerex.bukkit.chat;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Converts between legacy section-sign text and Adventure components for Paper chat APIs. */
public final class LegacyComponents {

    private static final LegacyComponentSerializer SECTION = LegacyComponentSerializer.legacySection();

    private LegacyComponents() {
    }

    /** Deserializes ampersand or section-sign legacy text into a component. */
    @NotNull
    public static Component fromLegacy(@Nullable String legacy) {
        if (legacy == null || legacy.isEmpty()) {
            return Component.empty();
        }
        // The serializer reads section signs only, so ampersands are translated first. A literal
        // ampersand before a code character therefore becomes formatting.
        return SECTION.deserialize(LegacyColors.colorize(legacy));
    }

    /** Serializes a component to section-sign legacy text for {@code setDisplayName} / lore strings. */
    @NotNull
    public static String toLegacy(@NotNull Component component) {
        // Click and hover events cannot be expressed in legacy text and are lost.
        return SECTION.serialize(component);
    }
}
