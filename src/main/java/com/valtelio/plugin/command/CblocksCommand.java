/*
 * Routes the /cblocks command and its tab completion: onCommand lowercases the first argument and
 * sends it to a help, config, info, restore, reload or prefab handler, while "admin" goes whole to
 * the AdminCommandHandler before the switch runs. Each handler does its own permission and player
 * checks and always returns true, so the server never prints the command's usage text. The info
 * handler reads the main-hand stack, may strip old stamps from it, then builds an eligibility
 * report and a parsed compressed tier for chat output. Tab completion offers root subcommands for
 * the first argument and passes deeper prefab and admin arguments to their own completers.
 */
package com.valtelio.plugin.command;

import com.valtelio.plugin.ValtelioPlugin;
import com.valtelio.plugin.admin.AdminCommandHandler;
import com.valtelio.plugin.admin.AdminHubMenu;
import com.valtelio.plugin.config.InfiniteFishingMarketHints;
import com.valtelio.plugin.config.Messages;
import com.valtelio.plugin.config.ProtectedItemTags;
import com.valtelio.plugin.craft.BlockManifest;
import com.valtelio.plugin.craft.CompressedItemService;
import com.valtelio.plugin.craft.CompressedStack;
import com.valtelio.plugin.craft.CompressionEligibility;
import com.valtelio.plugin.craft.ItemCompressMetadata;
import com.valtelio.plugin.craft.ItemCompressStampPolicy;
import com.valtelio.plugin.craft.RomanNumerals;
import com.valtelio.plugin.guidebook.GuidebookMenu;
import com.valtelio.plugin.policy.CompressionPolicyService;
import com.valtelio.plugin.prefab.StoragePrefabCommand;
import com.valrerex.bukkit.chat.ChatSections;
import com.valrerex.bukkit.chat.CommandClickSupport;
import com.valrerex.bukkit.item.ItemStampCleanup;
import com.valrerex.bukkit.item.ProtectedPdcTagEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Primary command for Valtelio.
 */
public final class CblocksCommand implements CommandExecutor, TabCompleter {
    /**
     * Root words offered by tab completion. The aliases "menu" and "gui" work in onCommand but are
     * not listed here. Every entry is lowercase because filter compares them against a lowercased
     * prefix.
     */
    private static final List<String> ROOT_SUBS = List.of(
        "help",
        "config",
        "info",
        "restore",
        "reload",
        "prefab",
        "admin"
    );

    /**
     * Source of the config, the message prefix, protected tags and the compression services,
     * fetched again on each command rather than cached in this class.
     */
    private final ValtelioPlugin plugin;
    /**
     * Gets the full argument array for admin commands and admin tab completion, so args[0] is
     * still "admin" when it receives them.
     */
    private final AdminCommandHandler adminCommands;

    public CblocksCommand(ValtelioPlugin plugin, AdminCommandHandler adminCommands) {
        this.plugin = plugin;
        this.adminCommands = adminCommands;
    }

    /**
     * An empty argument list, or "help" in any case, goes to the help handler. Every branch
     * returns true, including unknown subcommands, which get an error line instead.
     */
    @Override
    public boolean onCommand(
        @NotNull CommandSender sender,
        @NotNull Command command,
        @NotNull String label,
        @NotNull String[] args
    ) {
        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            return handleHelp(sender);
        }

        // Locale.ROOT keeps matching independent of the server's default locale, so "INFO" becomes
        // "info" even where default-locale lowercasing would change the letter I.
        String sub = args[0].toLowerCase(Locale.ROOT);
        // Admin is handled before the switch so its handler sees the untouched args, with every
        // word after args[0] still in place.
        if ("admin".equals(sub)) {
            return adminCommands.handle(sender, args);
        }

