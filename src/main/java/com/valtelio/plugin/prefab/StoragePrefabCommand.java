/*
 * Handles the prefab subcommand's arguments, where args[1] is the action. give hands out kit
 * items, and place builds immediately through StoragePrefabSpawner, either the smoke-test station
 * or a full tier. When a tier id sits in the action slot, the args are rewritten into a place
 * command. Each branch checks the admin permission itself, and all share one target resolver.
 * tabComplete offers suggestions by argument position to match these forms.
 */
package com.valtelio.plugin.prefab;

import com.valtelio.plugin.ValtelioPlugin;
import com.valtelio.plugin.config.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** Admin-only prefab commands: {@code /cblocks prefab give|place <tier> [player]}. */
public final class StoragePrefabCommand {

    private static final List<String> ACTIONS = List.of("give", "place");
    /**
     * Built once at class load from the enum. TIER_LIST joins the ids with "|" for usage text.
     */
    private static final List<String> TIER_IDS = tierIds();
    private static final String TIER_LIST = String.join("|", TIER_IDS);

    private StoragePrefabCommand() {
    }

    /**
     * Every path returns true, including errors, because each branch sends its own message.
     * args[0] is never inspected here.
     */
    public static boolean handle(ValtelioPlugin plugin, CommandSender sender, String[] args) {
        if (args.length < 2) {
            sendUsage(sender);
            return true;
        }

        String action = args[1].toLowerCase(Locale.ROOT);
        if ("give".equals(action)) {
            return handleGive(plugin, sender, args);
        }
        if ("place".equals(action)) {
            return handlePlace(plugin, sender, args);
        }

        // Legacy form: ["prefab", T, "bob"] with tier id T becomes ["prefab", "place", T, "bob"].
        Optional<StoragePrefabTier> legacyTier = StoragePrefabTier.fromId(action);
        if (legacyTier.isPresent()) {
            return handlePlace(plugin, sender, withLegacyPlaceArgs(args));
        }

        Messages.send(sender, "&cUnknown prefab action. Use &fgive &cor &fplace&c.");
        sendUsage(sender);
        return true;
    }

    /**
     * The completion position matches how handle parses: 2 is action or legacy tier, 3 is tier or
     * legacy player, and 4 is the player after an action.
     */
    public static List<String> tabComplete(String[] args) {
        if (args.length == 2) {
            List<String> options = new ArrayList<>(ACTIONS);
            options.addAll(TIER_IDS);
            return filter(options, args[1]);
        }
        if (args.length == 3 && isAction(args[1])) {
            List<String> placeTargets = new ArrayList<>();
            // "test" is offered only after place, because give has no test kit.
            if ("place".equalsIgnoreCase(args[1])) {
                placeTargets.add("test");
            }
            placeTargets.addAll(TIER_IDS);
            return filter(placeTargets, args[2]);
        }
        if (args.length == 4 && isAction(args[1])) {
            return filter(Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .toList(), args[3]);
        }
        // After a legacy tier, or any unrecognised word in the action slot, the third argument
        // completes player names.
        if (args.length == 3 && !isAction(args[1])) {
            return filter(Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .toList(), args[2]);
        }
        return List.of();
    }

    private static boolean handleGive(ValtelioPlugin plugin, CommandSender sender, String[] args) {
        // The permission check comes before parsing, so non-admins never see give's usage line.
        if (!sender.hasPermission("valtelio.admin")) {
            Messages.send(sender, plugin.getPluginConfig().noPermission());
            Messages.send(sender, "&7Prefab kits are admin-only while prefabs are in development.");
            return true;
        }
        if (args.length < 3) {
            Messages.send(sender, "&e/cblocks prefab give <" + TIER_LIST + "> [player] [amount]");
            return true;
        }

        Optional<StoragePrefabTier> tierOpt = StoragePrefabTier.fromId(args[2]);
        if (tierOpt.isEmpty()) {
            Messages.send(sender, "&cUnknown prefab tier. Use &f" + TIER_LIST + "&c.");
            return true;
        }
        StoragePrefabTier tier = tierOpt.get();

        Player target = resolveTarget(sender, args, 3);
        if (target == null) {
            return true;
        }

        // Clamped to 1..64, and read only when args[4] exists. "0" gives 1, "200" gives 64, and
        // "abc" gives 1.
        int amount = 1;
        if (args.length >= 5) {
            try {
                amount = Math.max(1, Math.min(64, Integer.parseInt(args[4])));
            } catch (NumberFormatException ignored) {
                amount = 1;
            }
        }

        ItemStack kit = PrefabPlacementItem.create(plugin, tier);
        kit.setAmount(amount);
        // addItem returns what did not fit. Those stacks drop at the target's feet, so a full
        // inventory loses no kits.
        target.getInventory().addItem(kit).values()
                .forEach(leftover -> target.getWorld().dropItemNaturally(target.getLocation(), leftover));

        // The target gets a separate notice only when it is someone other than the sender.
        if (sender.equals(target)) {
            Messages.send(sender, plugin.getPluginConfig()
                    .prefix("&aYou received &f" + amount + " &a" + tier.id() + " storage kit(s)."));
        } else {
            Messages.send(sender, plugin.getPluginConfig()
                    .prefix("&aGave &f" + amount + " &a" + tier.id() + " storage kit(s) to &f" + target.getName() + "&a."));
            Messages.send(target, plugin.getPluginConfig()
                    .prefix("&aYou received a &f" + tier.id() + " &astorage compressor kit. Hold it to preview."));
        }
        return true;
    }

