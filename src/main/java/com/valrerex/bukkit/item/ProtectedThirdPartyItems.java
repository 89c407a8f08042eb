/*
 * Static checks that decide whether an item stack carries markers from outside sources:
 * custom_data root keys, item model namespaces, PDC namespaces, and translatable or branded lore
 * lines. Every custom_data check takes the raw value from customDataComponent and passes it to
 * CustomDataComponentRead, so they all share one read path. Lore and item model components are
 * read only after hasData confirms them. The item model check falls back to ItemMeta only when
 * ItemStampIdentityPolicy does not require component-safe edits. The serialized-map helpers give
 * the same custom_data answers for stacks stored as maps, and the class holds no state.
 */
package com.valrerex.bukkit.item;

import com.valrerex.bukkit.item.identity.policy.IdentityEnvironment;

import io.papermc.paper.datacomponent.DataComponentTypes;
import io.papermc.paper.datacomponent.item.ItemLore;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TranslatableComponent;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.ChatColor;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Detects externally tagged items (custom_data roots, item model namespaces, PDC namespaces and lore markers).
 * Uses explicit {@code hasData(TYPE)} checks before reading data components.
 */
public final class ProtectedThirdPartyItems {

    private ProtectedThirdPartyItems() {}

    /**
     * Returns a label for the first match, checking custom_data roots before item model
     * namespaces, so a stack matching both gets the custom_data label. Each entry is trimmed and
     * lower-cased before matching and reused in the label: a matching root key " MyPack " yields
     * "custom_data:mypack". Null or blank entries are skipped, and air or no match gives empty.
     * Which match is reported within one set follows that Set's iteration order.
     */
    public static Optional<String> firstDatapackProtectionTag(@NotNull final ItemStack stack,
            @NotNull final Set<String> customDataRootKeys,
            @NotNull final Set<String> itemModelNamespaces) {
        if (stack.getType().isAir()) {
            return Optional.empty();
        }
        for (String rootKey : customDataRootKeys) {
            if (rootKey == null || rootKey.isBlank()) {
                continue;
            }
            String normalized = rootKey.trim().toLowerCase(Locale.ROOT);
            if (hasCustomDataRoot(stack, normalized)) {
                return Optional.of("custom_data:" + normalized);
            }
        }
        for (String namespace : itemModelNamespaces) {
            if (namespace == null || namespace.isBlank()) {
                continue;
            }
            String normalized = namespace.trim().toLowerCase(Locale.ROOT);
            if (hasItemModelNamespace(stack, normalized)) {
                return Optional.of("item_model:" + normalized);
            }
        }
        return Optional.empty();
    }

    public static boolean hasProtectedNamespace(@NotNull final ItemStack stack,
            @NotNull final Set<String> namespaces) {
        return OperationalItemPdc.hasProtectedNamespace(stack, namespaces);
    }

    /**
     * Reads only the ItemMeta PDC and gives empty for air, stacks without meta, and missing or
     * blank values, so callers never receive a blank string. An invalid namespace or key makes the
     * NamespacedKey constructor throw IllegalArgumentException, which is not caught here.
     */
    @NotNull
    public static Optional<String> pdcString(@NotNull final ItemStack stack,
            @NotNull final String namespace,
            @NotNull final String key) {
        if (stack.getType().isAir() || !stack.hasItemMeta()) {
            return Optional.empty();
        }
        ItemMeta meta = stack.getItemMeta();
        if (meta == null) {
            return Optional.empty();
        }
        NamespacedKey namespacedKey = new NamespacedKey(namespace, key);
        String value = meta.getPersistentDataContainer().get(namespacedKey, PersistentDataType.STRING);
        return value == null || value.isBlank() ? Optional.empty() : Optional.of(value);
    }

    /**
     * True only for a non-air stack that has custom_data keys but no item_model or item_name
     * component and no meta item model. A stack whose getItemMeta returns null counts as tagged
     * once it has custom data.
     */
    public static boolean isDatapackTaggedBeforeDisplay(@NotNull final ItemStack stack) {
        if (stack.getType().isAir() || !hasAnyCustomData(stack)) {
            return false;
        }
        if (stack.hasData(DataComponentTypes.ITEM_MODEL) || stack.hasData(DataComponentTypes.ITEM_NAME)) {
            return false;
        }
        ItemMeta meta = stack.getItemMeta();
        return meta == null || !meta.hasItemModel();
    }

