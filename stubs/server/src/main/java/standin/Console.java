// Stand-in for the Paper server: the server console, reading lines until "stop". Not the real server.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

/**
 * Turns console lines into what a server does: a line starting with {@code /} is a command of the acting
 * player, other lines are the console's own commands or server commands typed at the console.
 */
public final class Console {
    /** One console command. */
    public interface Line {
        void run(String[] args) throws Exception;
    }

    public final StandinServer server;
    private final Map<String, Line> lines = new LinkedHashMap<>();
    private final Map<String, String> usages = new LinkedHashMap<>();
    /** The player whose commands and clicks the console's lines stand for. */
    public StandinPlayer actor;
    private String shownMenu = "";
    /** The current line after its first word, as typed. */
    private String rest = "";
    private boolean stopped;

    public Console(StandinServer server) {
        this.server = server;
        register("help", "help — this list", args -> usages.values().forEach(u -> server.out.println("  " + u)));
        register("stop", "stop — stops the server", args -> stopped = true);
        register("join", "join <player> — a player joins and becomes the actor", args -> actor = server.join(args[0]));
        register("quit", "quit <player> — a player leaves", args -> server.quit(args[0]));
        register("as", "as <player> — later lines act as this player", args -> actor = needPlayer(args[0]));
        register("op", "op <player>", args -> {
            needPlayer(args[0]).setOp(true);
            server.out.println("Made " + args[0] + " a server operator");
        });
        register("deop", "deop <player>", args -> {
            needPlayer(args[0]).setOp(false);
            server.out.println("Made " + args[0] + " no longer a server operator");
        });
        register("perm", "perm <player> <node> true|false|unset — sets a permission, as a permissions plug-in does",
                args -> needPlayer(args[0]).setPermission(args[1], args[2].equals("unset") ? null : Boolean.valueOf(args[2])));
        register("give", "give <player> <item>[custom_data={…},lore=['…'],custom_name='…',item_model=\"ns:path\"] [amount]", this::give);
        register("tick", "tick [n] — lets n ticks pass (one passes after every line)", args -> server.tick(args.length > 0 ? Integer.parseInt(args[0]) : 1));
        register("inv", "inv [player] — shows the inventory, held slot and cursor", args -> showInventory(args.length > 0 ? needPlayer(args[0]) : actor()));
        register("data", "data — shows the held item's type, amount and data components", args ->
                server.out.println("held: " + actor().getInventory().getItemInMainHand().serialize()));
        register("menu", "menu — shows the open menu", args -> render(true));
        register("click", "click <raw slot> [left|right|shift-left|shift-right|number <n>] — clicks in the open view", this::click);
        register("drag", "drag <raw slots…> [right] — drags the cursor's items over slots", args -> {
            List<Integer> slots = new ArrayList<>();
            boolean right = false;
            for (String arg : args) {
                if (arg.equals("right")) {
                    right = true;
                } else {
                    slots.add(Integer.parseInt(arg));
                }
            }
            report(actor().getOpenInventory().drag(slots, right));
        });
        register("close", "close — closes the open menu", args -> actor().closeInventory());
        register("tab", "tab /<command line> — asks for tab completions (a trailing space asks for the next word)", args -> {
            String line = rest;
            server.out.println("completions: " + server.tabComplete(actor(), line.startsWith("/") ? line.substring(1) : line));
        });
        Crafting.install(this);
        AnvilScreen.install(this);
        StandinWorld.install(this);
    }

    public void register(String name, String usage, Line line) {
        lines.put(name, line);
        usages.put(name, usage);
    }

    public StandinPlayer actor() {
        if (actor == null) {
            throw new IllegalStateException("No player is online");
        }
        return actor;
    }

    StandinPlayer needPlayer(String name) {
        StandinPlayer player = server.player(name);
        if (player == null) {
            throw new IllegalArgumentException("No player was found: " + name);
        }
        return player;
    }

