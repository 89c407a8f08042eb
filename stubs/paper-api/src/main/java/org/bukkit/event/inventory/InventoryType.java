// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.event.inventory;

/** Kinds of inventory with their default size. */
public enum InventoryType {
    CHEST(27),
    ENDER_CHEST(27),
    SHULKER_BOX(27),
    DISPENSER(9),
    DROPPER(9),
    FURNACE(3),
    WORKBENCH(10),
    CRAFTING(5),
    ANVIL(3),
    HOPPER(5),
    BARREL(27),
    CRAFTER(9),
    COMPOSTER(1),
    PLAYER(41);

    private final int size;

    InventoryType(int size) {
        this.size = size;
    }

    public int getDefaultSize() {
        return size;
    }
}
