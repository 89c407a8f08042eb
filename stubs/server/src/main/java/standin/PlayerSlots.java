// Stand-in for the Paper server: a player's inventory. Not the real server.
package standin;

import java.util.Arrays;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** 0-8 hotbar, 9-35 storage, 36-39 armour (feet to head), 40 off hand. */
final class PlayerSlots extends SlotInventory implements PlayerInventory {
    private int held;

    PlayerSlots(StandinPlayer owner) {
        super(owner, 41, "Inventory", InventoryType.PLAYER);
    }

    @Override
    boolean acceptsStorage(int slot) {
        return slot < 36;
    }

    @Override
    public ItemStack[] getStorageContents() {
        return Arrays.copyOf(getContents(), 36);
    }

    @Override
    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(held);
        return item == null ? ItemStack.empty() : item;
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        setItem(held, item);
    }

    @Override
    public ItemStack getItemInOffHand() {
        ItemStack item = getItem(40);
        return item == null ? ItemStack.empty() : item;
    }

    @Override
    public void setItemInOffHand(ItemStack item) {
        setItem(40, item);
    }

    @Override
    public ItemStack getItem(EquipmentSlot slot) {
        return switch (slot) {
            case HAND -> getItemInMainHand();
            case OFF_HAND -> getItemInOffHand();
            case FEET -> getItem(36);
            case LEGS -> getItem(37);
            case CHEST -> getItem(38);
            case HEAD -> getItem(39);
        };
    }

    @Override
    public int getHeldItemSlot() {
        return held;
    }

    @Override
    public void setHeldItemSlot(int slot) {
        // Any number is stored, unlike Paper, which throws IllegalArgumentException for a slot
        // outside 0 to 8.
        held = slot;
    }
}
