// Stand-in for the Paper server: the console lines for the world and the player in it. Not the real server.
package standin;

import java.util.Locale;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Container;
import org.bukkit.block.Orientation;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/** Moving and turning the actor, their clicks and hands, and looking at and changing blocks. */
final class WorldConsole {
    /** How far a player reaches to click a block. */
    private static final double REACH = 5.0;

    private final Console console;

    private WorldConsole(Console console) {
        this.console = console;
    }

    static void install(Console console) {
        WorldConsole lines = new WorldConsole(console);
        console.register("tp", "tp <x> <y> <z> [yaw] [pitch] — moves the actor and turns their view, as /tp does", lines::tp);
        console.register("look", "look <yaw> <pitch> — turns the actor's view (yaw 0 faces south, pitch 90 down)", lines::look);
        console.register("rightclick", "rightclick [x y z] — a right click with the main hand on the block looked at (or that block)", lines::rightClick);
        console.register("sneak", "sneak [on|off] — the actor starts (or stops) sneaking", args -> {
            // Only the flag changes: no PlayerToggleSneakEvent is fired, while Paper fires one
            // when a player starts or stops sneaking, so listeners here cannot see or cancel it.
            console.actor().sneaking = args.length == 0 || !args[0].equalsIgnoreCase("off");
            console.server.out.println(console.actor().getName() + (console.actor().sneaking ? " is sneaking" : " stops sneaking"));
        });
        console.register("hold", "hold <0-8> — selects a hotbar slot", lines::hold);
        console.register("swap", "swap — swaps the items of main and off hand", lines::swap);
        console.register("drop", "drop [all] — drops one of the held items (or the stack)", lines::drop);
        console.register("setblock", "setblock <x> <y> <z> <block>[properties] — sets a block, as /setblock does", lines::setBlock);
        console.register("blocks", "blocks <x1> <y1> <z1> <x2> <y2> <z2> — prints the non-air blocks of a box, with names and items", lines::blocks);
        console.register("put", "put <x> <y> <z> <item> [amount] — puts items straight into a container block, as /item does", lines::put);
        console.register("hopper", "hopper <x> <y> <z> [cycles] — the hopper there pushes one item on and pulls one from above, per cycle", lines::hopper);
        console.register("power", "power <x> <y> <z> — a redstone pulse: a crafter crafts, a dispenser or dropper dispenses", args ->
                Machines.pulse(lines.world().getBlockAt(integer(args[0]), integer(args[1]), integer(args[2]))));
        console.register("displays", "displays — the block displays the actor can see", lines::displays);
        console.register("drops", "drops — the items lying in the world", args -> {
            for (StandinEntity entity : lines.world().entities) {
                if (entity instanceof StandinEntity.ItemEntity item) {
                    console.server.out.println("  " + item.where() + ": " + View.describe(item.getItemStack()));
                }
            }
        });
    }

    private StandinWorld world() {
        return console.server.world();
    }

    private static int integer(String text) {
        return Integer.parseInt(text);
    }

    private void tp(String[] args) {
        StandinPlayer player = console.actor();
        Location to = new Location(world(), Double.parseDouble(args[0]), Double.parseDouble(args[1]), Double.parseDouble(args[2]),
                args.length > 3 ? Float.parseFloat(args[3]) : player.location.getYaw(),
                args.length > 4 ? Float.parseFloat(args[4]) : player.location.getPitch());
        // The location is replaced directly with no PlayerTeleportEvent, while a /tp on Paper
        // fires that event and a cancelled one leaves the player where they were.
        player.location = to;
        console.server.out.println("Teleported " + player.getName() + " to " + to.getX() + ", " + to.getY() + ", " + to.getZ()
                + " (yaw " + to.getYaw() + ", pitch " + to.getPitch() + ")");
    }

