// Stand-in for the Paper server: what hoppers, crafters, dispensers and droppers do. Not the real server.
package standin;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.block.CrafterCraftEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.CraftingRecipe;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** Block machines, one step at a time, each reporting what it did on the console. */
final class Machines {
    private Machines() {
    }

    /** The inventory of the container block there (a chest pair's 54 slots), or null. */
    static Inventory containerAt(StandinBlock block) {
        BlockState state = block.getState();
        return state instanceof Container container ? container.getInventory() : null;
    }

    /**
     * One hopper cycle: it pushes one item out of the side it faces into the container there, then
     * pulls one item from the container above; each move fires {@link InventoryMoveItemEvent} first.
     */
    static void hopperCycle(StandinBlock hopper) {
        StandinWorld world = hopper.world;
        Inventory own = world.inventory(hopper);
        if (hopper.getType() != Material.HOPPER || own == null) {
            throw new IllegalArgumentException("No hopper at " + hopper);
        }
        StandinBlock target = hopper.getRelative(hopper.getBlockData().getFacing());
        Inventory into = containerAt(target);
        if (into != null && move(own, into)) {
            world.server.out.println("[world] Hopper at " + hopper + " pushed one item into the " + name(target) + " at " + target);
        }
        StandinBlock above = hopper.getRelative(BlockFace.UP);
        Inventory from = containerAt(above);
        if (from != null && move(from, own)) {
            world.server.out.println("[world] Hopper at " + hopper + " pulled one item from the " + name(above) + " at " + above);
        }
    }

    /** Moves one item of the first filled slot, unless a listener cancels the move or there is no room. */
    private static boolean move(Inventory source, Inventory destination) {
        for (int slot = 0; slot < source.getSize(); slot++) {
            ItemStack stack = source.getItem(slot);
            if (SlotInventory.empty(stack)) {
                continue;
            }
            ItemStack one = stack.clone();
            one.setAmount(1);
            int into = -1;
            if (destination.getType() == InventoryType.CRAFTER) {
                into = crafterSlot(destination, one);
                if (into < 0) {
                    continue;
                }
            } else if (!fits(destination, one)) {
                continue;
            }
            InventoryMoveItemEvent event = hopperEvent(source, one, destination);
            if (event.isCancelled()) {
                return false;
            }
            ItemStack moved = event.getItem();
            if (destination.getType() == InventoryType.CRAFTER) {
                ItemStack here = destination.getItem(into);
                if (!SlotInventory.empty(here)) {
                    moved.setAmount(here.getAmount() + moved.getAmount());
                }
                destination.setItem(into, moved);
            } else {
                destination.addItem(moved);
            }
            stack.setAmount(stack.getAmount() - 1);
            source.setItem(slot, stack);
            return true;
        }
        return false;
    }

    private static InventoryMoveItemEvent hopperEvent(Inventory source, ItemStack item, Inventory destination) {
        StandinServer server = (StandinServer) org.bukkit.Bukkit.getServer();
        return server.events.call(new InventoryMoveItemEvent(source, item, destination));
    }

    private static boolean fits(Inventory inventory, ItemStack item) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack here = inventory.getItem(slot);
            if (SlotInventory.empty(here) || here.isSimilar(item) && here.getAmount() < here.getMaxStackSize()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Where a hopper puts an item into a crafter: the slot of the grid holding the fewest of it, an
     * empty slot counting as none, the first such slot on a tie; -1 when no slot takes it.
     */
    private static int crafterSlot(Inventory crafter, ItemStack item) {
        int best = -1;
        int fewest = Integer.MAX_VALUE;
        for (int slot = 0; slot < crafter.getSize(); slot++) {
            ItemStack here = crafter.getItem(slot);
            int count = SlotInventory.empty(here) ? 0 : here.isSimilar(item) && here.getAmount() < here.getMaxStackSize() ? here.getAmount() : -1;
            if (count >= 0 && count < fewest) {
                best = slot;
                fewest = count;
            }
        }
        return best;
    }

    /** A redstone pulse: a crafter crafts once, a dispenser or dropper dispenses one item. */
    static void pulse(StandinBlock block) {
        StandinWorld world = block.world;
        switch (block.getType()) {
            case CRAFTER -> craft(block);
            case DISPENSER, DROPPER -> dispense(block);
            default -> world.server.out.println("[world] The " + name(block) + " at " + block + " does nothing when powered");
        }
    }

    /**
     * Matches the grid against the server's recipes as a crafting table does, fires
     * {@link CrafterCraftEvent}, and unless it is cancelled takes one item from each filled slot and
     * ejects the event's result out of the crafter's front.
     */
    private static void craft(StandinBlock block) {
        StandinWorld world = block.world;
        Inventory grid = world.inventory(block);
        CraftingRecipe recipe = Crafting.match(grid.getContents(), 3);
        if (recipe == null) {
            world.server.out.println("[world] Crafter at " + block + ": no recipe matches the grid");
            return;
        }
        CrafterCraftEvent event = world.server.events.call(new CrafterCraftEvent(block, recipe, recipe.getResult()));
        if (event.isCancelled()) {
            world.server.out.println("[world] Crafter at " + block + ": craft " + recipe.getKey() + " cancelled");
            return;
        }
        ItemStack result = event.getResult();
        for (int slot = 0; slot < grid.getSize(); slot++) {
            ItemStack item = grid.getItem(slot);
            if (!SlotInventory.empty(item)) {
                item.setAmount(item.getAmount() - 1);
                grid.setItem(slot, item);
            }
        }
        world.server.out.println("[world] Crafter at " + block + " crafted " + recipe.getKey() + ": " + View.describe(result));
        String name = block.getBlockData().getOrientation().name();
        eject(block, BlockFace.valueOf(name.substring(0, name.indexOf('_'))), result);
    }

    /** Fires {@link BlockDispenseEvent} for one item of the first filled slot; unless cancelled, it drops in front. */
    private static void dispense(StandinBlock block) {
        StandinWorld world = block.world;
        Inventory inventory = world.inventory(block);
        BlockFace facing = block.getBlockData().getFacing();
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (SlotInventory.empty(stack)) {
                continue;
            }
            ItemStack one = stack.clone();
            one.setAmount(1);
            BlockDispenseEvent event = world.server.events.call(new BlockDispenseEvent(block, one));
            if (event.isCancelled()) {
                world.server.out.println("[world] The " + name(block) + " at " + block + ": dispensing " + View.describe(one) + " cancelled");
                return;
            }
            stack.setAmount(stack.getAmount() - 1);
            inventory.setItem(slot, stack);
            world.dropItemNaturally(block.getRelative(facing).getLocation(), event.getItem());
            return;
        }
        world.server.out.println("[world] The " + name(block) + " at " + block + " is empty");
    }

    /** Into the container in front; what does not fit (or all, with no container there) drops in front. */
    private static void eject(StandinBlock from, BlockFace front, ItemStack item) {
        StandinBlock target = from.getRelative(front);
        Inventory into = containerAt(target);
        if (into != null) {
            for (ItemStack rest : into.addItem(item).values()) {
                from.world.dropItemNaturally(target.getLocation(), rest);
            }
            from.world.server.out.println("[world] Ejected into the " + name(target) + " at " + target);
            return;
        }
        from.world.dropItemNaturally(target.getLocation(), item);
    }

    static String name(StandinBlock block) {
        return block.getType().getKey().getKey();
    }
}
