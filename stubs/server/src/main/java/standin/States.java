// Stand-in for the Paper server: block states and the inventories of container blocks. Not the real server.
package standin;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.block.Container;
import org.bukkit.block.Crafter;
import org.bukkit.block.DoubleChest;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Snapshots of blocks ({@link StandinBlock#getState()}): type and data as they were, and for containers a
 * copy of the items and the custom name; {@link BlockState#update} writes them back.
 */
final class States {
    private States() {
    }

    /** The inventory a container block of this type has, or null. */
    static InventoryType inventoryType(Material material) {
        return switch (material) {
            case CHEST, TRAPPED_CHEST -> InventoryType.CHEST;
            case BARREL -> InventoryType.BARREL;
            case HOPPER -> InventoryType.HOPPER;
            case DISPENSER -> InventoryType.DISPENSER;
            case DROPPER -> InventoryType.DROPPER;
            case FURNACE, BLAST_FURNACE, SMOKER -> InventoryType.FURNACE;
            case CRAFTER -> InventoryType.CRAFTER;
            default -> null;
        };
    }

    /** A menu's default title for a container block. */
    static String defaultTitle(Material material) {
        return Text.english(material.getKey().getKey());
    }

    static Snapshot capture(StandinBlock block) {
        Data data = block.world.dataAt(block.x, block.y, block.z).clone();
        return switch (data.getMaterial()) {
            case CHEST, TRAPPED_CHEST -> new ChestState(block, data);
            case CRAFTER -> new CrafterState(block, data);
            default -> inventoryType(data.getMaterial()) != null ? new ContainerState(block, data) : new Snapshot(block, data);
        };
    }

    /** The live inventory of one container block; its holder is a fresh state of the block, as on a server. */
    static final class BlockInventory extends SlotInventory {
        final StandinBlock block;

        BlockInventory(StandinBlock block, Material material) {
            super(null, inventoryType(material).getDefaultSize(), defaultTitle(material), inventoryType(material));
            this.block = block;
        }

        /** Null once the block is no longer a container. */
        @Override
        public Container getHolder() {
            return block.getState() instanceof Container container ? container : null;
        }

        @Override
        public Location getLocation() {
            return block.getLocation();
        }
    }

    /** The 54 slots of a joined pair of chests: the LEFT half's 27, then the RIGHT half's. */
    static final class PairInventory extends SlotInventory {
        final StandinBlock left;
        final StandinBlock right;

        PairInventory(StandinBlock left, StandinBlock right, String title) {
            super(null, 54, title, InventoryType.CHEST);
            this.left = left;
            this.right = right;
        }

        private Inventory half(int index) {
            return index < 27 ? left.world.inventory(left) : right.world.inventory(right);
        }

        @Override
        public ItemStack getItem(int index) {
            return half(index).getItem(index % 27);
        }

        @Override
        public void setItem(int index, ItemStack item) {
            half(index).setItem(index % 27, item);
        }

        @Override
        public DoubleChest getHolder() {
            return new DoubleChest(this, (Container) left.getState(), (Container) right.getState());
        }

        @Override
        public Location getLocation() {
            return left.getLocation();
        }
    }

    /** A block's type and data as they were when taken. */
    static class Snapshot implements BlockState {
        final StandinBlock block;
        final Data data;

        Snapshot(StandinBlock block, Data data) {
            this.block = block;
            this.data = data;
        }

        @Override
        public StandinBlock getBlock() {
            return block;
        }

        @Override
        public Location getLocation() {
            return block.getLocation();
        }

        @Override
        public StandinWorld getWorld() {
            return block.world;
        }

        /** Without force, fails when the block's type changed since the snapshot; otherwise writes type and data. */
        @Override
        public boolean update(boolean force, boolean applyPhysics) {
            if (block.getType() != data.getMaterial() && !force) {
                return false;
            }
            if (!block.world.dataAt(block.x, block.y, block.z).equals(data)) {
                block.world.set(block.x, block.y, block.z, data.clone());
            }
            return true;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "{" + block + " " + data.getAsString() + "}";
        }
    }

    /** A container block's state: a copy of its items and its custom name, written back by update. */
    static class ContainerState extends Snapshot implements Container {
        final SlotInventory snapshot;
        String name;

        ContainerState(StandinBlock block, Data data) {
            super(block, data);
            SlotInventory live = block.world.inventory(block);
            this.snapshot = new SlotInventory(this, live.getSize(), live.title, live.getType());
            for (int slot = 0; slot < live.getSize(); slot++) {
                ItemStack item = live.getItem(slot);
                snapshot.setItem(slot, item == null ? null : item.clone());
            }
            this.name = block.world.customName(block);
        }

        /** The block's own live inventory. */
        @Override
        public Inventory getInventory() {
            return block.world.inventory(block);
        }

        @Override
        public Inventory getSnapshotInventory() {
            return snapshot;
        }

        @Override
        public void setCustomName(String name) {
            this.name = name;
        }

        @Override
        public String getCustomName() {
            return name;
        }

        @Override
        public boolean update(boolean force, boolean applyPhysics) {
            if (!super.update(force, applyPhysics)) {
                return false;
            }
            SlotInventory live = block.world.inventory(block);
            if (live != null && live.getSize() == snapshot.getSize()) {
                for (int slot = 0; slot < live.getSize(); slot++) {
                    ItemStack item = snapshot.getItem(slot);
                    live.setItem(slot, item == null ? null : item.clone());
                }
            }
            block.world.setCustomName(block, name);
            return true;
        }
    }

    /** A chest: its inventory is the pair's 54 slots while joined, its block inventory its own 27. */
    static final class ChestState extends ContainerState implements Chest {
        ChestState(StandinBlock block, Data data) {
            super(block, data);
        }

        @Override
        public Inventory getInventory() {
            StandinBlock partner = block.world.chestPartner(block);
            if (partner == null) {
                return getBlockInventory();
            }
            boolean left = data.getType() == org.bukkit.block.data.type.Chest.Type.LEFT;
            StandinBlock leftHalf = left ? block : partner;
            StandinBlock rightHalf = left ? partner : block;
            String title = block.world.customName(leftHalf) != null ? block.world.customName(leftHalf) : block.world.customName(rightHalf);
            return new PairInventory(leftHalf, rightHalf, title == null ? "Large Chest" : ChatColor.stripColor(title));
        }

        @Override
        public Inventory getBlockInventory() {
            return block.world.inventory(block);
        }
    }

    /** The crafter's state; its inventory is the 3×3 grid (type CRAFTER). */
    static final class CrafterState extends ContainerState implements Crafter {
        CrafterState(StandinBlock block, Data data) {
            super(block, data);
        }
    }
}
