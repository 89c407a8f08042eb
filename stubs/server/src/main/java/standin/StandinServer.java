// Stand-in for the Paper server: the running server behind Bukkit's static calls. Not the real server.
package standin;

import com.destroystokyo.paper.profile.PlayerProfile;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.bukkit.Bukkit;
import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Tag;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;

/** A small server: plug-ins from {@code plugins/}, one flat world, players, recipes and ticks. */
public final class StandinServer implements Server {
    final Path root;
    final PrintStream out;
    final Events events = new Events(this);
    final Scheduler scheduler = new Scheduler();
    final PluginLoading plugins = new PluginLoading(this);
    final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();
    final Map<String, StandinPlayer> players = new LinkedHashMap<>();
    /** Players who have played and left, by id, as the server's player data keeps them. */
    final Map<UUID, Offline> played = new LinkedHashMap<>();
    final ConsoleSender console = new ConsoleSender(this);
    final Logger logger = Logger.getLogger("Minecraft");
    private final Map<String, Command> commands = new LinkedHashMap<>();
    private final List<World> worlds = new ArrayList<>();

    public StandinServer(Path root, PrintStream out) {
        this.root = root;
        this.out = out;
        logTo(logger);
    }

    /** Sends a logger's records to the server's output, as a server console shows them. */
    void logTo(Logger target) {
        target.setUseParentHandlers(false);
        for (Handler handler : target.getHandlers()) {
            target.removeHandler(handler);
        }
        target.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String name = record.getLoggerName().equals("Minecraft") ? "" : "[" + record.getLoggerName() + "] ";
                out.println("[" + record.getLevel() + "] " + name + record.getMessage()
                        + (record.getThrown() == null ? "" : " " + record.getThrown()));
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace(out);
                }
            }

            @Override
            public void flush() {
                out.flush();
            }

            @Override
            public void close() {
            }
        });
    }

    /** Lays out the world, loads and enables every plug-in jar in {@code plugins/}. */
    public void start() throws IOException {
        Bukkit.setServer(this);
        Files.createDirectories(root.resolve("plugins"));
        worlds.add(new StandinWorld(this, "world", root.resolve("world")));
        Crafting.addVanillaRecipes(this);
        plugins.loadAll(root.resolve("plugins"));
        plugins.enableAll();
        logger.info("Done: " + plugins.all().size() + " plug-in(s) enabled");
    }

    /** Players leave, plug-ins are disabled in reverse order. */
    public void stop() {
        for (StandinPlayer player : new ArrayList<>(players.values())) {
            quit(player.getName());
        }
        plugins.disableAll();
        logger.info("Server stopped");
    }

    /** Lets ticks pass: each runs the tasks that are due. */
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            scheduler.tick();
        }
    }

    public StandinPlayer join(String name) {
        StandinPlayer player = new StandinPlayer(this, name);
        players.put(name.toLowerCase(Locale.ROOT), player);
        played.remove(player.getUniqueId());
        // Only PlayerJoinEvent is fired, while the server calls AsyncPlayerPreLoginEvent and
        // PlayerLoginEvent before it.
        events.call(new PlayerJoinEvent(player));
        logger.info(name + " joined the game");
        return player;
    }

    public void quit(String name) {
        StandinPlayer player = players.get(name.toLowerCase(Locale.ROOT));
        if (player == null) {
            return;
        }
        player.closeInventory();
        events.call(new PlayerQuitEvent(player));
        players.remove(name.toLowerCase(Locale.ROOT));
        player.online = false;
        played.put(player.getUniqueId(), new Offline(player.getUniqueId(), player.getName()));
        logger.info(name + " left the game");
    }

    public StandinPlayer player(String name) {
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    public StandinWorld world() {
        return (StandinWorld) worlds.get(0);
    }

    void registerCommand(Command command) {
        commands.put(command.getName().toLowerCase(Locale.ROOT), command);
        for (String alias : command.getAliases()) {
            commands.putIfAbsent(alias.toLowerCase(Locale.ROOT), command);
        }
    }

    /** Completions for a command line, as the client asks for them while typing. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        Command command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null || words.length < 2) {
            return List.of();
        }
        String[] args = new String[words.length - 1];
        System.arraycopy(words, 1, args, 0, args.length);
        return command.tabComplete(sender, words[0], args);
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        Command command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        String[] args = new String[words.length - 1];
        System.arraycopy(words, 1, args, 0, args.length);
        try {
            return command.execute(sender, words[0], args);
        } catch (RuntimeException e) {
            logger.log(java.util.logging.Level.SEVERE, "Unhandled exception executing '" + commandLine + "'", e);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return false;
        }
    }

    @Override
    public CommandMap getCommandMap() {
        return new CommandMap() {
            @Override
            public Command getCommand(String name) {
                return commands.get(name.toLowerCase(Locale.ROOT));
            }
        };
    }

    @Override
    public boolean addRecipe(Recipe recipe) {
        NamespacedKey key = ((Keyed) recipe).getKey();
        if (recipes.containsKey(key)) {
            return false;
        }
        recipes.put(key, recipe);
        return true;
    }

    @Override
    public Recipe getRecipe(NamespacedKey key) {
        return recipes.get(key);
    }

    @Override
    public Iterator<Recipe> recipeIterator() {
        return recipes.values().iterator();
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new SlotInventory(owner, size, title);
    }

    @Override
    public PlayerProfile createProfile(UUID id, String name) {
        return new Profile(id, name);
    }

    @Override
    public BlockData createBlockData(Material material) {
        return new Data(material);
    }

    @Override
    public CommandSender getConsoleSender() {
        return console;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        StandinPlayer online = player(name);
        // A name that is not online always gets the offline-mode id made from the name, even if
        // that name has played, while an online-mode server may look the name up with a blocking
        // web request and gets the account's id.
        return online != null ? online : new Offline(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), name);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        for (StandinPlayer player : players.values()) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return played.getOrDefault(id, new Offline(id, null));
    }

    /** Everyone who has played: the online players, then those who left. */
    @Override
    public OfflinePlayer[] getOfflinePlayers() {
        List<OfflinePlayer> all = new ArrayList<>(players.values());
        all.addAll(played.values());
        return all.toArray(new OfflinePlayer[0]);
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    @Override
    public Player getPlayerExact(String name) {
        return player(name);
    }

    @Override
    public Events getPluginManager() {
        return events;
    }

    @Override
    public Scheduler getScheduler() {
        return scheduler;
    }

    @Override
    public <T extends Keyed> Iterable<Tag<T>> getTags(String registry, Class<T> type) {
        return Tags.all(registry, type);
    }

    @Override
    public <T extends Keyed> Tag<T> getTag(String registry, NamespacedKey tag, Class<T> type) {
        return Tags.get(registry, tag, type);
    }

    @Override
    public List<World> getWorlds() {
        // The server's own list is returned, so a caller that changes it changes the worlds; the
        // server hands out a new list on each call.
        return worlds;
    }

    @Override
    public int getCurrentTick() {
        return scheduler.currentTick();
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    File pluginsFolder() {
        return root.resolve("plugins").toFile();
    }

    /** A player known by id or name who is not online. */
    record Offline(UUID getUniqueId, String getName) implements OfflinePlayer {
        @Override
        public Player getPlayer() {
            return null;
        }

        @Override
        public boolean isOnline() {
            return false;
        }

        /**
         * isOp is always false and setOp ignores its argument here, while on the server both read
         * and write the operator list, for offline players too.
         */
        @Override
        public boolean isOp() {
            return false;
        }

        @Override
        public void setOp(boolean op) {
        }
    }
}