    /** Runs one console line, lets a tick pass, then shows the open menu if it changed. */
    public void handle(String input) {
        String line = input.stripLeading().replaceAll("[\\r\\n]+$", "");
        if (line.isBlank() || line.startsWith("#")) {
            return;
        }
        try {
            if (line.startsWith("/")) {
                server.out.println("> " + actor().getName() + " issued command: " + line);
                server.dispatchCommand(actor(), line.substring(1));
            } else {
                String[] words = line.split(" +");
                rest = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
                Line known = lines.get(words[0].toLowerCase(Locale.ROOT));
                if (known != null) {
                    known.run(Arrays.copyOfRange(words, 1, words.length));
                } else {
                    server.dispatchCommand(server.console, line);
                }
            }
        } catch (Exception e) {
            server.out.println("Error: " + e);
        }
        // Game time only moves here, one tick per line plus whatever tick asks for, while a real
        // Paper server ticks on its own, about twenty times a second, whatever the console does.
        server.tick(1);
        render(false);
    }

    public boolean stopped() {
        return stopped;
    }

    private void render(boolean always) {
        if (actor == null || !actor.isOnline()) {
            return;
        }
        View view = actor.getOpenInventory();
        // The player's own empty 2x2 grid is no menu to show.
        boolean ownEmptyGrid = view instanceof CraftingView && view.top.getSize() == 5 && view.top.isEmpty();
        String shown = ownEmptyGrid ? "" : String.join("\n", view.render());
        if (always || !shown.equals(shownMenu)) {
            if (!shown.isEmpty()) {
                server.out.println(shown);
            } else if (!shownMenu.isEmpty()) {
                server.out.println("== menu closed ==");
            }
            shownMenu = shown;
        }
    }

    private void report(boolean done) {
        if (!done) {
            server.out.println("(cancelled)");
        }
    }

    private void click(String[] args) {
        int raw = Integer.parseInt(args[0]);
        String how = args.length > 1 ? args[1].toLowerCase(Locale.ROOT) : "left";
        ClickType type = switch (how) {
            case "right" -> ClickType.RIGHT;
            case "shift-left", "shift" -> ClickType.SHIFT_LEFT;
            case "shift-right" -> ClickType.SHIFT_RIGHT;
            case "number" -> ClickType.NUMBER_KEY;
            default -> ClickType.LEFT;
        };
        int key = type == ClickType.NUMBER_KEY ? Integer.parseInt(args[2]) : -1;
        report(actor().getOpenInventory().click(raw, type, key));
    }

