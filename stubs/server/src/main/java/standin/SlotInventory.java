// Stand-in for the Paper server: an inventory of slots. Not the real server.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import org.bukkit.Location;
import org.bukkit.block.BlockState;
import org.bukkit.block.DoubleChest;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/** Slots of items with an owner and a title; empty slots hold null. */
class SlotInventory implements Inventory {
    final ItemStack[] slots;
    final InventoryType type;
    InventoryHolder holder;
    String title;
    final List<HumanEntity> viewers = new ArrayList<>();

    SlotInventory(InventoryHolder holder, int size, String title) {
        this(holder, size, title, InventoryType.CHEST);
    }

    SlotInventory(InventoryHolder holder, int size, String title, InventoryType type) {
        this.holder = holder;
        this.slots = new ItemStack[size];
        this.title = title;
        this.type = type;
    }

    static boolean empty(ItemStack item) {
        return item == null || item.isEmpty();
    }

    @Override
    public int getSize() {
        return slots.length;
    }

    @Override
    public ItemStack getItem(int index) {
        return slots[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        // The given stack itself is stored, so later changes to it change the slot, unlike Paper,
        // which stores a copy.
        slots[index] = empty(item) ? null : item;
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack rest = items[i].clone();
            for (int slot = 0; slot < slots.length && rest.getAmount() > 0; slot++) {
                ItemStack here = getItem(slot);
                if (here != null && here.isSimilar(rest) && here.getAmount() < here.getMaxStackSize()) {
                    // Only the item's own stack limit caps a slot, and the inventory's maximum
                    // stack size, which Paper also applies, is not used.
                    int moved = Math.min(rest.getAmount(), here.getMaxStackSize() - here.getAmount());
                    here.setAmount(here.getAmount() + moved);
                    rest.setAmount(rest.getAmount() - moved);
                }
            }
            for (int slot = 0; slot < slots.length && rest.getAmount() > 0; slot++) {
                if (getItem(slot) == null && acceptsStorage(slot)) {
                    ItemStack placed = rest.clone();
                    placed.setAmount(Math.min(rest.getAmount(), rest.getMaxStackSize()));
                    setItem(slot, placed);
                    rest.setAmount(rest.getAmount() - placed.getAmount());
                }
            }
            if (rest.getAmount() > 0) {
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    /** Whether {@link #addItem} may fill this empty slot. */
    boolean acceptsStorage(int slot) {
        return true;
    }

    @Override
    public ItemStack[] getContents() {
        ItemStack[] out = new ItemStack[slots.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = getItem(i);
        }
        return out;
    }

    @Override
    public ItemStack[] getStorageContents() {
        return getContents();
    }

    @Override
    public boolean isEmpty() {
        return Arrays.stream(getContents()).allMatch(SlotInventory::empty);
    }

    @Override
    public void clear() {
        for (int i = 0; i < slots.length; i++) {
            setItem(i, null);
        }
    }

    @Override
    public List<HumanEntity> getViewers() {
        return viewers;
    }

    @Override
    public InventoryType getType() {
        return type;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    @Override
    public Location getLocation() {
        if (holder instanceof BlockState state) {
            return state.getLocation();
        }
        return holder instanceof DoubleChest chest ? chest.getLocation() : null;
    }

    @Override
    public Iterator<ItemStack> iterator() {
        return Arrays.asList(getContents()).iterator();
    }
}
