/*
 * Recognizes InfiniteFishing fish either by persistent data in the infinitefishing namespace or by
 * lore that has both a size line and a weight line. contribution() joins three parts into one
 * IdentityPolicy: the namespace as protected third-party data, a stamp lore policy that marks size
 * and weight lines as identity lines, and a contributor that signals PLUGIN_HEURISTIC from lore
 * alone. isFish accepts either test, but the contributor never looks at PDC. SIZE_LORE and
 * WEIGHT_LORE are shared by detection and the lore policy.
 */
package com.valrerex.bukkit.item.integration.catalog;

import com.valrerex.bukkit.item.ProtectedPdcTagEntry;
import com.valrerex.bukkit.item.ProtectedPdcTagSeedFactory;
import com.valrerex.bukkit.item.ProtectedPdcWorthLoreMode;
import com.valrerex.bukkit.item.ProtectedThirdPartyItems;
import com.valrerex.bukkit.item.identity.IdentitySignal;
import com.valrerex.bukkit.item.identity.policy.IdentityPolicy;
import com.valrerex.bukkit.item.identity.policy.StampLorePolicy;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;

/**
 * InfiniteFishing identity policy — recognizes fish by {@code infinitefishing:} PDC keys or by
 * size/weight lore and emits {@link IdentitySignal#PLUGIN_HEURISTIC}.
 */
public final class InfiniteFishingIdentityPolicy {
  public static final String INTEGRATION_KEY = "infinitefishing";
  public static final String NAMESPACE = "infinitefishing";
  public static final NamespacedKey CUSTOM_ITEM = new NamespacedKey(NAMESPACE, "customitem");

  /**
   * The \b stops longer words from matching: "oversize:" fails but "Fish size:" and "Size: 42 cm"
   * pass. Case is ignored.
   */
  private static final Pattern SIZE_LORE = Pattern.compile(".*\\bsize\\s*:.*", Pattern.CASE_INSENSITIVE);
  /**
   * Uses the same word-boundary rule as SIZE_LORE, and a single line such as "Size: 30 Weight: 2"
   * matches both patterns.
   */
  private static final Pattern WEIGHT_LORE = Pattern.compile(".*\\bweight\\s*:.*", Pattern.CASE_INSENSITIVE);

  private InfiniteFishingIdentityPolicy() {
  }

  @NotNull
  public static IdentityPolicy contribution() {
    return IdentityPolicy.builder()
        .protectedThirdPartyNamespace(NAMESPACE)
        .stampLorePolicy(fishLoreStripPolicy())
        .contributor((stack, collector) -> {
          if (looksLikeFishLore(stack)) {
            collector.signal(IdentitySignal.PLUGIN_HEURISTIC, INTEGRATION_KEY, "lore", "size+weight");
          }
        })
        .build();
  }

  @NotNull
  private static StampLorePolicy fishLoreStripPolicy() {
    // Each predicate protects any single line that matches its own pattern, so here a size line
    // counts without a weight line.
    return StampLorePolicy.builder()
        .protectedIdentityLine(line -> SIZE_LORE.matcher(line).matches())
        .protectedIdentityLine(line -> WEIGHT_LORE.matcher(line).matches())
        .build();
  }

  public static boolean isFish(@NotNull ItemStack stack) {
    return hasPdc(stack) || looksLikeFishLore(stack);
  }

  @NotNull
  public static Optional<String> pdcString(@NotNull ItemStack stack, @NotNull String key) {
    return ProtectedThirdPartyItems.pdcString(stack, NAMESPACE, key);
  }

  @NotNull
  public static List<ProtectedPdcTagEntry> protectedPdcSeeds() {
    // Passes the namespace together with the single tag name "customitem".
    return ProtectedPdcTagSeedFactory.protectedNamespaceWithTags(
        NAMESPACE, INTEGRATION_KEY, List.of("customitem"), true, ProtectedPdcWorthLoreMode.STRIP);
  }

  private static boolean hasPdc(@NotNull ItemStack stack) {
    // Air and meta-less stacks carry no PDC, so both return false before getItemMeta is called.
    if (stack.getType().isAir() || !stack.hasItemMeta()) {
      return false;
    }
    ItemMeta meta = stack.getItemMeta();
    if (meta == null) {
      return false;
    }
    var pdc = meta.getPersistentDataContainer();
    // A STRING value under infinitefishing:customitem returns at once; otherwise any key in the
    // namespace, of any data type, also counts.
    if (pdc.has(CUSTOM_ITEM, PersistentDataType.STRING)) {
      return true;
    }
    for (var key : pdc.getKeys()) {
      if (NAMESPACE.equals(key.getNamespace().toLowerCase(Locale.ROOT))) {
        return true;
      }
    }
    return false;
  }

  private static boolean looksLikeFishLore(@NotNull ItemStack stack) {
    if (!stack.hasItemMeta()) {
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
    // Both flags must be set by the end of the loop; lines may set them in any order, and one line
    // can set both.
    boolean sizeLine = false;
    boolean weightLine = false;
    for (String raw : lore) {
      // Legacy colour codes are removed and the text is trimmed, so "§7Size: 42 cm" is matched as
      // "Size: 42 cm"; blank lines come back as null and are skipped.
      String text = stripColor(raw);
      if (text == null || text.isEmpty()) {
        continue;
      }
      if (SIZE_LORE.matcher(text).matches()) {
        sizeLine = true;
      }
      if (WEIGHT_LORE.matcher(text).matches()) {
        weightLine = true;
      }
    }
    return sizeLine && weightLine;
  }

  private static String stripColor(String s) {
    // Null and whitespace-only input both map to null, which the caller treats as a line to skip.
    if (s == null || s.isBlank()) {
      return null;
    }
    String cleaned = ChatColor.stripColor(s);
    return cleaned == null ? null : cleaned.trim();
  }
}
