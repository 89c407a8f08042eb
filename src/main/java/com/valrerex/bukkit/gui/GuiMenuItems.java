/*
 * Strips vanilla tooltip rows from GUI items in two layers. The first adds legacy ItemFlags on the
 * item meta. The second extends the hidden set of the TOOLTIP_DISPLAY data component with a fixed
 * list of component types. Neither step touches custom lore.
 */
package com.valrerex.bukkit.gui;

import io.papermc.paper.datacomponent.DataComponentType;
import io.papermc.paper.datacomponent.DataComponentTypes;
import io.papermc.paper.datacomponent.item.TooltipDisplay;

import java.util.HashSet;

import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** GUI menu item helpers for admin modules. */
public final class GuiMenuItems {
  /**
   * Component types whose tooltip lines are hidden, covering effects, enchantments, attributes,
   * patterns, maps, books, food, tools, containers and similar extra lines.
   */
  private static final DataComponentType[] MATERIAL_TOOLTIP_COMPONENTS = {
    DataComponentTypes.FIREWORKS,
    DataComponentTypes.FIREWORK_EXPLOSION,
    DataComponentTypes.POTION_CONTENTS,
    DataComponentTypes.POTION_DURATION_SCALE,
    DataComponentTypes.SUSPICIOUS_STEW_EFFECTS,
    DataComponentTypes.ENCHANTMENTS,
    DataComponentTypes.STORED_ENCHANTMENTS,
    DataComponentTypes.ATTRIBUTE_MODIFIERS,
    DataComponentTypes.BANNER_PATTERNS,
    DataComponentTypes.PROVIDES_BANNER_PATTERNS,
    DataComponentTypes.TRIM,
    DataComponentTypes.PROVIDES_TRIM_MATERIAL,
    DataComponentTypes.INSTRUMENT,
    DataComponentTypes.JUKEBOX_PLAYABLE,
    DataComponentTypes.BUNDLE_CONTENTS,
    DataComponentTypes.MAP_DECORATIONS,
    DataComponentTypes.MAP_ID,
    DataComponentTypes.MAP_COLOR,
    DataComponentTypes.MAP_POST_PROCESSING,
    DataComponentTypes.WRITTEN_BOOK_CONTENT,
    DataComponentTypes.FOOD,
    DataComponentTypes.DAMAGE,
    DataComponentTypes.MAX_DAMAGE,
    DataComponentTypes.TOOL,
    DataComponentTypes.BLOCK_DATA,
    DataComponentTypes.CONTAINER,
    DataComponentTypes.CONTAINER_LOOT,
    DataComponentTypes.CHARGED_PROJECTILES,
    DataComponentTypes.OMINOUS_BOTTLE_AMPLIFIER,
    DataComponentTypes.LODESTONE_TRACKER,
    DataComponentTypes.NOTE_BLOCK_SOUND
  };

  private GuiMenuItems() {}

  /**
   * Hides Minecraft's default tooltip rows (enchants, attributes, unbreakable, destroys/placed-on,
   * dye, trim, and other extra lines like potions/fireworks) while keeping custom Lore.
   */
  public static void hideVanillaTooltipLines(ItemStack stack) {
    // Null and air stacks are skipped because air stacks have no meta to change.
    if (stack == null || stack.getType().isAir()) {
      return;
    }
    applyItemFlags(stack);
    applyTooltipDisplay(stack);
  }

  private static void applyItemFlags(ItemStack stack) {
    ItemMeta meta = stack.getItemMeta();
    // Some stacks have no meta; in that case only the tooltip component step runs.
    if (meta == null) {
      return;
    }
    meta.addItemFlags(
        ItemFlag.HIDE_ENCHANTS,
        ItemFlag.HIDE_ATTRIBUTES,
        ItemFlag.HIDE_UNBREAKABLE,
        ItemFlag.HIDE_DESTROYS,
        ItemFlag.HIDE_PLACED_ON,
        ItemFlag.HIDE_DYE,
        ItemFlag.HIDE_ARMOR_TRIM);
    // getItemMeta returns a copy, so the flags take effect only once the meta is written back.
    stack.setItemMeta(meta);
  }

  private static void applyTooltipDisplay(ItemStack stack) {
    TooltipDisplay.Builder builder = TooltipDisplay.tooltipDisplay();
    if (stack.hasData(DataComponentTypes.TOOLTIP_DISPLAY)) {
      TooltipDisplay existing = stack.getData(DataComponentTypes.TOOLTIP_DISPLAY);
      // Components already hidden are kept, so earlier hiding or repeated calls are merged rather
      // than replaced.
      builder.hiddenComponents(new HashSet<>(existing.hiddenComponents()));
    }
    builder.addHiddenComponents(MATERIAL_TOOLTIP_COMPONENTS);
    // The built component replaces the previous one on the stack.
    stack.setData(DataComponentTypes.TOOLTIP_DISPLAY, builder.build());
  }
}