        return switch (sub) {
            case "config", "menu", "gui" -> handleConfig(sender);
            case "info" -> handleInfo(sender);
            case "restore" -> handleRestore(sender);
            case "reload" -> handleReload(sender);
            // Prefab gets the plugin and the whole args array, not just the words after "prefab".
            case "prefab" -> StoragePrefabCommand.handle(plugin, sender, args);
            default -> {
                Messages.send(sender, "&cUnknown subcommand. Use /cblocks help");
                yield true;
            }
        };
    }

    /**
     * Only players go through the valtelio.use check. Any non-player sender always gets the text
     * help.
     */
    private boolean handleHelp(CommandSender sender) {
        if (sender instanceof Player player) {
            if (!player.hasPermission("valtelio.use")) {
                Messages.send(player, plugin.getPluginConfig().noPermission());
                return true;
            }
            // A player who has valtelio.use gets the interactive guidebook instead of chat text.
            GuidebookMenu.open(plugin, player);
            return true;
        }
        sendTextHelp(sender);
        return true;
    }

    /** Text fallback for console / {@code /cblocks help}. */
    public void sendTextHelp(CommandSender sender) {
        // Lines are collected in display order and sent as one block. The protected-tag section is
        // added at the end only for senders with valtelio.admin.
        List<Component> lines = new ArrayList<>();
        lines.add(ChatSections.bulletComponent("/cblocks help", "interactive guidebook", plugin));
        lines.add(ChatSections.bulletComponent("/cblocks info", "compression status for held item", plugin));
        lines.add(ChatSections.bulletComponent(
            "/cblocks restore",
            "remove ShireSell + Valtelio stamp lore/data (held item)",
            plugin
        ));
        lines.add(ChatSections.bulletComponent("/cblocks config", "admin menu", plugin));
        lines.add(ChatSections.bulletComponent("/cblocks reload", "reload plugin + policies", plugin));
        lines.add(ChatSections.bulletComponent(
            "/cblocks prefab give <common|uncommon|rare> [player]",
            "admin only (WIP)",
            plugin
        ));
        lines.add(ChatSections.bulletComponent(
            "/cblocks prefab place test [player]",
            "admin: 1-station smoke test",
            plugin
        ));
        lines.add(ChatSections.bulletComponent(
            "/cblocks prefab place <common|uncommon|rare> [player]",
            "admin: full tier build",
            plugin
        ));
        lines.add(ChatSections.bulletComponent(
            "/cblocks admin",
            "policy commands (valtelio.admin)",
            plugin
        ));
        lines.add(CommandClickSupport.embedInGrayText(
            "Compress and decompress in any crafting grid (9→1, 1→9).",
            plugin
        ));
        lines.add(CommandClickSupport.embedInGrayText("—— Item status ——", plugin));
        lines.add(CommandClickSupport.embedInGrayText(
            "Hold an item and run /cblocks info for compression status in chat.",
            plugin
        ));
        lines.add(CommandClickSupport.embedInGrayText(
            "Valtelio does not add lore to inventory items.",
            plugin
        ));
        lines.add(CommandClickSupport.embedInGrayText(
            "Legacy stamp lore: /cblocks restore on the held item.",
            plugin
        ));
        // The admin section is appended to this same list, so it shows inside the one "Valtelio"
        // block and not as a separate message.
        if (sender.hasPermission("valtelio.admin")) {
            protectedTagsAdminLines(lines);
        }
        ChatSections.sendHelpBlock(sender, plugin, "Valtelio", lines);
    }

    /** Chat summary of protected PDC rules from {@code config.yml}. */
    public void sendProtectedTagsAdminHelp(CommandSender sender) {
        List<Component> lines = new ArrayList<>();
        protectedTagsAdminLines(lines);
        ChatSections.sendHelpBlock(sender, plugin, "Protected PDC tags (admin)", lines);
    }

    /**
     * Appends to the caller's list and sends nothing itself, so the same summary can close
     * sendTextHelp, sendLoreHelp and sendProtectedTagsAdminHelp. It asks the plugin for
     * ProtectedItemTags on every call.
     */
    private void protectedTagsAdminLines(List<Component> lines) {
        ProtectedItemTags protectedTags = plugin.getProtectedItemTags();
        lines.add(CommandClickSupport.embedInGrayText(
            "Config: plugins/Valtelio/config.yml → protected-pdc-tags",
            plugin
        ));
        lines.add(CommandClickSupport.embedInGrayText(
            "Skip lore stamping: " + (protectedTags.skipMetadataStamping() ? "enabled" : "disabled"),
            plugin
        ));
        lines.add(CommandClickSupport.embedInGrayText(
            "Deny compress/decompress: " + (protectedTags.denyCompression() ? "enabled" : "disabled"),
            plugin
        ));
        // An empty catalog prints "Entries: (none)" instead of "Catalog entries: 0 (0 enabled)".
        if (protectedTags.entries().isEmpty()) {
            lines.add(CommandClickSupport.embedInGrayText("Entries: (none)", plugin));
        } else {
            // Counts the enabled entries for the header. For example, three entries with two
            // switched on print "Catalog entries: 3 (2 enabled)".
            long enabled = protectedTags.entries().stream().filter(ProtectedPdcTagEntry::enabled).count();
            lines.add(CommandClickSupport.embedInGrayText(
                "Catalog entries: " + protectedTags.entries().size() + " (" + enabled + " enabled)",
                plugin
            ));
            for (ProtectedPdcTagEntry entry : protectedTags.entries()) {
                // Each entry gets its own line, showing its on/off state, its kind's enum name in
                // lowercase and its value.
                String state = entry.enabled() ? "on" : "off";
                lines.add(CommandClickSupport.embedInGrayText(
                    "  ▸ " + state + " " + entry.kind().name().toLowerCase(Locale.ROOT)
                        + ": " + entry.value(),
                    plugin
                ));
            }
        }
        lines.add(CommandClickSupport.embedInGrayText(
            "GUI: /cblocks config → Protected tags",
            plugin
        ));
        lines.add(CommandClickSupport.embedInGrayText(
            "Then /cblocks reload after manual config edits.",
            plugin
        ));
        lines.add(ChatSections.bulletComponent(
            "/cblocks admin protected",
            "repeat this summary in chat",
            plugin
        ));
    }

    /** Shorter item-status copy. */
    public void sendLoreHelp(CommandSender sender) {
        // Same admin gating as sendTextHelp, but with three general lines and its own block title.
        List<Component> lines = new ArrayList<>();
        lines.add(CommandClickSupport.embedInGrayText(
            "Valtelio does not decorate inventory items with lore.",
            plugin
        ));
        lines.add(CommandClickSupport.embedInGrayText(
            "Hold an item and run /cblocks info to see whether it can compress.",
            plugin
        ));
        lines.add(CommandClickSupport.embedInGrayText(
            "Items stamped by older builds: /cblocks restore on the held item.",
            plugin
        ));
        if (sender.hasPermission("valtelio.admin")) {
            protectedTagsAdminLines(lines);
        }
        ChatSections.sendHelpBlock(sender, plugin, "Valtelio item status", lines);
    }

    /**
     * Permission is checked before the player check, so a console with valtelio.admin gets the
     * player-only message, and a player without it gets the no-permission message.
     */
    private boolean handleConfig(CommandSender sender) {
        if (!sender.hasPermission("valtelio.admin")) {
            Messages.send(sender, plugin.getPluginConfig().noPermission());
            return true;
        }
        if (sender instanceof Player player) {
            AdminHubMenu.open(plugin, player);
            return true;
        }
        Messages.send(sender, "&cConfig GUI is player-only.");
        return true;
    }

    private boolean handleInfo(CommandSender sender) {
        // Permission is checked before the player check, so a console lacking valtelio.use sees
        // no-permission rather than player-only.
        if (!sender.hasPermission("valtelio.use")) {
            Messages.send(sender, plugin.getPluginConfig().noPermission());
            return true;
        }
        if (sender instanceof Player player) {
            ItemStack held = player.getInventory().getItemInMainHand();
            // An empty main hand stops here, so no report is built for air.
            if (held == null || held.getType().isAir()) {
                Messages.send(player, plugin.getPluginConfig().prefix("&cHold an item in your main hand."));
                return true;
            }

            ProtectedItemTags protectedTags = plugin.getProtectedItemTags();
            // When the stamp policy calls for it, legacy stamps are stripped from the held stack
            // itself, in place, before the report is built. The report and the parse below then
            // read the stripped stack, and a hint about that stack is sent first.
            if (ItemCompressStampPolicy.shouldStripLegacyStamps(held, protectedTags)) {
                plugin.getItemCompressMetadata().stripIfPresent(held);
                InfiniteFishingMarketHints.send(player, held);
            }

            CompressedItemService items = plugin.getCompressedItems();
            CompressionPolicyService policy = plugin.getCompressionPolicy();
            BlockManifest manifest = plugin.getBlockManifest();
            // The report supplies the name, ID, type label, listing status, yes/no answers,
            // blockers and tips printed below. parse is called separately and yields a tier only
            // when the stack is a compressed one.
            CompressionEligibility.Report report = CompressionEligibility.forHeldItem(
                player,
                held,
                manifest,
                items,
                policy,
                protectedTags
            );
            Optional<CompressedStack> compressed = items.parse(held);

            Messages.send(player, plugin.getPluginConfig().prefix("&6" + report.displayName()));
            Messages.send(player, "&7ID: &f" + report.blockId());
            Messages.send(player, "&7Type: &f" + ItemCompressMetadata.kindLabel(report.typeKind(), report.listed()));

            // The tier and equivalent-count lines appear only for parsed compressed stacks. The
            // level is shown both as a Roman numeral and as a plain number in brackets.
            if (compressed.isPresent()) {
                CompressedStack stack = compressed.get();
                long equivalent = CompressedItemService.equivalentBlocks(stack.level());
                Messages.send(player, "&7Tier: &f" + RomanNumerals.toRoman(stack.level()) + " &7(" + stack.level() + ")");
                Messages.send(player, "&7Equivalent items: &f" + formatCount(equivalent));
            }

            Messages.send(player, "&7On compress list: " + (report.listed() ? "&aYes" : "&cNo"));
            // Both branches print the same report field, canCompressToTierOne. For a compressed
            // stack it is worded as compressing further, and for a plain stack as compressing to
            // tier I. Only compressed stacks get a decompress line.
            if (compressed.isPresent()) {
                Messages.send(player, "&7Can decompress: " + (report.canDecompress() ? "&aYes" : "&cNo"));
                Messages.send(player, "&7Can compress further: " + (report.canCompressToTierOne() ? "&aYes" : "&cNo"));
            } else {
                Messages.send(player, "&7Can compress to tier I: " + (report.canCompressToTierOne() ? "&aYes" : "&cNo"));
            }
            // Each blocker and each tip gets its own line, after all the yes/no lines.
            for (String blocker : report.compressBlockers()) {
                Messages.send(player, "&c✖ &f" + blocker);
            }
            for (String tip : report.tips()) {
                Messages.send(player, "&8▸ &7" + Messages.colorize(tip));
            }
            return true;
        }
        Messages.send(sender, "&cInfo command is player-only.");
        return true;
    }

    /**
     * This method checks only that the sender is a player and that the hand is not empty. Unlike
     * info, it makes no permission check of its own.
     */
    private boolean handleRestore(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            Messages.send(sender, "&cRestore command is player-only.");
            return true;
        }
        ItemStack held = player.getInventory().getItemInMainHand();
        if (held == null || held.getType().isAir()) {
            Messages.send(player, plugin.getPluginConfig().prefix("&cHold an item in your main hand."));
            return true;
        }
        // This clears every plugin stamp on the held stack in place, whether or not
        // shouldStripLegacyStamps would apply.
        ItemStampCleanup.clearAllPluginStamps(held);
        Messages.send(player, plugin.getPluginConfig().prefix(
            "&aRemoved ShireSell and Valtelio stamp lore and data from the held item."
        ));
        return true;
    }

    /**
     * Only values of one billion or more get comma grouping. For example, 1234567890 prints as
     * "1,234,567,890", while 999999999 stays "999999999". Locale.ROOT fixes the separator as a
     * comma whatever the server locale.
     */
    private static String formatCount(long value) {
        if (value >= 1_000_000_000L) {
            return String.format(Locale.ROOT, "%,d", value);
        }
        return Long.toString(value);
    }

    private boolean handleReload(CommandSender sender) {
        // Reload uses its own permission node, valtelio.admin.reload. Holding valtelio.admin
        // alone does not grant it.
        if (!sender.hasPermission("valtelio.admin.reload")) {
            Messages.send(sender, plugin.getPluginConfig().noPermission());
            return true;
        }
        // The success message's prefix is looked up after reloadAll returns.
        plugin.reloadAll();
        Messages.send(sender, plugin.getPluginConfig().prefix("&aPlugin and policies reloaded."));
        return true;
    }

    /**
     * Matching of args[0] for delegation ignores case. Prefab and admin get the full args array
     * once a second word exists. Anything else, such as "info" followed by a second word, gets an
     * empty list.
     */
    @Override
    public @Nullable List<String> onTabComplete(
        @NotNull CommandSender sender,
        @NotNull Command command,
        @NotNull String alias,
        @NotNull String[] args
    ) {
        if (args.length == 1) {
            return filter(ROOT_SUBS, args[0]);
        }
        if (args.length >= 2 && args[0].equalsIgnoreCase("prefab")) {
            return StoragePrefabCommand.tabComplete(args);
        }
        if (args.length >= 2 && args[0].equalsIgnoreCase("admin")) {
            return adminCommands.tabComplete(args);
        }
        return Collections.emptyList();
    }

    /**
     * Only the typed prefix is lowercased, and options are matched as they stand, so "RE" matches
     * "restore" and "reload". An empty prefix matches every option. The result is a new mutable
     * ArrayList.
     */
    private static List<String> filter(List<String> options, String prefix) {
        String lower = prefix.toLowerCase(Locale.ROOT);
        return options.stream()
            .filter(o -> o.startsWith(lower))
            .collect(Collectors.toCollection(ArrayList::new));
    }
}
