// Stand-in for the Paper server: a crafting grid. Not the real server.
package standin;

import java.util.HashMap;
import java.util.List;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;

/** Result in slot 0, the matrix after it: 4 slots for a player's own grid, 9 for a crafting table. */
final class CraftingGrid extends SlotInventory implements CraftingInventory {
    Recipe recipe;
    /** The view whose result follows this matrix. */
    CraftingView view;
    /** While above zero, matrix changes are only noted in {@link #dirty}, to be prepared once afterwards. */
    int quiet;
    boolean dirty;

    CraftingGrid(InventoryHolder holder, int size) {
        super(holder, size, size == 5 ? "Crafting" : "Crafting Table", size == 5 ? InventoryType.CRAFTING : InventoryType.WORKBENCH);
    }

    @Override
    boolean acceptsStorage(int slot) {
        return slot > 0;
    }

    /** A change of the matrix, as the game notes on every slot it sets, prepares the result again. */
    @Override
    public void setItem(int index, ItemStack item) {
        super.setItem(index, item);
        if (index > 0) {
            matrixChanged();
        }
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        quiet++;
        try {
            return super.addItem(items);
        } finally {
            quiet--;
            matrixChanged();
        }
    }

    private void matrixChanged() {
        dirty = true;
        if (quiet == 0 && view != null) {
            view.prepare();
        }
    }

    /** A player's own grid has the player as its viewer while no other menu is open. */
    @Override
    public List<HumanEntity> getViewers() {
        if (type == InventoryType.CRAFTING && holder instanceof StandinPlayer owner) {
            return owner.getOpenInventory().top == this ? List.of(owner) : List.of();
        }
        return super.getViewers();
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
        quiet++;
        try {
            for (int i = 1; i < getSize(); i++) {
                setItem(i, i - 1 < contents.length ? contents[i - 1] : null);
            }
        } finally {
            quiet--;
        }
        matrixChanged();
    }

    @Override
    public Recipe getRecipe() {
        return recipe;
    }
}
