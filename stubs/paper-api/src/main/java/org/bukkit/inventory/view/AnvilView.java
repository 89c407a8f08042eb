// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.inventory.view;

import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.InventoryView;

/** The view of an open anvil, with the text typed into its rename field. */
public interface AnvilView extends InventoryView {
    @Override
    AnvilInventory getTopInventory();

    String getRenameText();

    void setRepairCost(int cost);

    void setMaximumRepairCost(int cost);
}