    private static boolean handlePlace(ValtelioPlugin plugin, CommandSender sender, String[] args) {
        if (args.length < 3) {
            Messages.send(sender, "&e/cblocks prefab place <test|" + TIER_LIST + "> [player]");
            return true;
        }

        // "test" is matched case-insensitively here, while fromId receives args[2] unchanged.
        String placeTarget = args[2].toLowerCase(Locale.ROOT);
        if ("test".equals(placeTarget)) {
            return handlePlaceTest(plugin, sender, args);
        }

        Optional<StoragePrefabTier> tierOpt = StoragePrefabTier.fromId(args[2]);
        if (tierOpt.isEmpty()) {
            Messages.send(sender, "&cUnknown target. Use &ftest&c or &f" + TIER_LIST + "&c.");
            return true;
        }
        StoragePrefabTier tier = tierOpt.get();

        // The tier is validated before permission, so a non-admin with a bad tier sees "Unknown
        // target" rather than a permission message.
        if (!sender.hasPermission("valtelio.admin")) {
            Messages.send(sender, plugin.getPluginConfig().noPermission());
            Messages.send(sender, "&7Prefab placement is admin-only while prefabs are in development.");
            return true;
        }

        Player target = resolveTarget(sender, args, 3);
        if (target == null) {
            return true;
        }

        // The build is made for the target player, not the sender. A failure relays the spawner's
        // own message.
        StoragePrefabSpawner.SpawnResult result = StoragePrefabSpawner.spawn(target, tier);
        if (!result.success()) {
            Messages.send(sender, plugin.getPluginConfig().prefix(result.message()));
            return true;
        }

        String tierLabel = tier.id();
        if (sender.equals(target)) {
            Messages.send(sender, plugin.getPluginConfig()
                    .prefix("&aInstant-placed &f" + tierLabel + " &aprefab in front of you."));
        } else {
            Messages.send(sender, plugin.getPluginConfig()
                    .prefix("&aInstant-placed &f" + tierLabel + " &aprefab for &f" + target.getName() + "&a."));
        }
        return true;
    }

    private static boolean handlePlaceTest(ValtelioPlugin plugin, CommandSender sender, String[] args) {
        // Smoke test: only the permission is checked, with no tier involved.
        if (!sender.hasPermission("valtelio.admin")) {
            Messages.send(sender, plugin.getPluginConfig().noPermission());
            return true;
        }

        Player target = resolveTarget(sender, args, 3);
        if (target == null) {
            return true;
        }

        StoragePrefabSpawner.SpawnResult result = StoragePrefabSpawner.spawnTest(target);
        if (!result.success()) {
            Messages.send(sender, plugin.getPluginConfig().prefix(result.message()));
            return true;
        }

        if (sender.equals(target)) {
            Messages.send(sender, plugin.getPluginConfig()
                    .prefix("&aPlaced &ftest &aautocrafter (1 station, stone pad, dirt feed)."));
        } else {
            Messages.send(sender, plugin.getPluginConfig()
                    .prefix("&aPlaced &ftest &aautocrafter for &f" + target.getName() + "&a."));
        }
        return true;
    }

    /**
     * A named player must be online and match by exact name. Without a name the sender is used if
     * it is a player. null means an error was already sent to the sender.
     */
    private static Player resolveTarget(CommandSender sender, String[] args, int playerArgIndex) {
        if (args.length > playerArgIndex) {
            Player named = Bukkit.getPlayerExact(args[playerArgIndex]);
            if (named == null) {
                Messages.send(sender, "&cPlayer not found: &f" + args[playerArgIndex]);
                return null;
            }
            return named;
        }
        if (sender instanceof Player player) {
            return player;
        }
        Messages.send(sender, "&cConsole must specify a player.");
        return null;
    }

    private static void sendUsage(CommandSender sender) {
        Messages.send(sender, "&e/cblocks prefab give <" + TIER_LIST + "> [player] [amount] &7— &cadmin only");
        Messages.send(sender, "&e/cblocks prefab place test [player] &7— admin: 1-station smoke test");
        Messages.send(sender, "&e/cblocks prefab place <" + TIER_LIST + "> [player] &7— admin: full tier build");
        // After the three usage lines, one line per tier with its description.
        for (StoragePrefabTier tier : StoragePrefabTier.values()) {
            Messages.send(sender, "&7" + tier.id() + ": " + tier.description());
        }
    }

    private static boolean isAction(String raw) {
        String lower = raw.toLowerCase(Locale.ROOT);
        return "give".equals(lower) || "place".equals(lower);
    }

    /**
     * The result is one element longer: slot 0 is kept, "place" is inserted at slot 1, and the
     * rest shift right by one.
     */
    private static String[] withLegacyPlaceArgs(String[] args) {
        String[] shifted = new String[args.length + 1];
        shifted[0] = args[0];
        shifted[1] = "place";
        System.arraycopy(args, 1, shifted, 2, args.length - 1);
        return shifted;
    }

    private static List<String> filter(List<String> options, String prefix) {
        // Case-insensitive prefix match. An empty prefix keeps every option.
        String lower = prefix.toLowerCase(Locale.ROOT);
        return options.stream()
                .filter(option -> option.toLowerCase(Locale.ROOT).startsWith(lower))
                .toList();
    }

    private static List<String> tierIds() {
        return Arrays.stream(StoragePrefabTier.values())
                .map(StoragePrefabTier::id)
                .toList();
    }
}
