/*
 * Builds a chat-ready name for an item stack without leaking translation keys. nameComponent picks
 * a component in a fixed order: data components, then item meta names, then a label built from the
 * material. visibleName renders that component to plain text through plainComponent. It returns
 * the caller's material label instead when the rendered text is blank or equals that label
 * ignoring case. plainComponent tries the default locale and then en-US through the global
 * translator, then falls back to a translatable's fallback text, and last to untranslated
 * serialization.
 */
package com.valrerex.bukkit.text;

import io.papermc.paper.datacomponent.DataComponentTypes;

import java.util.Locale;
import java.util.function.Function;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TranslatableComponent;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.translation.GlobalTranslator;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Human-facing item names that resolve vanilla translatables (e.g.
 * {@code block.minecraft.gold_ore}) instead of leaking translation keys in chat.
 */
public final class ItemDisplayNames {

    private static final PlainTextComponentSerializer PLAIN = PlainTextComponentSerializer.plainText();

    private ItemDisplayNames() {
    }

    /**
     * Best available display component: item name first, then custom name,
     * then the item meta names, then a sentence-case material label.
     */
    @NotNull
    public static Component nameComponent(@Nullable ItemStack item) {
        // Null and air stacks give an empty component, which plainComponent turns into "".
        if (item == null || item.getType().isAir()) {
            return Component.empty();
        }
        // The item-name data component wins over the custom-name component, and both win over
        // anything in the item meta.
        if (item.hasData(DataComponentTypes.ITEM_NAME)) {
            return item.getData(DataComponentTypes.ITEM_NAME);
        }
        if (item.hasData(DataComponentTypes.CUSTOM_NAME)) {
            return item.getData(DataComponentTypes.CUSTOM_NAME);
        }
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            if (meta.hasItemName()) {
                return meta.itemName();
            }
            // When the Adventure display name is null, the legacy string display name is still
            // checked and wrapped as plain text.
            Component display = meta.displayName();
            if (display != null) {
                return display;
            }
            if (meta.hasDisplayName()) {
                return Component.text(meta.getDisplayName());
            }
        }
        // Last resort, for example GOLD_ORE becomes "Gold ore".
        return Component.text(formatMaterial(item.getType()));
    }

    /**
     * Plain-text label resolved through the global translator, falling back to
     * {@link #formatMaterial(Material)}.
     */
    @NotNull
    public static String visibleName(@Nullable ItemStack item) {
        return visibleName(item, ItemDisplayNames::formatMaterial);
    }

    /**
     * Plain-text label; when {@code visibleName} matches the generic material
     * name (or cannot be resolved), uses {@code materialLabel} for grid slots.
     */
    @NotNull
    public static String visibleName(@Nullable ItemStack item,
                                     @NotNull Function<Material, String> materialLabel) {
        if (item == null || item.getType().isAir()) {
            return "";
        }
        // The material label is computed even when a name was found. A rendered "Gold Ore" against
        // a label "Gold ore" matches ignoring case, so the caller's label is returned.
        String fromName = plainComponent(nameComponent(item));
        String materialName = materialLabel.apply(item.getType());
        if (fromName.isBlank() || isGenericMaterialName(materialName, fromName)) {
            return materialName;
        }
        return fromName;
    }

    public static boolean isGenericMaterialName(@NotNull String materialLabel,
                                                @Nullable String visibleName) {
        // A missing or blank visible name always counts as generic.
        if (visibleName == null || visibleName.isBlank()) {
            return true;
        }
        return visibleName.equalsIgnoreCase(materialLabel);
    }

    /** Sentence-case label built from the material's enum name. */
    @NotNull
    public static String formatMaterial(@NotNull Material material) {
        // For example, DIAMOND_SWORD becomes "diamond sword" and then "Diamond sword". The empty
        // check below keeps substring from running on an empty string.
        String raw = material.name().toLowerCase(Locale.ROOT).replace('_', ' ');
        if (raw.isEmpty()) {
            return material.name();
        }
        return raw.substring(0, 1).toUpperCase(Locale.ROOT) + raw.substring(1);
    }

    @NotNull
    private static String plainComponent(@Nullable Component component) {
        // An empty component yields "", so visibleName falls back to the material label.
        if (component == null || Component.empty().equals(component)) {
            return "";
        }
        // A locale's result is accepted only if it is non-blank and no longer looks like a raw
        // key. That is the case when the translator had no entry for that locale.
        for (Locale locale : new Locale[]{Locale.getDefault(), Locale.forLanguageTag("en-US")}) {
            Component rendered = GlobalTranslator.render(component, locale);
            String plain = PLAIN.serialize(rendered).trim();
            if (!plain.isBlank() && !looksLikeTranslationKey(plain)) {
                return plain;
            }
        }
        // An untranslated translatable component can still supply its own fallback text.
        if (component instanceof TranslatableComponent translatable) {
            String fallback = translatable.fallback();
            if (fallback != null && !fallback.isBlank()) {
                return fallback.trim();
            }
        }
        // Serializes the component as it is, without any translation step.
        return PLAIN.serialize(component).trim();
    }

    private static boolean looksLikeTranslationKey(@NotNull String text) {
        // "block.minecraft.gold_ore" matches: a dot after the first character, and only lowercase
        // letters, digits, underscores and dots. "Gold Ore" fails on the capitals and the space.
        // ".abc" fails because the dot is at index 0.
        return text.indexOf('.') > 0 && text.matches("[a-z][a-z0-9_.]*");
    }
}
