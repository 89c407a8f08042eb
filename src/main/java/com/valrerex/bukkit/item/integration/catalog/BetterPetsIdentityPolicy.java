/*
 * Recognizes BetterPets items and lists which of their data the item layer should protect.
 * contribution() wraps isBetterPetsItem in an IdentityPolicy contributor that emits a
 * PLUGIN_HEURISTIC signal. protectedPdcSeeds() lists the same custom_data roots and the pet book
 * lore brand as protected tags. Detection and seeds share CUSTOM_DATA_ROOTS and
 * PET_BOOK_LORE_BRAND, so editing either constant changes both.
 */
package com.valrerex.bukkit.item.integration.catalog;

import com.valrerex.bukkit.item.ProtectedPdcTagEntry;
import com.valrerex.bukkit.item.ProtectedPdcTagKind;
import com.valrerex.bukkit.item.ProtectedPdcTagSeedFactory;
import com.valrerex.bukkit.item.ProtectedPdcWorthLoreMode;
import com.valrerex.bukkit.item.ProtectedThirdPartyItems;
import com.valrerex.bukkit.item.identity.IdentitySignal;
import com.valrerex.bukkit.item.identity.policy.IdentityPolicy;

import io.papermc.paper.datacomponent.DataComponentTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.kyori.adventure.key.Key;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * BetterPets identity policy — pet books and menu items use {@code custom_data} roots ({@code pet},
 * {@code petmenu}, {@code menuitem}); pet book lore has a known brand line.
 */
public final class BetterPetsIdentityPolicy {
  public static final String INTEGRATION_KEY = "betterpets";
  private static final List<String> CUSTOM_DATA_ROOTS = List.of("pet", "petmenu", "menuitem");
  private static final String PET_BOOK_LORE_BRAND = "Click to add to your pet list.";

  private BetterPetsIdentityPolicy() {
  }

  @NotNull
  public static IdentityPolicy contribution() {
    // Each call builds a fresh policy, and the signal always names "custom_data" and "pet", even
    // when the match came from the model or lore check.
    return IdentityPolicy.builder()
        .contributor((stack, collector) -> {
          if (isBetterPetsItem(stack)) {
            collector.signal(IdentitySignal.PLUGIN_HEURISTIC, INTEGRATION_KEY, "custom_data", "pet");
          }
        })
        .build();
  }

  /**
   * Three checks run in order and the first hit wins: a custom_data root in CUSTOM_DATA_ROOTS,
   * then the pet book shape, then the lore brand line.
   */
  public static boolean isBetterPetsItem(@NotNull ItemStack stack) {
    for (String root : ProtectedThirdPartyItems.customDataRootKeys(stack)) {
      if (CUSTOM_DATA_ROOTS.contains(root)) {
        return true;
      }
    }
    if (looksLikePetBookStack(stack)) {
      return true;
    }
    // The brand is passed lowercased with Locale.ROOT, as "click to add to your pet list.".
    return ProtectedThirdPartyItems.looksLikeLoreBrandLineComponentSafe(stack, Set.of(PET_BOOK_LORE_BRAND.toLowerCase(Locale.ROOT)));
  }

  private static boolean looksLikePetBookStack(@NotNull ItemStack stack) {
    if (stack.getType() != Material.ENCHANTED_BOOK || !stack.hasData(DataComponentTypes.ITEM_MODEL)) {
      return false;
    }
    Key model = stack.getData(DataComponentTypes.ITEM_MODEL);
    // Only the key's value is compared, so a "player_head" model in any namespace qualifies, and
    // the book must also carry some custom data.
    return model != null
        && "player_head".equals(model.value())
        && ProtectedThirdPartyItems.hasAnyCustomData(stack);
  }

  @NotNull
  public static List<ProtectedPdcTagEntry> protectedPdcSeeds() {
    // Copied into a mutable list so the lore-brand entry can be appended; callers get an immutable
    // copy.
    List<ProtectedPdcTagEntry> entries = new ArrayList<>(ProtectedPdcTagSeedFactory.customDataRoots(
        INTEGRATION_KEY,
        CUSTOM_DATA_ROOTS,
        true,
        ProtectedPdcWorthLoreMode.STRIP));
    entries.add(new ProtectedPdcTagEntry(
        "betterpets-pet-book-lore",
        ProtectedPdcTagKind.LORE_BRAND,
        PET_BOOK_LORE_BRAND,
        true,
        true,
        ProtectedPdcWorthLoreMode.STRIP));
    return List.copyOf(entries);
  }
}
