package com.valrerex.bukkit.gui.guide;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Chest layout for showing crafting recipes as a three-by-three grid.
 *
 * <p>The renderer is content-neutral: callers provide the ingredient and result stacks, and
 * this class paints them into the shared shaped-grid/result slots.
 */
public final class RecipeGuideChestRenderer {
    private RecipeGuideChestRenderer() {}

    /** No frame is painted; empty slots serve as filler. */
    public static void paintFrame(@NotNull Inventory inventory) {
    }

    /** Paint a shaped recipe from the Material ingredient map already produced by Bukkit recipe data. */
    public static void paintShaped(
            @NotNull Inventory inventory,
            @NotNull String[] shape,
            @NotNull Map<Character, Material> ingredients,
            @NotNull ItemStack result,
            @NotNull ItemStack arrowIndicator,
            @NotNull Function<Material, ItemStack> ingredientFactory
    ) {
        paintShapedSymbols(inventory, shape, ingredients.keySet(), result, arrowIndicator, symbol -> {
            Material material = ingredients.get(symbol);
            // An unmapped symbol yields null, which the shared painter treats as an empty cell.
            return material == null ? null : ingredientFactory.apply(material);
        });
    }

    /** Shared shaped painter for symbol maps and any other {@code String[]} shape source. */
    public static void paintShapedSymbols(
            @NotNull Inventory inventory,
            @NotNull String[] shape,
            @NotNull Iterable<Character> symbols,
            @NotNull ItemStack result,
            @NotNull ItemStack arrowIndicator,
            @NotNull Function<Character, ItemStack> ingredientBySymbol
    ) {
        // Clear the grid and the result row first so items from a previously shown recipe never
        // stay behind in cells this recipe leaves empty.
        clearWorkArea(inventory);
        for (int row = 0; row < shape.length; row++) {
            String line = shape[row];
            for (int col = 0; col < line.length(); col++) {
                char symbol = line.charAt(col);
                // Spaces in a shape row mark empty cells and are never looked up.
                if (symbol == ' ') continue;
                ItemStack stack = ingredientBySymbol.apply(symbol);
                // A symbol with no stack is skipped, leaving its cell empty rather than failing.
                if (stack == null) continue;
                int slot = ShapedRecipeGridSlots.shapedSlot(row, col);
                inventory.setItem(slot, stack);
            }
        }
        // Arrow and result always take slots 23 and 24, the same spots every paint method uses.
        inventory.setItem(23, arrowIndicator);
        inventory.setItem(24, result.clone());
    }

    /** Paint shapeless recipes by centering ingredients in the active row of the shared grid. */
    public static void paintShapeless(
            @NotNull Inventory inventory,
            @NotNull List<ItemStack> ingredients,
            @NotNull ItemStack result,
            @NotNull ItemStack arrowIndicator
    ) {
        clearWorkArea(inventory);
        int[] slots = {18, 19, 20, 21, 22};
        // Centers within the five slots left of the arrow, e.g. 3 ingredients start at
        // (5 - 3) / 2 = 1, filling 19, 20, 21; more than five clamps the start to 0.
        int start = Math.max(0, (slots.length - ingredients.size()) / 2);
        // At most five ingredients are painted; extras are ignored.
        for (int i = 0; i < ingredients.size() && i < slots.length; i++) {
            inventory.setItem(slots[start + i], ingredients.get(i).clone());
        }
        inventory.setItem(23, arrowIndicator);
        inventory.setItem(24, result.clone());
    }

    /** Specialised paint for {@code held + required -> output} pages. */
    public static void paintUnlock(
            @NotNull Inventory inventory,
            @NotNull ItemStack key,
            @NotNull ItemStack identifiedCrate,
            @NotNull ItemStack unlockedCrate,
            @NotNull ItemStack plusIndicator,
            @NotNull ItemStack arrowIndicator
    ) {
        clearWorkArea(inventory);
        inventory.setItem(19, key.clone());
        inventory.setItem(20, plusIndicator);
        inventory.setItem(21, identifiedCrate.clone());
        inventory.setItem(23, arrowIndicator);
        inventory.setItem(24, unlockedCrate.clone());
    }

    /** A readable default ingredient for material-only recipe records. */
    public static @NotNull ItemStack defaultIngredient(@NotNull Material material) {
        ItemStack stack = new ItemStack(material);
        stack.editMeta(meta -> meta.setDisplayName("§f" + formatMaterial(material)));
        return stack;
    }

    /** Title-case a Bukkit material constant for GUI labels. */
    public static @NotNull String formatMaterial(@NotNull Material material) {
        // e.g. DIAMOND_SWORD becomes "diamond sword" and then "Diamond sword"; only the first
        // letter is upper-cased.
        String raw = material.name().toLowerCase(java.util.Locale.ROOT).replace('_', ' ');
        // Guards the substring calls below against an empty name.
        if (raw.isEmpty()) return material.name();
        return raw.substring(0, 1).toUpperCase(java.util.Locale.ROOT) + raw.substring(1);
    }

    private static void clearWorkArea(@NotNull Inventory inventory) {
        for (int slot : ShapedRecipeGridSlots.SHAPED_GRID) {
            inventory.setItem(slot, null);
        }
        for (int slot : new int[]{19, 20, 21, 22, 23, 18, 20, 21, 23, 24}) {
            inventory.setItem(slot, null);
        }
    }
}
