// Stand-in for the Paper server: crafting tables, crafters and recipe matching. Not the real server.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.CraftingRecipe;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;

/** Recipe matching, a few of the game's own recipes, and opening a crafting table. */
final class Crafting {
    private Crafting() {
    }

    /** The console's lines for crafting. */
    static void install(Console console) {
        console.register("craft", "craft — opens a crafting table, as a right click on one does", args -> openTable(console.actor()));
    }

    /** Opens a 3x3 crafting table for the player. */
    static View openTable(StandinPlayer player) {
        return player.open(new CraftingView(player, new CraftingGrid(player, 10), "Crafting"));
    }

    /**
     * A few of the game's own recipes, with the ingredients their item tags stand for, so that
     * items of these types (compressed ones too: same type, extra data) match them as in the game.
     */
    static void addVanillaRecipes(StandinServer server) {
        server.addRecipe(new ShapelessRecipe(NamespacedKey.minecraft("oak_planks"), new ItemStack(Material.OAK_PLANKS, 4))
                .addIngredient(new RecipeChoice.MaterialChoice(Material.OAK_LOG, Material.OAK_WOOD)));
        server.addRecipe(new ShapedRecipe(NamespacedKey.minecraft("furnace"), new ItemStack(Material.FURNACE))
                .shape("###", "# #", "###")
                .setIngredient('#', new RecipeChoice.MaterialChoice(Material.COBBLESTONE, Material.BLACKSTONE, Material.COBBLED_DEEPSLATE)));
        server.addRecipe(new ShapedRecipe(NamespacedKey.minecraft("iron_block"), new ItemStack(Material.IRON_BLOCK))
                .shape("###", "###", "###")
                .setIngredient('#', Material.IRON_INGOT));
    }

    /**
     * The first crafting recipe of the server, in the order they were added, that a matrix of this
     * width (row-major, null for an empty slot) matches; null when none does.
     */
    static CraftingRecipe match(ItemStack[] matrix, int width) {
        ItemStack[] items = new ItemStack[matrix.length];
        for (int i = 0; i < matrix.length; i++) {
            items[i] = SlotInventory.empty(matrix[i]) ? null : matrix[i];
        }
        if (Arrays.stream(items).allMatch(item -> item == null)) {
            return null;
        }
        for (Recipe recipe : ((StandinServer) Bukkit.getServer()).recipes.values()) {
            if (recipe instanceof ShapedRecipe shaped && matchesShaped(shaped, items, width)
                    || recipe instanceof ShapelessRecipe shapeless && matchesShapeless(shapeless, items)) {
                return (CraftingRecipe) recipe;
            }
        }
        return null;
    }

    /**
     * The shape without its blank outer rows and columns, placed at any offset in the grid, as it
     * is or mirrored left to right; every cell outside it must be empty.
     */
    private static boolean matchesShaped(ShapedRecipe recipe, ItemStack[] items, int width) {
        String[] shape = trim(recipe.getShape());
        if (shape.length == 0) {
            return false;
        }
        int height = items.length / width;
        int shapeWidth = shape[0].length();
        Map<Character, RecipeChoice> choices = recipe.getChoiceMap();
        for (int top = 0; top + shape.length <= height; top++) {
            for (int left = 0; left + shapeWidth <= width; left++) {
                if (matchesAt(shape, choices, items, width, top, left, false)
                        || matchesAt(shape, choices, items, width, top, left, true)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean matchesAt(String[] shape, Map<Character, RecipeChoice> choices, ItemStack[] items,
                                     int width, int top, int left, boolean mirrored) {
        int shapeWidth = shape[0].length();
        for (int i = 0; i < items.length; i++) {
            int row = i / width - top;
            int column = i % width - left;
            RecipeChoice choice = null;
            if (row >= 0 && row < shape.length && column >= 0 && column < shapeWidth) {
                char key = shape[row].charAt(mirrored ? shapeWidth - 1 - column : column);
                choice = key == ' ' ? null : choices.get(key);
            }
            if (choice == null ? items[i] != null : items[i] == null || !choice.test(items[i])) {
                return false;
            }
        }
        return true;
    }

    /** Rows of equal width, without the blank rows and columns around the ingredients. */
    private static String[] trim(String[] shape) {
        int width = Arrays.stream(shape).mapToInt(String::length).max().orElse(0);
        List<String> rows = new ArrayList<>();
        for (String row : shape) {
            rows.add(row + " ".repeat(width - row.length()));
        }
        while (!rows.isEmpty() && rows.get(0).isBlank()) {
            rows.remove(0);
        }
        while (!rows.isEmpty() && rows.get(rows.size() - 1).isBlank()) {
            rows.remove(rows.size() - 1);
        }
        if (rows.isEmpty()) {
            return new String[0];
        }
        int first = width;
        int last = -1;
        for (String row : rows) {
            for (int column = 0; column < width; column++) {
                if (row.charAt(column) != ' ') {
                    first = Math.min(first, column);
                    last = Math.max(last, column);
                }
            }
        }
        int from = first;
        int to = last + 1;
        return rows.stream().map(row -> row.substring(from, to)).toArray(String[]::new);
    }

    /** Each ingredient takes a different filled slot, and no filled slot is left over. */
    private static boolean matchesShapeless(ShapelessRecipe recipe, ItemStack[] items) {
        List<ItemStack> filled = Arrays.stream(items).filter(item -> item != null).toList();
        List<RecipeChoice> ingredients = recipe.getChoiceList();
        return ingredients.size() == filled.size() && assign(ingredients, 0, filled, new boolean[filled.size()]);
    }

    private static boolean assign(List<RecipeChoice> ingredients, int next, List<ItemStack> filled, boolean[] used) {
        if (next == ingredients.size()) {
            return true;
        }
        for (int i = 0; i < filled.size(); i++) {
            if (!used[i] && ingredients.get(next).test(filled.get(i))) {
                used[i] = true;
                if (assign(ingredients, next + 1, filled, used)) {
                    return true;
                }
                used[i] = false;
            }
        }
        return false;
    }
}
