// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;

/** A recipe whose ingredients must lie in a shape: rows of characters, each standing for a choice. */
public class ShapedRecipe extends CraftingRecipe {
    private String[] rows = new String[0];
    private final Map<Character, RecipeChoice> choices = new LinkedHashMap<>();

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        super(key, result);
    }

    public ShapedRecipe shape(String... shape) {
        this.rows = shape.clone();
        return this;
    }

    public String[] getShape() {
        return rows.clone();
    }

    public ShapedRecipe setIngredient(char key, RecipeChoice ingredient) {
        choices.put(key, ingredient);
        return this;
    }

    public ShapedRecipe setIngredient(char key, Material ingredient) {
        return setIngredient(key, new RecipeChoice.MaterialChoice(ingredient));
    }

    public Map<Character, RecipeChoice> getChoiceMap() {
        return new LinkedHashMap<>(choices);
    }
}
