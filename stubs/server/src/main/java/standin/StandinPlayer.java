// Stand-in for the Paper server: a player on the server. Not the real server.
package standin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import org.bukkit.ChatColor;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.RayTraceResult;

/** A player: name, id, op flag and permissions, inventory, cursor, open view, position and chat. */
public final class StandinPlayer implements Player {
    final StandinServer server;
    private final String name;
    private final UUID id;
    private final PlayerSlots inventory = new PlayerSlots(this);
    private final CraftingGrid ownGrid = new CraftingGrid(this, 5);
    private final View ownView;
    private View open;
    private ItemStack cursor;
    private boolean op;
    boolean online = true;
    boolean sneaking;
    Location location;
    final Map<String, Boolean> permissions = new HashMap<>();
    final Set<UUID> shownEntities = new HashSet<>();

    StandinPlayer(StandinServer server, String name) {
        this.server = server;
        this.name = name;
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
        this.ownView = new CraftingView(this, ownGrid, "Crafting");
        this.open = ownView;
        this.location = server.world().spawnLocation();
    }

    private void receive(String prefix, String text) {
        for (String line : text.split("\n")) {
            server.out.println("[" + prefix + " " + name + "] " + line);
        }
    }

    @Override
    public void sendMessage(String message) {
        receive("chat →", ChatColor.stripColor(message));
    }

    @Override
    public void sendMessage(Component message) {
        receive("chat →", Text.plain(message));
    }

    @Override
    public void sendActionBar(Component message) {
        receive("action bar →", Text.plain(message));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public void setOp(boolean op) {
        this.op = op;
    }

    /** Grants or takes a permission node, as a permissions plug-in would. */
    public void setPermission(String node, Boolean value) {
        if (value == null) {
            permissions.remove(node.toLowerCase(Locale.ROOT));
        } else {
            permissions.put(node.toLowerCase(Locale.ROOT), value);
        }
    }

    @Override
    public boolean hasPermission(String node) {
        Boolean set = permissions.get(node.toLowerCase(Locale.ROOT));
        return set != null ? set : server.plugins.defaultPermission(node, op);
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    @Override
    public PlayerSlots getInventory() {
        return inventory;
    }

    @Override
    public View getOpenInventory() {
        return open;
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        return open(Views.of(this, inventory));
    }

    /** Opens a view: closes the current one, then fires the open event. */
    View open(View view) {
        closeInventory();
        server.events.call(new InventoryOpenEvent(view));
        open = view;
        view.top.getViewers().add(this);
        return view;
    }

    @Override
    public InventoryView openAnvil(Location location, boolean force) {
        // Both arguments are ignored and an anvil view always opens, while Bukkit, when force is
        // false and no anvil stands at the location, opens nothing and returns null.
        return open(Views.anvil(this));
    }

    @Override
    public void closeInventory() {
        if (open == ownView) {
            ownView.closing();
            return;
        }
        View closing = open;
        server.events.call(new InventoryCloseEvent(closing));
        closing.closing();
        closing.top.getViewers().remove(this);
        open = ownView;
        if (!SlotInventory.empty(cursor)) {
            giveOrDrop(cursor);
            cursor = null;
        }
    }

    /** Puts items in the inventory; what does not fit drops at the player's feet. */
    void giveOrDrop(ItemStack item) {
        inventory.addItem(item).values().forEach(rest -> getWorld().dropItemNaturally(getLocation(), rest));
    }

    @Override
    public ItemStack getItemOnCursor() {
        return cursor == null ? ItemStack.empty() : cursor;
    }

    @Override
    public void setItemOnCursor(ItemStack item) {
        cursor = SlotInventory.empty(item) ? null : item;
    }

    /**
     * Does nothing here; on the server it resends the player's whole inventory to the client.
     */
    @Override
    public void updateInventory() {
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public boolean isValid() {
        return online;
    }

    @Override
    public void remove() {
    }

    @Override
    public void setPersistent(boolean persistent) {
    }

    /**
     * The argument is ignored and isVisibleByDefault always gives true, while Paper stores the
     * flag and hides the entity from players who were not shown it.
     */
    @Override
    public void setVisibleByDefault(boolean visible) {
    }

    @Override
    public boolean isVisibleByDefault() {
        return true;
    }

    /**
     * These three setters ignore their argument, where the server changes the gravity,
     * invulnerable and silent flags.
     */
    @Override
    public void setGravity(boolean gravity) {
    }

    @Override
    public void setInvulnerable(boolean invulnerable) {
    }

    @Override
    public void setSilent(boolean silent) {
    }

    @Override
    public void showEntity(Plugin plugin, Entity entity) {
        shownEntities.add(entity.getUniqueId());
    }

    @Override
    public boolean canSee(Entity entity) {
        return entity.isVisibleByDefault() || shownEntities.contains(entity.getUniqueId());
    }

    /** Eye height above the feet. */
    static final double EYE_HEIGHT = 1.62;

    @Override
    public RayTraceResult rayTraceBlocks(double maxDistance, FluidCollisionMode fluidCollisionMode) {
        // The fluid mode is ignored: water and lava are always passed through, as
        // FluidCollisionMode.NEVER does on the server.
        Location eye = getLocation().add(0, EYE_HEIGHT, 0);
        return ((StandinWorld) getWorld()).rayTrace(eye, eye.getDirection(), maxDistance);
    }
}
