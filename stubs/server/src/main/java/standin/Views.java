// Stand-in for the Paper server: picks the view that fits an inventory. Not the real server.
package standin;

import org.bukkit.inventory.Inventory;

/** The view a player gets for an inventory. */
final class Views {
    private Views() {
    }

    static View of(StandinPlayer player, Inventory inventory) {
        String title = inventory instanceof SlotInventory slots ? slots.title : inventory.getType().name();
        return new View(player, inventory, title);
    }

    static View anvil(StandinPlayer player) {
        return new AnvilScreen(player);
    }
}
