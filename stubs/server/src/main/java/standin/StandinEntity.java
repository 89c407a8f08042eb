// Stand-in for the Paper server: entities in the world (block displays, dropped items). Not the real server.
package standin;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Transformation;

/** An entity with an id and a place; it leaves the world on {@link #remove()}. */
abstract class StandinEntity implements Entity {
    final StandinWorld world;
    final UUID id = UUID.randomUUID();
    final Location location;
    boolean valid;
    boolean visibleByDefault = true;

    StandinEntity(StandinWorld world, Location location) {
        this.world = world;
        this.location = location.clone();
        this.location.setWorld(world);
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public StandinWorld getWorld() {
        return world;
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    @Override
    public void remove() {
        valid = false;
        world.entities.remove(this);
    }

    /**
     * Ignored, as are gravity, invulnerability and silence below, unlike Paper, where the entity
     * keeps these flags.
     */
    @Override
    public void setPersistent(boolean persistent) {
    }

    @Override
    public void setVisibleByDefault(boolean visible) {
        this.visibleByDefault = visible;
    }

    @Override
    public boolean isVisibleByDefault() {
        return visibleByDefault;
    }

    @Override
    public void setGravity(boolean gravity) {
    }

    @Override
    public void setInvulnerable(boolean invulnerable) {
    }

    @Override
    public void setSilent(boolean silent) {
    }

    /** Where the entity is, as the console shows it. */
    String where() {
        return String.format(java.util.Locale.ROOT, "%.2f %.2f %.2f", location.getX(), location.getY(), location.getZ());
    }

    /** A display entity showing a block (air until set). */
    static final class BlockDisplayEntity extends StandinEntity implements BlockDisplay {
        private BlockData block = new Data(Material.AIR);

        BlockDisplayEntity(StandinWorld world, Location location) {
            super(world, location);
        }

        @Override
        public BlockData getBlock() {
            return block.clone();
        }

        @Override
        public void setBlock(BlockData block) {
            this.block = block.clone();
        }

        /**
         * The transformation and the brightness are both dropped, unlike Paper, which keeps them
         * on the display.
         */
        @Override
        public void setTransformation(Transformation transformation) {
        }

        @Override
        public void setBrightness(Brightness brightness) {
        }
    }

    /** An item stack lying in the world. */
    static final class ItemEntity extends StandinEntity implements Item {
        private ItemStack stack;

        ItemEntity(StandinWorld world, Location location, ItemStack stack) {
            super(world, location);
            this.stack = stack.clone();
        }

        @Override
        public ItemStack getItemStack() {
            return stack.clone();
        }
    }
}