    private void look(String[] args) {
        StandinPlayer player = console.actor();
        // The view turns with no PlayerMoveEvent, which Paper fires for a change of yaw or pitch
        // as well as of position.
        player.location.setYaw(Float.parseFloat(args[0]));
        player.location.setPitch(Float.parseFloat(args[1]));
        RayTraceResult aim = player.rayTraceBlocks(REACH, org.bukkit.FluidCollisionMode.NEVER);
        console.server.out.println(player.getName() + " looks at yaw " + args[0] + ", pitch " + args[1]
                + (aim == null ? " (no block in reach)" : " (at " + Machines.name((StandinBlock) aim.getHitBlock()) + " " + aim.getHitBlock()
                + ", face " + aim.getHitBlockFace() + ")"));
    }

    /**
     * Fires {@link PlayerInteractEvent} for the main hand; unless the block's use is denied an
     * interactable block is used (containers and crafting tables open), otherwise unless the item's
     * use is denied a held block is placed against the clicked face.
     */
    private void rightClick(String[] args) {
        StandinPlayer player = console.actor();
        StandinWorld world = world();
        Location eye = player.getLocation().add(0, StandinPlayer.EYE_HEIGHT, 0);
        StandinBlock clicked;
        BlockFace face;
        if (args.length >= 3) {
            clicked = world.getBlockAt(integer(args[0]), integer(args[1]), integer(args[2]));
            face = faceToward(clicked, eye);
        } else {
            RayTraceResult aim = world.rayTrace(eye, eye.getDirection(), REACH);
            clicked = aim == null ? null : (StandinBlock) aim.getHitBlock();
            face = aim == null || aim.getHitBlockFace() == null ? BlockFace.UP : aim.getHitBlockFace();
        }
        ItemStack hand = player.getInventory().getItemInMainHand();
        ItemStack item = SlotInventory.empty(hand) ? null : hand;
        if (clicked == null) {
            // Fired here even with an empty hand, while the game client sends nothing for an
            // empty-handed right click in the air, so Paper fires no event then.
            PlayerInteractEvent event = console.server.events.call(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, item, null, null, EquipmentSlot.HAND));
            console.server.out.println("(right click in the air" + (event.useItemInHand() == Event.Result.DENY ? ", denied)" : ")"));
            return;
        }
        PlayerInteractEvent event = console.server.events.call(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, item, clicked, face, EquipmentSlot.HAND));
        Material type = clicked.getType();
        boolean useBlock = event.useInteractedBlock() != Event.Result.DENY;
        boolean useItem = event.useItemInHand() != Event.Result.DENY;
        if (useBlock && type.isInteractable() && !(player.isSneaking() && item != null)) {
            use(player, clicked);
            return;
        }
        if (useItem && item != null && item.getType().isBlock()) {
            place(player, clicked, face, hand);
            return;
        }
        console.server.out.println(!useBlock && !useItem ? "(right click denied)" : "(right click on the " + Machines.name(clicked) + " at " + clicked + ")");
    }

    private void use(StandinPlayer player, StandinBlock clicked) {
        if (clicked.getType() == Material.CRAFTING_TABLE) {
            Crafting.openTable(player);
            return;
        }
        if (clicked.getState() instanceof Container container) {
            player.openInventory(container.getInventory());
            return;
        }
        console.server.out.println("(" + player.getName() + " uses the " + Machines.name(clicked) + " at " + clicked + ")");
    }

    /**
     * Sets the block where it goes (the clicked block itself when it is air or a plant, else the one
     * against the face), fires {@link BlockPlaceEvent}, and puts the old block back when cancelled,
     * else takes one item from the hand.
     */
    private void place(StandinPlayer player, StandinBlock clicked, BlockFace face, ItemStack hand) {
        StandinBlock target = replaceable(clicked.getType()) ? clicked : clicked.getRelative(face);
        if (!replaceable(target.getType())) {
            console.server.out.println("(no room to place at " + target + ")");
            return;
        }
        Data data = placed(hand.getType(), player, face);
        States.Snapshot replaced = target.getState();
        target.setBlockData(data, true);
        BlockPlaceEvent event = console.server.events.call(new BlockPlaceEvent(target, replaced, clicked, hand, player, EquipmentSlot.HAND));
        if (event.isCancelled()) {
            replaced.update(true, false);
            console.server.out.println("(placing " + hand.getType().getKey() + " cancelled)");
            return;
        }
        hand.setAmount(hand.getAmount() - 1);
        player.getInventory().setItemInMainHand(hand);
        console.server.out.println(player.getName() + " placed " + data.getAsString() + " at " + target);
    }

    /** Air, fluids and the plants a tree grows through give way to a placed block. */
    private static boolean replaceable(Material type) {
        return type.isAir() || type == Material.WATER || type == Material.LAVA
                || Tags.is("replaceable_by_trees", type) && !Tags.is("leaves", type);
    }

    /** A placed block faces the player (a hopper faces into the block it was placed against). */
    private static Data placed(Material type, StandinPlayer player, BlockFace face) {
        Data data = new Data(type);
        BlockFace towardPlayer = horizontal(player.getLocation().getDirection()).getOppositeFace();
        if (type == Material.HOPPER) {
            data.setFacing(face == BlockFace.UP || face == BlockFace.DOWN ? BlockFace.DOWN : face.getOppositeFace());
        } else if (type == Material.CRAFTER) {
            data.setOrientation(Orientation.valueOf(towardPlayer.name() + "_UP"));
        } else if (data.has("facing")) {
            data.setFacing(towardPlayer);
        }
        return data;
    }

    private static BlockFace horizontal(Vector look) {
        if (Math.abs(look.getX()) > Math.abs(look.getZ())) {
            return look.getX() > 0 ? BlockFace.EAST : BlockFace.WEST;
        }
        return look.getZ() > 0 ? BlockFace.SOUTH : BlockFace.NORTH;
    }

    /** The face of a block that is turned toward a point. */
    private static BlockFace faceToward(StandinBlock block, Location eye) {
        double dx = eye.getX() - (block.x + 0.5);
        double dy = eye.getY() - (block.y + 0.5);
        double dz = eye.getZ() - (block.z + 0.5);
        if (Math.abs(dy) >= Math.abs(dx) && Math.abs(dy) >= Math.abs(dz)) {
            return dy > 0 ? BlockFace.UP : BlockFace.DOWN;
        }
        if (Math.abs(dx) >= Math.abs(dz)) {
            return dx > 0 ? BlockFace.EAST : BlockFace.WEST;
        }
        return dz > 0 ? BlockFace.SOUTH : BlockFace.NORTH;
    }

    private void hold(String[] args) {
        StandinPlayer player = console.actor();
        int slot = integer(args[0]);
        if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("Hotbar slots are 0 to 8");
        }
        PlayerSlots inventory = player.getInventory();
        console.server.events.call(new PlayerItemHeldEvent(player, inventory.getHeldItemSlot(), slot));
        // The event's cancellation is not checked, so the slot changes anyway, while on Paper a
        // cancelled PlayerItemHeldEvent keeps the old held slot.
        inventory.setHeldItemSlot(slot);
        ItemStack held = inventory.getItemInMainHand();
        console.server.out.println(player.getName() + " holds slot " + slot + ": " + (SlotInventory.empty(held) ? "nothing" : View.describe(held)));
    }

    private void swap(String[] args) {
        StandinPlayer player = console.actor();
        PlayerSlots inventory = player.getInventory();
        ItemStack main = inventory.getItemInMainHand();
        ItemStack off = inventory.getItemInOffHand();
        PlayerSwapHandItemsEvent event = console.server.events.call(new PlayerSwapHandItemsEvent(player, off, main));
        // Cancellation is not checked: the hands take the event's items even when a listener
        // cancelled it, whereas Paper leaves both hands as they were.
        inventory.setItemInMainHand(event.getMainHandItem());
        inventory.setItemInOffHand(event.getOffHandItem());
        console.server.out.println(player.getName() + " swapped hands");
    }

    /** The dropped item is an item entity at the player's eyes; it joins the world. */
    private void drop(String[] args) {
        StandinPlayer player = console.actor();
        ItemStack hand = player.getInventory().getItemInMainHand();
        if (SlotInventory.empty(hand)) {
            console.server.out.println("(nothing to drop)");
            return;
        }
        ItemStack dropped = hand.clone();
        dropped.setAmount(args.length > 0 && args[0].equals("all") ? hand.getAmount() : 1);
        Location at = player.getLocation().add(0, StandinPlayer.EYE_HEIGHT - 0.3, 0);
        StandinEntity.ItemEntity entity = new StandinEntity.ItemEntity(world(), at, dropped);
        console.server.events.call(new PlayerDropItemEvent(player, entity));
        // A cancelled PlayerDropItemEvent is not checked, so the item still leaves the hand and
        // enters the world, while Paper keeps the item with the player then.
        hand.setAmount(hand.getAmount() - dropped.getAmount());
        player.getInventory().setItemInMainHand(hand);
        world().add(entity);
        console.server.out.println("[world] Item dropped at " + entity.where() + ": " + View.describe(entity.getItemStack()));
    }

    private void setBlock(String[] args) {
        StandinBlock block = world().getBlockAt(integer(args[0]), integer(args[1]), integer(args[2]));
        Data data = Data.parse(String.join(" ", java.util.Arrays.copyOfRange(args, 3, args.length)));
        block.setBlockData(data, true);
        console.server.out.println("Changed the block at " + block + " to " + data.getAsString());
    }

    private void blocks(String[] args) {
        int count = 0;
        for (StandinBlock block : world().blocksIn(integer(args[0]), integer(args[1]), integer(args[2]),
                integer(args[3]), integer(args[4]), integer(args[5]))) {
            StringBuilder line = new StringBuilder("  " + block + "  " + block.getBlockData().getAsString());
            if (block.getState() instanceof States.ContainerState state) {
                if (state.getCustomName() != null) {
                    line.append("  \"").append(org.bukkit.ChatColor.stripColor(state.getCustomName())).append('"');
                }
                Inventory own = world().inventory(block);
                for (int slot = 0; slot < own.getSize(); slot++) {
                    ItemStack item = own.getItem(slot);
                    if (!SlotInventory.empty(item)) {
                        line.append("  [").append(slot).append("] ").append(View.describe(item));
                    }
                }
            }
            console.server.out.println(line);
            count++;
        }
        console.server.out.println(count + " block(s)");
    }

    private void put(String[] args) {
        StandinBlock block = world().getBlockAt(integer(args[0]), integer(args[1]), integer(args[2]));
        Inventory inventory = world().inventory(block);
        if (inventory == null) {
            throw new IllegalArgumentException("No container at " + block);
        }
        Material material = Material.matchMaterial(args[3]);
        if (material == null || !material.isItem()) {
            throw new IllegalArgumentException("Unknown item '" + args[3] + "'");
        }
        int amount = args.length > 4 ? integer(args[4]) : 1;
        // Unlike /item, which replaces one named slot, this fills the container as addItem does;
        // what addItem hands back did not fit and is subtracted from the amount reported.
        int left = inventory.addItem(new ItemStack(material, amount)).values().stream().mapToInt(ItemStack::getAmount).sum();
        console.server.out.println("Put " + (amount - left) + " " + material.getKey().getKey() + " into the " + Machines.name(block) + " at " + block
                + (left > 0 ? " (" + left + " did not fit)" : ""));
    }

    private void hopper(String[] args) {
        StandinBlock block = world().getBlockAt(integer(args[0]), integer(args[1]), integer(args[2]));
        int cycles = args.length > 3 ? integer(args[3]) : 1;
        for (int i = 0; i < cycles; i++) {
            Machines.hopperCycle(block);
        }
    }

    private void displays(String[] args) {
        StandinPlayer player = console.actor();
        int total = 0;
        int shown = 0;
        StringBuilder lines = new StringBuilder();
        for (StandinEntity entity : world().entities) {
            if (entity instanceof StandinEntity.BlockDisplayEntity display) {
                total++;
                if (player.canSee(display)) {
                    shown++;
                    Location at = display.getLocation();
                    lines.append(String.format(Locale.ROOT, "  %d %d %d  %s%n", at.getBlockX(), at.getBlockY(), at.getBlockZ(),
                            display.getBlock().getAsString()));
                }
            }
        }
        console.server.out.println(shown + " block display(s) shown to " + player.getName() + " (" + total + " in the world)");
        console.server.out.print(lines);
    }
}
