// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.event.inventory;

import java.util.Map;
import java.util.Set;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** A drag of the cursor's items over several slots. */
public class InventoryDragEvent extends InventoryInteractEvent {
    private final ItemStack newCursor;
    private final Map<Integer, ItemStack> addedItems;

    public InventoryDragEvent(InventoryView view, ItemStack newCursor, Map<Integer, ItemStack> slots) {
        super(view);
        this.newCursor = newCursor;
        this.addedItems = slots;
    }

    public Set<Integer> getRawSlots() {
        return addedItems.keySet();
    }

    public ItemStack getCursor() {
        return newCursor;
    }
}