    private void showInventory(StandinPlayer player) {
        PlayerSlots inventory = player.getInventory();
        server.out.println("== " + player.getName() + "'s inventory (held slot " + inventory.getHeldItemSlot() + ") ==");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (!SlotInventory.empty(item)) {
                server.out.println("  [" + slot + "] " + View.describe(item));
            }
        }
        ItemStack cursor = player.getItemOnCursor();
        if (!SlotInventory.empty(cursor)) {
            server.out.println("  cursor: " + View.describe(cursor));
        }
    }

    /** {@code give <player> <item>[components] [amount]}, the item's components in the vanilla command's form. */
    private void give(String[] args) {
        // Only one online player's name is taken, while the vanilla give command also accepts
        // target selectors such as @a.
        StandinPlayer player = needPlayer(args[0]);
        String rest = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
        int bracket = rest.indexOf('[');
        int space = rest.indexOf(' ');
        String itemId = bracket >= 0 && (space < 0 || bracket < space) ? rest.substring(0, bracket) : space < 0 ? rest : rest.substring(0, space);
        String components = "";
        String tail = rest.substring(itemId.length());
        if (tail.startsWith("[")) {
            int end = closing(tail);
            components = tail.substring(1, end);
            tail = tail.substring(end + 1);
        }
        Material material = Material.matchMaterial(itemId);
        if (material == null || !material.isItem()) {
            throw new IllegalArgumentException("Unknown item '" + itemId + "'");
        }
        int amount = tail.isBlank() ? 1 : Integer.parseInt(tail.trim());
        Map<String, Object> encoded = new LinkedHashMap<>();
        for (String component : splitTopLevel(components)) {
            int eq = component.indexOf('=');
            String id = component.substring(0, eq).trim();
            id = id.contains(":") ? id : "minecraft:" + id;
            String value = component.substring(eq + 1).trim();
            switch (id) {
                case "minecraft:lore" -> encoded.put(id, texts(value.substring(1, value.length() - 1)));
                case "minecraft:custom_name", "minecraft:item_name" -> encoded.put(id, texts(value).get(0));
                case "minecraft:item_model" -> encoded.put(id, value.replaceAll("^[\"']|[\"']$", ""));
                // Components other than lore, the two names and item_model are passed on as the
                // raw text after '=', with none of the SNBT parsing the vanilla command does.
                default -> encoded.put(id, value);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", material.getKey().asString());
        data.put("count", amount);
        if (!encoded.isEmpty()) {
            data.put("components", encoded);
        }
        ItemStack item = ItemStack.deserialize(data);
        player.giveOrDrop(item);
        server.out.println("Gave " + amount + " [" + Text.plain(item.effectiveName()) + "] to " + player.getName());
    }

    /** Index of the bracket that closes the one at 0, skipping quoted text and nested brackets. */
    private static int closing(String text) {
        int depth = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"' || c == '\'') {
                i = skipQuoted(text, i);
            } else if (c == '[' || c == '{') {
                depth++;
            } else if ((c == ']' || c == '}') && --depth == 0) {
                return i;
            }
        }
        throw new IllegalArgumentException("Unclosed [ in " + text);
    }

    private static int skipQuoted(String text, int start) {
        char quote = text.charAt(start);
        for (int i = start + 1; i < text.length(); i++) {
            if (text.charAt(i) == '\\') {
                i++;
            } else if (text.charAt(i) == quote) {
                return i;
            }
        }
        return text.length();
    }

    /** Text components given as SNBT strings, each as JSON text: plain text or a JSON component. */
    private static List<String> texts(String list) {
        List<String> out = new ArrayList<>();
        for (String item : splitTopLevel(list)) {
            String text = item.trim();
            if (text.startsWith("'") || text.startsWith("\"")) {
                text = text.substring(1, text.length() - 1).replaceAll("\\\\(.)", "$1");
            }
            out.add(text.startsWith("{") || text.startsWith("\"") ? text : new com.google.gson.Gson().toJson(text));
        }
        return out;
    }

    private static List<String> splitTopLevel(String text) {
        List<String> parts = new ArrayList<>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"' || c == '\'') {
                i = skipQuoted(text, i);
            } else if (c == '[' || c == '{') {
                depth++;
            } else if (c == ']' || c == '}') {
                depth--;
            } else if (c == ',' && depth == 0) {
                parts.add(text.substring(start, i));
                start = i + 1;
            }
        }
        if (!text.substring(start).isBlank()) {
            parts.add(text.substring(start));
        }
        return parts;
    }

    /**
     * {@code java -jar standin-server-1.0.0-all.jar <server folder> [plug-in jars…]}: copies the jars into
     * {@code plugins/}, starts the server, lets player Steve join, then reads lines until {@code stop}.
     */
    public static void main(String[] args) throws IOException {
        Path root = Path.of(args.length > 0 ? args[0] : "run");
        Files.createDirectories(root.resolve("plugins"));
        for (int i = 1; i < args.length; i++) {
            Path jar = Path.of(args[i]);
            Files.copy(jar, root.resolve("plugins").resolve(jar.getFileName()), StandardCopyOption.REPLACE_EXISTING);
        }
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        StandinServer server = new StandinServer(root, out);
        server.start();
        Console console = new Console(server);
        console.handle("join " + System.getProperty("player", "Steve"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!console.stopped() && (line = in.readLine()) != null) {
            console.handle(line);
        }
        server.stop();
    }
}
