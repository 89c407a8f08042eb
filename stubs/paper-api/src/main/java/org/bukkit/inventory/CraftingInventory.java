// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.inventory;

/** A crafting grid: result in slot 0, the matrix after it. */
public interface CraftingInventory extends Inventory {
    ItemStack getResult();

    void setResult(ItemStack result);

    ItemStack[] getMatrix();

    void setMatrix(ItemStack[] contents);

    Recipe getRecipe();
}
