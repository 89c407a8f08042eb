/*
 * Builds a lowercase snapshot of an item stack's searchable text and answers namespace and path
 * queries against it. from reads the stack once. It resolves the catalog and item-model ids and
 * the material key, merges the display names, formats a material label and joins the lore. It also
 * gathers namespace roots from the ids, the custom data root keys, the item model and the
 * persistent data keys. hasNamespace and matchesPathFilter then test only the stored strings. The
 * id fields keep their colons so that namespace prefixes can still be compared.
 */
package com.valrerex.bukkit.inventory.search;

import com.valrerex.bukkit.item.ProtectedThirdPartyItems;
import com.valrerex.bukkit.item.SafePersistentData;
import com.valrerex.bukkit.item.identity.CatalogComponentIds;
import com.valrerex.bukkit.item.identity.CatalogIdentity;
import com.valrerex.bukkit.item.identity.CatalogItemIds;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.translation.GlobalTranslator;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Searchable attributes of an item stack.
 */
public record InventorySearchFields(
    @NotNull String displayName,
    @NotNull String materialKey,
    @NotNull String materialLabel,
    @NotNull String lore,
    @NotNull String catalogId,
    @NotNull String itemModelId,
    @NotNull Set<String> namespaces) {

  /** True when any item namespace root matches. */
  public boolean hasNamespace(@NotNull String namespace) {
    // The input is only trimmed and lowercased, not passed through normalize, so "my_mod" keeps
    // its underscore and compares with the namespace roots as they were stored.
    String normalized = namespace.trim().toLowerCase(Locale.ROOT);
    // A blank namespace matches nothing, while a blank path filter in matchesPathFilter matches
    // everything.
    if (normalized.isEmpty()) {
      return false;
    }
    for (String candidate : namespaces) {
      if (candidate.equals(normalized)) {
        return true;
      }
    }
    // Adding the colon means only a whole namespace matches: "all" does not match "alloys:ingot".
    if (catalogId.startsWith(normalized + ":")) {
      return true;
    }
    if (itemModelId.startsWith(normalized + ":")) {
      return true;
    }
    return materialKey.startsWith(normalized + ":");
  }

  /** Substring match against catalog / model / material ids, display name and lore. */
  public boolean matchesPathFilter(@NotNull String pathFilter) {
    // The filter goes through the same normalize as the fields, so "Astral_Ingot" becomes "astral
    // ingot". A filter that normalizes to nothing, such as one made only of punctuation, matches
    // every item.
    String normalized = normalize(pathFilter);
    if (normalized.isEmpty()) {
      return true;
    }
    return containsNormalized(catalogId, normalized)
        || containsNormalized(itemModelId, normalized)
        || containsNormalized(materialKey, normalized)
        || containsNormalized(displayName, normalized)
        || containsNormalized(lore, normalized);
  }

  @NotNull
  public static InventorySearchFields from(@NotNull ItemStack stack) {
    // The ids are lowercased but not normalized, so they keep their underscores and colons for
    // hasNamespace. Normalization happens on each comparison in containsNormalized.
    String materialKey = CatalogItemIds.vanillaMaterialKey(stack.getType()).toLowerCase(Locale.ROOT);
    // safeLower turns an id that did not resolve into "", which addNamespace and
    // containsNormalized then skip.
    String catalogId = safeLower(CatalogIdentity.resolve(stack));
    String itemModelId = safeLower(CatalogComponentIds.itemModelCatalogId(stack));
    return new InventorySearchFields(
        normalize(displayName(stack)),
        materialKey,
        normalize(formatMaterial(stack.getType())),
        normalize(loreBlob(stack)),
        catalogId,
        itemModelId,
        collectNamespaces(stack, catalogId, itemModelId));
  }

  @NotNull
  private static Set<String> collectNamespaces(
      @NotNull ItemStack stack, @NotNull String catalogId, @NotNull String itemModelId) {
    // The LinkedHashSet drops repeated roots, for example a catalog id and a model id that share
    // one namespace. Set.copyOf then makes the record's set unmodifiable.
    Set<String> namespaces = new LinkedHashSet<>();
    addNamespace(namespaces, catalogId);
    addNamespace(namespaces, itemModelId);
    // A NamespacedKey's string form is namespace:key, so vanilla materials add roots such as
    // "minecraft".
    addNamespace(namespaces, stack.getType().getKey().toString());
    // Custom data root keys are added whole after lowercasing and are not split at a colon.
    for (String root : ProtectedThirdPartyItems.customDataRootKeys(stack)) {
      namespaces.add(root.toLowerCase(Locale.ROOT));
    }
    if (stack.hasItemMeta()) {
      ItemMeta meta = stack.getItemMeta();
      if (meta != null) {
        if (meta.hasItemModel()) {
          NamespacedKey model = meta.getItemModel();
          if (model != null) {
            namespaces.add(model.getNamespace().toLowerCase(Locale.ROOT));
          }
        }
        for (NamespacedKey key : SafePersistentData.keys(meta.getPersistentDataContainer())) {
          namespaces.add(key.getNamespace().toLowerCase(Locale.ROOT));
        }
      }
    }
    return Set.copyOf(namespaces);
  }

  private static void addNamespace(@NotNull Set<String> namespaces, @NotNull String id) {
    if (id.isBlank()) {
      return;
    }
    // Requiring colon > 0 skips ids with no colon and ids that start with one. "stone" and ":x"
    // add nothing, while "alloys:ingot" adds "alloys".
    int colon = id.indexOf(':');
    if (colon > 0) {
      namespaces.add(id.substring(0, colon).toLowerCase(Locale.ROOT));
    }
  }

  @NotNull
  private static String displayName(@NotNull ItemStack stack) {
    // Merges the custom name, the item name, the translated vanilla name and the material label
    // into one space-separated string. A source whose text is already present is left out, so a
    // custom "Iron Ingot" hides the later label "Iron ingot".
    StringBuilder names = new StringBuilder();
    appendUnique(names, customDisplayName(stack));
    appendUnique(names, itemNameText(stack));
    appendUnique(names, translatedVanillaName(stack));
    appendUnique(names, formatMaterial(stack.getType()));
    return names.isEmpty() ? formatMaterial(stack.getType()) : names.toString();
  }

  private static void appendUnique(@NotNull StringBuilder names, @Nullable String value) {
    if (value == null || value.isBlank()) {
      return;
    }
    String stripped = ChatColor.stripColor(value).trim();
    if (stripped.isEmpty() || looksLikeTranslationKey(stripped)) {
      return;
    }
    // The check is a case-insensitive substring test, so "Sword" after "Diamond Sword" is dropped.
    String existing = names.toString().toLowerCase(Locale.ROOT);
    if (existing.contains(stripped.toLowerCase(Locale.ROOT))) {
      return;
    }
    if (!names.isEmpty()) {
      names.append(' ');
    }
    names.append(stripped);
  }

  private static boolean looksLikeTranslationKey(@NotNull String text) {
    // Any single word containing a dot, such as "item.minecraft.stone", counts as an unrendered
    // key and is not indexed. A one-word name that happens to contain a dot is dropped the same
    // way.
    return text.indexOf(' ') < 0 && text.indexOf('.') >= 0;
  }

  @Nullable
  private static String customDisplayName(@NotNull ItemStack stack) {
    if (!stack.hasItemMeta()) {
      return null;
    }
    ItemMeta meta = stack.getItemMeta();
    if (meta == null || !meta.hasDisplayName()) {
      return null;
    }
    return ChatColor.stripColor(meta.getDisplayName());
  }

  @Nullable
  private static String itemNameText(@NotNull ItemStack stack) {
    if (!stack.hasItemMeta()) {
      return null;
    }
    ItemMeta meta = stack.getItemMeta();
    if (meta == null || !meta.hasItemName()) {
      return null;
    }
    return renderPlain(meta.itemName());
  }

  /** English vanilla name, falling back to the stack's effective name. */
  @Nullable
  private static String translatedVanillaName(@NotNull ItemStack stack) {
    // The material's translation key is rendered in English. If the result still looks like a key,
    // the stack's effective name is used instead.
    String fromType = renderPlain(Component.translatable(stack.getType().translationKey()));
    if (fromType != null && !fromType.isBlank() && !looksLikeTranslationKey(fromType)) {
      return fromType;
    }
    return renderPlain(stack.effectiveName());
  }

  @Nullable
  private static String renderPlain(@Nullable Component component) {
    if (component == null) {
      return null;
    }
    // Any failure while translating or serializing gives null, so that name source is skipped and
    // from still completes.
    try {
      Component rendered = GlobalTranslator.render(component, Locale.ENGLISH);
      String plain = PlainTextComponentSerializer.plainText().serialize(rendered);
      return plain.isBlank() ? null : plain;
    } catch (Throwable ignored) {
      return null;
    }
  }

  @NotNull
  private static String formatMaterial(@NotNull Material material) {
    // DIAMOND_SWORD becomes "Diamond sword": only the first letter is capitalized.
    String lower = material.name().toLowerCase(Locale.ROOT).replace('_', ' ');
    return lower.substring(0, 1).toUpperCase(Locale.ROOT) + lower.substring(1);
  }

  @NotNull
  private static String loreBlob(@NotNull ItemStack stack) {
    if (!stack.hasItemMeta()) {
      return "";
    }
    ItemMeta meta = stack.getItemMeta();
    if (meta == null || !meta.hasLore()) {
      return "";
    }
    StringBuilder builder = new StringBuilder();
    // Lore lines have their colors stripped and are joined with single spaces. Null and empty
    // lines are skipped.
    for (String line : meta.getLore()) {
      if (line == null || line.isEmpty()) {
        continue;
      }
      if (!builder.isEmpty()) {
        builder.append(' ');
      }
      builder.append(ChatColor.stripColor(line));
    }
    return builder.toString();
  }

  @NotNull
  static String normalize(@Nullable String raw) {
    if (raw == null) {
      return "";
    }
    // For example, "Astral_Ingot (Rare)" becomes "astral ingot rare". Every character outside a-z,
    // 0-9, colon, slash and whitespace turns into a space, and that includes non-ASCII letters.
    return raw.toLowerCase(Locale.ROOT)
        .replace('_', ' ')
        .replaceAll("[^a-z0-9:\\s/]", " ")
        .replaceAll("\\s+", " ")
        .trim();
  }

  private static boolean containsNormalized(@NotNull String field, @NotNull String needle) {
    // Empty fields never match. The field is normalized again on every call, so stored ids compare
    // in their underscore-free form.
    return !field.isEmpty() && normalize(field).contains(needle);
  }

  @NotNull
  private static String safeLower(@Nullable String value) {
    return value == null ? "" : value.toLowerCase(Locale.ROOT);
  }
}
