// Stand-in for the Paper server: a crafting grid. Not the real server.
package standin;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;

/** Result in slot 0, the matrix after it: 4 slots for a player's own grid, 9 for a crafting table. */
final class CraftingGrid extends SlotInventory implements CraftingInventory {
    Recipe recipe;

    CraftingGrid(InventoryHolder holder, int size) {
        super(holder, size, size == 5 ? "Crafting" : "Crafting Table", size == 5 ? InventoryType.CRAFTING : InventoryType.WORKBENCH);
    }

    @Override
    boolean acceptsStorage(int slot) {
        return slot > 0;
    }

    @Override
    public ItemStack getResult() {
        return getItem(0);
    }

    @Override
    public void setResult(ItemStack result) {
        setItem(0, result);
    }

    @Override
    public ItemStack[] getMatrix() {
        ItemStack[] matrix = new ItemStack[getSize() - 1];
        for (int i = 0; i < matrix.length; i++) {
            matrix[i] = getItem(i + 1);
        }
        return matrix;
    }

    @Override
    public void setMatrix(ItemStack[] contents) {
        for (int i = 1; i < getSize(); i++) {
            setItem(i, i - 1 < contents.length ? contents[i - 1] : null);
        }
    }

    @Override
    public Recipe getRecipe() {
        return recipe;
    }
}
