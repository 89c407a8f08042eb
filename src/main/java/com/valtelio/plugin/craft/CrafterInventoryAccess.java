/*
 * Finds the crafter block behind an inventory, reads and writes its nine grid slots, and reads and
 * writes the result slot of crafting inventories. resolveCrafter tries a weak per-inventory cache
 * first, then the inventory holder, then the block at the inventory's location. readMatrix and
 * writeMatrix share detectMatrixStart to locate the grid inside an inventory. The static cache is
 * a ConcurrentHashMap shared by all callers and lasts until invalidateCrafterCache empties it.
 */
package com.valtelio.plugin.craft;

import java.lang.ref.WeakReference;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Crafter;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** Resolves crafter block inventories — viewer inventories are not always Bukkit {@link Crafter} holders. */
public final class CrafterInventoryAccess {

    /** Resolved crafter per inventory, held weakly. */
    private static final ConcurrentHashMap<Inventory, WeakReference<Crafter>> CRAFTER_CACHE = new ConcurrentHashMap<>();

    private CrafterInventoryAccess() {
    }

    public static Optional<Crafter> resolveCrafter(Inventory inventory) {
        // Only inventories of type CRAFTER resolve; every other type, including crafting tables,
        // returns empty.
        if (inventory == null || inventory.getType() != InventoryType.CRAFTER) {
            return Optional.empty();
        }
        WeakReference<Crafter> cached = CRAFTER_CACHE.get(inventory);
        // A cleared weak reference is removed with the two-argument remove, which deletes the
        // entry only if it still holds that reference, so a fresh entry put by another thread
        // survives.
        if (cached != null) {
            Crafter crafter = cached.get();
            if (crafter != null) {
                return Optional.of(crafter);
            }
            CRAFTER_CACHE.remove(inventory, cached);
        }
        Optional<Crafter> resolved = resolveCrafterUncached(inventory);
        // Only successful lookups are cached, so a failed one is retried on the next call.
        resolved.ifPresent(crafter -> CRAFTER_CACHE.put(inventory, new WeakReference<>(crafter)));
        return resolved;
    }

    public static void invalidateCrafterCache() {
        CRAFTER_CACHE.clear();
    }

    private static Optional<Crafter> resolveCrafterUncached(Inventory inventory) {
        // The holder checks come first; the location lookup handles viewer inventories whose
        // holder is not a Crafter.
        if (inventory.getHolder() instanceof Crafter crafter) {
            return Optional.of(crafter);
        }
        if (inventory.getHolder() instanceof BlockState state && state instanceof Crafter stateCrafter) {
            return Optional.of(stateCrafter);
        }
        Location location = inventory.getLocation();
        // A null location gives a null block, which crafterFromBlock turns into empty.
        Block block = location == null ? null : location.getBlock();
        return crafterFromBlock(block);
    }

    public static Optional<Block> resolveBlock(Inventory inventory) {
        return resolveCrafter(inventory)
                .map(BlockState::getBlock);
    }

    public static Optional<Crafter> crafterFromBlock(Block block) {
        // Only a block whose material is CRAFTER has its state read.
        if (block == null || block.getType() != Material.CRAFTER) {
            return Optional.empty();
        }
        BlockState state = block.getState();
        if (state instanceof Crafter crafter) {
            return Optional.of(crafter);
        }
        return Optional.empty();
    }

    /** Reads the crafting grid (2×2 or 3×3) from a crafter or crafting inventory. */
    public static Optional<ItemStack[]> readMatrix(Inventory inventory) {
        if (inventory == null) {
            return Optional.empty();
        }
        // For crafters, the raw nine slots are tried first. If they are all empty but the
        // inventory also exposes a crafting matrix with items, the first nine of that matrix are
        // returned as clones. Otherwise the empty raw slots are still returned.
        if (inventory.getType() == InventoryType.CRAFTER || inventory.getHolder() instanceof Crafter) {
            Optional<ItemStack[]> crafterSlots = readCrafterSlots(inventory);
            if (crafterSlots.isPresent()) {
                if (containsAnyItem(crafterSlots.get())) {
                    return crafterSlots;
                }
                if (inventory instanceof CraftingInventory crafting) {
                    ItemStack[] matrix = crafting.getMatrix();
                    if (matrix != null && matrix.length >= 9 && containsAnyItem(matrix)) {
                        return Optional.of(copySlots(matrix, 9));
                    }
                }
                return crafterSlots;
            }
        }
        // A 2×2 matrix gives four slots and a matrix of nine or more gives its first nine; any
        // other length falls through.
        if (inventory instanceof CraftingInventory crafting) {
            ItemStack[] matrix = crafting.getMatrix();
            if (matrix == null) {
                return Optional.empty();
            }
            if (matrix.length == 4) {
                return Optional.of(copySlots(matrix, 4));
            }
            if (matrix.length >= 9) {
                return Optional.of(copySlots(matrix, 9));
            }
        }
        // Only crafter inventories reach the final slot read; everything else is empty.
        if (inventory.getType() != InventoryType.CRAFTER && !(inventory.getHolder() instanceof Crafter)) {
            return Optional.empty();
        }
        return readCrafterSlots(inventory);
    }

