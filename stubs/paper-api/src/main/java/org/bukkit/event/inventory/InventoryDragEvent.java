// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.event.inventory;

import java.util.Map;
import java.util.Set;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** A drag of the cursor's items over several slots. */
public class InventoryDragEvent extends InventoryInteractEvent {
    private final ItemStack oldCursor;
    private ItemStack newCursor;
    private final boolean rightClick;
    private final Map<Integer, ItemStack> addedItems;

    public InventoryDragEvent(InventoryView view, ItemStack newCursor, ItemStack oldCursor, boolean rightClick,
                              Map<Integer, ItemStack> slots) {
        super(view);
        this.newCursor = newCursor;
        this.oldCursor = oldCursor;
        this.rightClick = rightClick;
        this.addedItems = slots;
    }

    public Map<Integer, ItemStack> getNewItems() {
        return addedItems;
    }

    public Set<Integer> getRawSlots() {
        return addedItems.keySet();
    }

    public ItemStack getCursor() {
        return newCursor;
    }

    public void setCursor(ItemStack cursor) {
        newCursor = cursor;
    }

    public ItemStack getOldCursor() {
        return oldCursor.clone();
    }

    public boolean isRightClick() {
        return rightClick;
    }
}
