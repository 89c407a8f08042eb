// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** A click on a slot of an open view (or outside it). */
public class InventoryClickEvent extends InventoryInteractEvent {
    private final int rawSlot;
    private final ClickType click;
    private final InventoryAction action;
    private final int hotbarKey;

    /**
     * Paper's constructor also takes a slot type, which this stub neither stores nor offers
     * through getSlotType.
     */
    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click, InventoryAction action, int hotbarKey) {
        super(view);
        this.rawSlot = rawSlot;
        this.click = click;
        this.action = action;
        this.hotbarKey = hotbarKey;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public int getSlot() {
        return rawSlot < 0 ? rawSlot : transaction.convertSlot(rawSlot);
    }

    public Inventory getClickedInventory() {
        return transaction.getInventory(rawSlot);
    }

    public ItemStack getCurrentItem() {
        return transaction.getItem(rawSlot);
    }

    public ItemStack getCursor() {
        return transaction.getCursor();
    }

    public ClickType getClick() {
        return click;
    }

    public InventoryAction getAction() {
        return action;
    }

    public int getHotbarButton() {
        return hotbarKey;
    }

    public boolean isShiftClick() {
        return click.isShiftClick();
    }
}