    /**
     * Checks run in a fixed order. A non-vanilla item model wins outright. Failing that,
     * custom_data decides when present, and custom_data that holds only operational entries under
     * the current IdentityEnvironment counts as no fingerprint. Translatable lore decides only
     * when there is no custom_data at all. So a stack with operational-only custom_data and
     * translatable lore returns false, because the lore check is never reached.
     */
    public static boolean hasDatapackFingerprint(@NotNull final ItemStack stack) {
        if (stack.getType().isAir()) {
            return false;
        }
        if (VanillaItemComponentGate.hasNonVanillaItemModel(stack)) {
            return true;
        }
        if (hasAnyCustomData(stack)) {
            Object customData = customDataComponent(stack);
            if (OperationalItemPdc.isOperationalCustomDataOnly(customData, IdentityEnvironment.get())) {
                return false;
            }
            return CustomDataComponentRead.hasAnyKeys(customData);
        }
        return hasTranslatableIdentityLore(stack);
    }

    /**
     * A line matches even when its only translatable part is a nested child, such as plain text
     * with a translatable component appended.
     */
    public static boolean hasTranslatableIdentityLore(@NotNull final ItemStack stack) {
        if (!stack.hasData(DataComponentTypes.LORE)) {
            return false;
        }
        ItemLore lore = stack.getData(DataComponentTypes.LORE);
        if (lore == null) {
            return false;
        }
        for (Component line : lore.lines()) {
            if (containsTranslatable(line)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first walk that stops at the first translatable node; its recursion depth equals the
     * nesting depth of the component tree.
     */
    private static boolean containsTranslatable(@NotNull final Component component) {
        if (component instanceof TranslatableComponent) {
            return true;
        }
        for (Component child : component.children()) {
            if (containsTranslatable(child)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasAnyCustomData(@NotNull final ItemStack stack) {
        return CustomDataComponentRead.hasAnyKeys(customDataComponent(stack));
    }

    @NotNull
    public static List<String> customDataRootKeys(@NotNull final ItemStack stack) {
        return CustomDataComponentRead.rootKeys(customDataComponent(stack));
    }

    /**
     * Each legacy lore string has its color codes removed, is trimmed and lower-cased, then looked
     * up in brandLines, so entries there must already be lower-case and trimmed: "§6 My Pack "
     * becomes "my pack". This variant reads through ItemMeta.
     */
    public static boolean looksLikeLoreBrandLine(@NotNull final ItemStack stack,
            @NotNull final Set<String> brandLines) {
        if (brandLines.isEmpty() || !stack.hasItemMeta()) {
            return false;
        }
        ItemMeta meta = stack.getItemMeta();
        if (meta == null || !meta.hasLore()) {
            return false;
        }
        List<String> lore = meta.getLore();
        if (lore == null || lore.isEmpty()) {
            return false;
        }
        for (String line : lore) {
            String stripped = stripColor(line);
            if (stripped != null && brandLines.contains(stripped.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same match as looksLikeLoreBrandLine but reads the LORE component and serializes
     * each line to a section-sign legacy string first, so it never touches ItemMeta. Styles
     * carried on the component become legacy codes, which stripColor then removes.
     */
    public static boolean looksLikeLoreBrandLineComponentSafe(@NotNull final ItemStack stack,
            @NotNull final Set<String> brandLines) {
        if (brandLines.isEmpty() || !stack.hasData(DataComponentTypes.LORE)) {
            return false;
        }
        ItemLore lore = stack.getData(DataComponentTypes.LORE);
        if (lore == null) {
            return false;
        }
        for (Component line : lore.lines()) {
            String stripped = stripColor(LegacyComponentSerializer.legacySection().serialize(line));
            if (stripped != null && brandLines.contains(stripped.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isProtectedIdentityLoreLine(@NotNull final String strippedLine) {
        return IdentityEnvironment.get().stampLorePolicy().isProtectedIdentityLine(strippedLine);
    }

    private static List<NamespacedKey> persistentKeys(final PersistentDataContainer pdc) {
        if (pdc == null) {
            return List.of();
        }
        return SafePersistentData.keys(pdc);
    }

    private static boolean hasCustomDataRoot(@NotNull final ItemStack stack, @NotNull final String rootKey) {
        return CustomDataComponentRead.hasRootKey(customDataComponent(stack), rootKey);
    }

    private static boolean hasItemModelNamespace(@NotNull final ItemStack stack, @NotNull final String namespace) {
        return matchesItemModelNamespace(stack, namespace);
    }

    /**
     * Namespaces compare case-insensitively on both sides, so "MyPack" matches a model
     * "mypack:sword". The ITEM_MODEL component is checked first. The ItemMeta fallback runs only
     * when the component did not match and the stack does not require component-safe edits, so
     * those stacks are judged by the component alone.
     */
    public static boolean matchesItemModelNamespace(@NotNull final ItemStack stack,
            @NotNull final String namespace) {
        String normalized = namespace.trim().toLowerCase(Locale.ROOT);
        if (stack.hasData(DataComponentTypes.ITEM_MODEL)) {
            Key model = stack.getData(DataComponentTypes.ITEM_MODEL);
            if (model != null && normalized.equals(model.namespace().toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        if (ItemStampIdentityPolicy.requiresComponentSafeEdits(stack)) {
            return false;
        }
        ItemMeta meta = stack.getItemMeta();
        if (meta == null || !meta.hasItemModel()) {
            return false;
        }
        NamespacedKey model = meta.getItemModel();
        return model != null && normalized.equals(model.getNamespace().toLowerCase(Locale.ROOT));
    }

    /**
     * The value is opaque here and may be null; only CustomDataComponentRead interprets it.
     */
    @Nullable
    private static Object customDataComponent(@NotNull final ItemStack stack) {
        return CustomDataComponentAccess.read(stack);
    }

    /**
     * Gives other classes in this package the same raw custom_data read.
     */
    @Nullable
    static Object readCustomDataComponent(@NotNull final ItemStack stack) {
        return customDataComponent(stack);
    }

    @Nullable
    public static String customDataString(@NotNull final ItemStack stack, @NotNull final String key) {
        return CustomDataComponentRead.stringValue(customDataComponent(stack), key);
    }

    public static boolean customDataBoolean(@NotNull final ItemStack stack, @NotNull final String key) {
        return CustomDataComponentRead.booleanValue(customDataComponent(stack), key);
    }

    /** Extract custom_data from a serialized stack map (including nested {@code components}). */
    @Nullable
    public static Object customDataFromSerialized(@NotNull final Map<String, Object> serialized) {
        // A top-level minecraft:custom_data entry wins. Otherwise a nested components map is
        // searched, trying the namespaced key before the bare custom_data key. A components value
        // that is not a Map, or no match anywhere, yields null.
        Object direct = serialized.get("minecraft:custom_data");
        if (direct != null) {
            return direct;
        }
        Object componentsObj = serialized.get("components");
        if (componentsObj instanceof Map<?, ?> components) {
            Object customData = components.get("minecraft:custom_data");
            if (customData == null) {
                customData = components.get("custom_data");
            }
            return customData;
        }
        return null;
    }

    static boolean hasCustomDataInSerialized(@NotNull final Map<String, Object> serialized) {
        return CustomDataComponentRead.hasAnyKeys(customDataFromSerialized(serialized));
    }

    @NotNull
    static List<String> customDataRootsFromSerialized(@NotNull final Map<String, Object> serialized) {
        return CustomDataComponentRead.rootKeys(customDataFromSerialized(serialized));
    }

    /**
     * Null or blank input returns null, so blank lore lines never match a brand line. A line made
     * only of color codes is not blank, so it comes back as an empty string rather than null.
     */
    private static String stripColor(final String line) {
        if (line == null || line.isBlank()) {
            return null;
        }
        String stripped = ChatColor.stripColor(line);
        return stripped == null ? null : stripped.trim();
    }
}
