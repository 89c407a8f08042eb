package com.valrerex.bukkit.text;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.Style;
import net.kyori.adventure.text.format.TextDecoration;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Recipe-browser chat formatting. Grid lines use the vanilla {@code minecraft:uniform}
 * font.
 */
public final class RecipeChatText {

    public static final Key UNIFORM_FONT = Key.key("minecraft", "uniform");

    private RecipeChatText() {
    }

    /** Plain chat line; grid rows use uniform font, banners keep the default font. */
    @NotNull
    public static Component line(@Nullable String text) {
        // Null or empty text gives an empty component; whitespace-only text still passes through
        // as gray text.
        if (text == null || text.isEmpty()) {
            return Component.empty();
        }
        // Grid rows get the uniform font with italic explicitly off. Titles and legends keep the
        // default font.
        if (RecipeAsciiRenderer.isGridLine(text)) {
            return Component.text(text, NamedTextColor.GRAY)
                    .style(Style.style().color(NamedTextColor.GRAY).font(UNIFORM_FONT)
                            .decoration(TextDecoration.ITALIC, false));
        }
        return Component.text(text, NamedTextColor.GRAY);
    }
}
