// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.event.inventory;

import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.view.AnvilView;

/** An anvil's inputs or rename text changed. */
public class PrepareAnvilEvent extends PrepareInventoryResultEvent {
    public PrepareAnvilEvent(AnvilView view, ItemStack result) {
        super(view, result);
    }

    @Override
    public AnvilView getView() {
        return (AnvilView) super.getView();
    }

    @Override
    public AnvilInventory getInventory() {
        return (AnvilInventory) super.getInventory();
    }
}
