// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.SmithingInventory;

/** A click on a smithing result that would take it. */
public class SmithItemEvent extends InventoryClickEvent {
    public SmithItemEvent(InventoryView view, int slot, ClickType click, InventoryAction action) {
        super(view, slot, click, action, -1);
    }

    @Override
    public SmithingInventory getInventory() {
        return (SmithingInventory) super.getInventory();
    }
}