    private static Optional<ItemStack[]> readCrafterSlots(Inventory inventory) {
        // Needs at least nine slots. The stacks returned are whatever getItem yields, with no
        // cloning here.
        if (inventory.getSize() >= 9) {
            int start = detectMatrixStart(inventory);
            ItemStack[] slots = new ItemStack[9];
            for (int i = 0; i < 9; i++) {
                slots[i] = inventory.getItem(start + i);
            }
            return Optional.of(slots);
        }
        return Optional.empty();
    }

    public static Optional<ItemStack[]> readMatrix(Block crafterBlock) {
        // flatMap unwraps the nested Optional, so a non-crafter block and an unreadable inventory
        // both give empty.
        return crafterFromBlock(crafterBlock)
                .map(crafter -> readMatrix(crafter.getInventory()))
                .flatMap(opt -> opt);
    }

    /** Writes the grid into a crafting inventory, or into the nine matrix slots of any other inventory. */
    public static void writeMatrix(Inventory inventory, ItemStack[] matrix) {
        // Only four-slot grids or grids of nine or more are written; lengths 0–3 and 5–8 are
        // ignored without notice.
        if (matrix == null || (matrix.length != 4 && matrix.length < 9)) {
            return;
        }
        if (inventory instanceof CraftingInventory crafting) {
            // Entries past the ninth are dropped.
            crafting.setMatrix(copySlots(matrix, matrix.length == 4 ? 4 : 9));
            return;
        }
        // Other inventories start at slot 0, except crafters, which use the detected offset. A
        // four-slot grid fills only the first four slots.
        int start = matrixStart(inventory);
        // Example: a nine-entry matrix written to a plain 27-slot inventory lands in slots 0–8.
        for (int i = 0; i < Math.min(matrix.length, 9); i++) {
            inventory.setItem(start + i, matrix[i] == null ? null : matrix[i].clone());
        }
    }

    private static int matrixStart(Inventory inventory) {
        // Inventories that are not crafters always start at slot 0 here.
        if (inventory.getType() != InventoryType.CRAFTER && !(inventory.getHolder() instanceof Crafter)) {
            return 0;
        }
        return detectMatrixStart(inventory);
    }

    public static void clearResult(Inventory inventory) {
        if (inventory instanceof CraftingInventory crafting) {
            crafting.setResult(null);
        }
    }

    public static void setResult(Inventory inventory, ItemStack result) {
        if (inventory instanceof CraftingInventory crafting) {
            // A clone is passed, so the caller can go on changing its own stack.
            crafting.setResult(result == null ? null : result.clone());
        }
    }

    public static Optional<ItemStack> readResult(Inventory inventory) {
        if (inventory instanceof CraftingInventory crafting) {
            ItemStack result = crafting.getResult();
            // An air result counts as no result.
            return isEmpty(result) ? Optional.empty() : Optional.of(result);
        }
        return Optional.empty();
    }

    private static int detectMatrixStart(Inventory inventory) {
        // Inventories of nine or fewer slots start at 0. A larger crafter starts at 1, so a
        // ten-slot crafter's grid is slots 1–9.
        if (inventory.getSize() <= 9) {
            return 0;
        }
        if (inventory.getType() == InventoryType.CRAFTER || inventory.getHolder() instanceof Crafter) {
            return inventory.getSize() == 9 ? 0 : 1;
        }
        // For other inventories larger than nine, the grid is taken at whichever offset, 0 or 1,
        // has more occupied slots among its nine; ties go to 0.
        int filledAtZero = countFilled(inventory, 0);
        int filledAtOne = countFilled(inventory, 1);
        return filledAtOne > filledAtZero ? 1 : 0;
    }

    private static int countFilled(Inventory inventory, int start) {
        int filled = 0;
        for (int i = 0; i < 9; i++) {
            if (!isEmpty(inventory.getItem(start + i))) {
                filled++;
            }
        }
        return filled;
    }

    private static boolean isEmpty(ItemStack stack) {
        return stack == null || stack.getType().isAir();
    }

    private static boolean containsAnyItem(ItemStack[] matrix) {
        if (matrix == null) {
            return false;
        }
        for (ItemStack stack : matrix) {
            if (!isEmpty(stack)) {
                return true;
            }
        }
        return false;
    }

    private static ItemStack[] copySlots(ItemStack[] matrix, int size) {
        ItemStack[] copy = new ItemStack[size];
        if (matrix == null) {
            return copy;
        }
        int length = Math.min(size, matrix.length);
        for (int i = 0; i < length; i++) {
            ItemStack stack = matrix[i];
            // Air becomes null. If the source is shorter than size, or null, the remaining entries
            // stay null.
            copy[i] = isEmpty(stack) ? null : stack.clone();
        }
        return copy;
    }
}
