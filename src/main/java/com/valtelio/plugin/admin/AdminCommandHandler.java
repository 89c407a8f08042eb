/*
 * Runs the admin subcommand and its tab completion, where args[1] names the action and later
 * positions carry its operands. handle checks valtelio.admin and then switches to one handler per
 * action. Most handlers check a further node, parse their arguments, apply the change through
 * policy.store().mutate with a lambda, and then echo a prefixed confirmation. Read-only output
 * comes from policy.document(), isBlockListed and maxOutputTier. The class holds only its two
 * final references, and tabComplete uses the same argument positions that handle reads.
 */
package com.valtelio.plugin.admin;

import com.valtelio.plugin.ValtelioPlugin;
import com.valtelio.plugin.config.Messages;
import com.valtelio.plugin.craft.CompressionTierLimits;
import com.valtelio.plugin.policy.CompressionPolicyService;
import com.valtelio.plugin.policy.CraftAction;
import com.valtelio.plugin.policy.ListMode;
import com.valtelio.plugin.policy.PermKeys;
import com.valtelio.plugin.policy.PolicyDocument;
import com.valtelio.plugin.policy.PolicyGate;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** YAML-backed policy editor — LuckPerms-ready permission nodes under valtelio.*. */
public final class AdminCommandHandler {

  /**
   * Used for config messages, reloading, the global tier ceiling, the GUI and the protected-tags
   * help.
   */
  private final ValtelioPlugin plugin;
  private final CompressionPolicyService policy;

  public AdminCommandHandler(ValtelioPlugin plugin, CompressionPolicyService policy) {
    this.plugin = plugin;
    this.policy = policy;
  }

  /**
   * Entry point for the admin subcommand; args[1] selects the action. Every path returns true. The
   * valtelio.admin check runs before any action, so each sub-node check below is an extra
   * requirement on top of it.
   */
  public boolean handle(CommandSender sender, String[] args) {
    if (!sender.hasPermission("valtelio.admin")) {
      Messages.send(sender, plugin.getPluginConfig().noPermission());
      return true;
    }
    if (args.length < 2) {
      sendUsage(sender);
      return true;
    }
    // The action word is matched case-insensitively with Locale.ROOT, so "Reload" and "RELOAD"
    // both reach handleReload.
    return switch (args[1].toLowerCase(Locale.ROOT)) {
      case "reload" -> handleReload(sender);
      case "list" -> handleList(sender, args);
      case "allow" -> handleAllow(sender, args);
      case "deny" -> handleDeny(sender, args);
      case "mode" -> handleMode(sender, args);
      case "block", "blocks" -> handleBlock(sender, args);
      // gui, perms and protected require only valtelio.admin, with no further sub-node.
      case "gui", "menu" -> handleGui(sender);
      case "perms", "permissions" -> handlePerms(sender);
      case "protected", "tags" -> handleProtected(sender);
      // An unrecognised action word gets the same usage list as a missing one.
      default -> {
        sendUsage(sender);
        yield true;
      }
    };
  }

  private boolean handleReload(CommandSender sender) {
    if (!sender.hasPermission("valtelio.admin.reload")) {
      Messages.send(sender, plugin.getPluginConfig().noPermission());
      return true;
    }
    plugin.reloadAll();
    Messages.send(sender, plugin.getPluginConfig().prefix("&aPolicies and plugin config reloaded."));
    return true;
  }

  private boolean handleList(CommandSender sender, String[] args) {
    if (!sender.hasPermission("valtelio.admin.policy")) {
      Messages.send(sender, plugin.getPluginConfig().noPermission());
      return true;
    }
    // The catalog is copied into a list so pages can be sliced by index, and its sorted order
    // keeps page contents stable between calls.
    var ids = new ArrayList<>(policy.sortedCatalog());
    int page = 1;
    if (args.length >= 3) {
      try {
        // A non-numeric page number falls back to page 1, and an out-of-range number is clamped on
        // the next lines.
        page = Integer.parseInt(args[2]);
      } catch (NumberFormatException ignored) {
        page = 1;
      }
    }
    int pageSize = 12;
    // This is ceiling division. For 25 ids, (25 + 11) / 12 = 3 pages, and for an empty catalog
    // Math.max gives 1, so the header still reads "1/1".
    int pages = Math.max(1, (ids.size() + pageSize - 1) / pageSize);
    // A page of 0 or below becomes 1, and page 9 of 3 becomes 3.
    page = Math.max(1, Math.min(page, pages));
    int start = (page - 1) * pageSize;
    Messages.send(sender, "&6Valtelio blocks &8(" + policy.document().listMode() + ") &7page " + page + "/" + pages);
    // On page 3 of 25 ids, start is 24 and the bound is min(36, 25), so only one entry is printed.
    for (int i = start; i < Math.min(start + pageSize, ids.size()); i++) {
      String id = ids.get(i);
      // The tick or cross comes from isBlockListed, not from the per-block enabled override.
      boolean allowed = policy.isBlockListed(id);
      Messages.send(sender, (allowed ? "&a✔ " : "&c✘ ") + "&f" + id + " &7max tier &f"
          + policy.maxOutputTier(id));
    }
    return true;
  }

  private boolean handleAllow(CommandSender sender, String[] args) {
    if (!sender.hasPermission("valtelio.admin.policy")) {
      Messages.send(sender, plugin.getPluginConfig().noPermission());
      return true;
    }
    if (args.length < 3) {
      Messages.send(sender, "&cUsage: /cblocks admin allow <block_id>");
      return true;
    }
    // Every argument from index 2 on is joined with single spaces, so "allow a b" passes "a b".
    // allowGlobal receives this raw string, while the confirmation shows its normalized form.
    String blockId = joinArgs(args, 2);
    policy.store().mutate(m -> m.allowGlobal(blockId));
    Messages.send(sender, plugin.getPluginConfig().prefix("&aAllowed &f"
        + PolicyDocument.normalizeBlockId(blockId)));
    return true;
  }

  private boolean handleDeny(CommandSender sender, String[] args) {
    if (!sender.hasPermission("valtelio.admin.policy")) {
      Messages.send(sender, plugin.getPluginConfig().noPermission());
      return true;
    }
    if (args.length < 3) {
      Messages.send(sender, "&cUsage: /cblocks admin deny <block_id>");
      return true;
    }
    String blockId = joinArgs(args, 2);
    policy.store().mutate(m -> m.denyGlobal(blockId));
    Messages.send(sender, plugin.getPluginConfig().prefix("&cDenied &f"
        + PolicyDocument.normalizeBlockId(blockId)));
    return true;
  }

  private boolean handleMode(CommandSender sender, String[] args) {
    if (!sender.hasPermission("valtelio.admin.policy")) {
      Messages.send(sender, plugin.getPluginConfig().noPermission());
      return true;
    }
    if (args.length < 3) {
      Messages.send(sender, "&cUsage: /cblocks admin mode <MANIFEST|ALLOWLIST|MANIFEST_MINUS_DENY>");
      return true;
    }
    // The confirmation prints whatever ListMode.parse returned, which may differ in spelling or
    // case from what was typed.
    ListMode mode = ListMode.parse(args[2]);
    policy.store().mutate(m -> m.setListMode(mode));
    Messages.send(sender, plugin.getPluginConfig().prefix("&aList mode set to &f" + mode));
    return true;
  }

  private boolean handleBlock(CommandSender sender, String[] args) {
    if (!sender.hasPermission("valtelio.admin.policy")) {
      Messages.send(sender, plugin.getPluginConfig().noPermission());
      return true;
    }
    if (args.length < 4) {
      Messages.send(sender, "&cUsage: /cblocks admin block <id> <info|enable|disable|maxtier|gate ...>");
      return true;
    }
    // Unlike allow and deny, only args[2] is taken and it is normalized up front, so every
    // sub-action and message below uses the normalized id.
    String blockId = PolicyDocument.normalizeBlockId(args[2]);
    String action = args[3].toLowerCase(Locale.ROOT);
    return switch (action) {
      case "info" -> blockInfo(sender, blockId);
      case "enable" -> {
        policy.store().mutate(m -> m.blockPolicy(blockId).setEnabled(true));
        Messages.send(sender, plugin.getPluginConfig().prefix("&aEnabled &f" + blockId));
        yield true;
      }
      case "disable" -> {
        policy.store().mutate(m -> m.blockPolicy(blockId).setEnabled(false));
        Messages.send(sender, plugin.getPluginConfig().prefix("&cDisabled &f" + blockId));
        yield true;
      }
      case "maxtier" -> {
        if (args.length < 5) {
          Messages.send(sender, "&cUsage: /cblocks admin block <id> maxtier <1-128>");
          yield true;
        }
        int typed;
        try {
          typed = Integer.parseInt(args[4]);
        } catch (NumberFormatException ex) {
          Messages.send(sender, "&cUsage: /cblocks admin block <id> maxtier <1-128>");
          yield true;
        }
        // The typed value is clamped against the plugin's configured ceiling, and the confirmation
        // shows the clamped tier, which may differ from the input.
        int tier = CompressionTierLimits.clampToMax(typed,
            plugin.maxCompressionTier());
        policy.store().mutate(m -> m.blockPolicy(blockId).setMaxTier(tier));
        Messages.send(sender, plugin.getPluginConfig().prefix("&aMax tier for &f" + blockId
            + " &a→ &f" + tier));
        yield true;
      }
      case "gate" -> handleGate(sender, blockId, args);
      default -> {
        Messages.send(sender, "&cUnknown block action. Use info|enable|disable|maxtier|gate");
        yield true;
      }
    };
  }

  private boolean blockInfo(CommandSender sender, String blockId) {
    var bp = policy.document().blockPolicy(blockId);
    Messages.send(sender, "&6" + com.valtelio.plugin.craft.CompressedItemService.displayName(blockId)
        + " &8(" + blockId + ")");
    Messages.send(sender, "&7Listed: " + (policy.isBlockListed(blockId) ? "&ayes" : "&cno"));
    // This shows the raw stored override, whereas the Listed and Max tier lines show values
    // resolved by the policy service.
    Messages.send(sender, "&7Enabled override: &f" + bp.enabled());
    Messages.send(sender, "&7Max tier: &f" + policy.maxOutputTier(blockId));
    // Without a custom permission on the block, the default node built by PermKeys.block is shown.
    Messages.send(sender, "&7Permission: &f" + (bp.permission() != null ? bp.permission() : PermKeys.block(blockId)));
    // Gates are numbered from 1 in the order the block policy returns them.
    int i = 0;
    for (PolicyGate g : bp.gates()) {
      i++;
      Messages.send(sender, "&7Gate " + i + ": &f" + g.type() + " &7" + g.action() + " tiers "
          + g.minOutputTier() + "-" + g.maxOutputTier());
      if (g.type() == PolicyGate.GateType.PERMISSION) {
        Messages.send(sender, "  &8perm: &f" + g.permission());
      } else {
        Messages.send(sender, "  &8skill: &f" + g.skill() + " &8≥ &f" + g.minSkillLevel());
      }
    }
    return true;
  }

  private boolean handleGate(CommandSender sender, String blockId, String[] args) {
    if (args.length < 5) {
      Messages.send(sender, "&cUsage: /cblocks admin block <id> gate <add|clear> ...");
      return true;
    }
    String gateAction = args[4].toLowerCase(Locale.ROOT);
    // "clear" is tested before the "add" length check, so "gate clear" needs only five arguments.
    if ("clear".equals(gateAction)) {
      policy.store().mutate(m -> m.blockPolicy(blockId).clearGates());
      Messages.send(sender, plugin.getPluginConfig().prefix("&aCleared gates for &f" + blockId));
      return true;
    }
    if (!"add".equals(gateAction) || args.length < 6) {
      Messages.send(sender, "&cUsage: /cblocks admin block <id> gate add permission <perm> [compress|decompress|both] [minTier] [maxTier]");
      Messages.send(sender, "&c       /cblocks admin block <id> gate add auraskills <skill> <minLevel> [compress|decompress|both] [minTier] [maxTier]");
      return true;
    }
    // Layout after "add": args[5] is the gate type, args[6] is the node or skill name, and the
    // rest are type-specific.
    String gateType = args[5].toLowerCase(Locale.ROOT);
    if ("permission".equals(gateType)) {
      if (args.length < 7) {
        Messages.send(sender, "&cMissing permission node.");
        return true;
      }
      String perm = args[6];
      // The optional trailing arguments default to action BOTH, minimum tier 1 and the block's
      // current maxOutputTier. For example, "... permission vip.x both 4" stores tiers 4 up to
      // that current maximum.
      CraftAction action = args.length >= 8 ? CraftAction.parse(args[7]) : CraftAction.BOTH;
      int minTier;
      int maxTier;
      // A non-numeric tier aborts the whole add, and no gate is stored.
      try {
        minTier = args.length >= 9 ? Integer.parseInt(args[8]) : 1;
        maxTier = args.length >= 10 ? Integer.parseInt(args[9])
            : policy.maxOutputTier(blockId);
      } catch (NumberFormatException ex) {
        Messages.send(sender, "&cUsage: /cblocks admin block <id> gate add permission <perm> [compress|decompress|both] [minTier] [maxTier]");
        return true;
      }
      // Permission gates carry an empty skill and level 0, the mirror of the skill gate below,
      // which carries an empty permission.
      PolicyGate gate = new PolicyGate(PolicyGate.GateType.PERMISSION, action, minTier, maxTier,
          perm, "", 0);
      policy.store().mutate(m -> m.blockPolicy(blockId).addGate(gate));
      Messages.send(sender, plugin.getPluginConfig().prefix("&aAdded permission gate on &f" + blockId));
      return true;
    }
    if ("auraskills".equals(gateType)) {
      if (args.length < 8) {
        Messages.send(sender, "&cUsage: gate add auraskills <skill> <minLevel> ...");
        return true;
      }
      String skill = args[6];
      // The required minimum level at args[7] shifts every optional argument one slot to the right
      // of the permission layout.
      CraftAction action = args.length >= 9 ? CraftAction.parse(args[8]) : CraftAction.BOTH;
      int minLevel;
      int minTier;
      int maxTier;
      try {
        minLevel = Integer.parseInt(args[7]);
        minTier = args.length >= 10 ? Integer.parseInt(args[9]) : 1;
        maxTier = args.length >= 11 ? Integer.parseInt(args[10])
            : policy.maxOutputTier(blockId);
      } catch (NumberFormatException ex) {
        Messages.send(sender, "&cUsage: gate add auraskills <skill> <minLevel> ...");
        return true;
      }
      PolicyGate gate = new PolicyGate(PolicyGate.GateType.AURASKILLS, action, minTier, maxTier,
          "", skill, minLevel);
      policy.store().mutate(m -> m.blockPolicy(blockId).addGate(gate));
      Messages.send(sender, plugin.getPluginConfig().prefix("&aAdded AuraSkills gate on &f" + blockId));
      return true;
    }
    Messages.send(sender, "&cGate type must be permission or auraskills.");
    return true;
  }

  private boolean handleGui(CommandSender sender) {
    // Only a player can receive an inventory view, so other senders get a text pointer instead.
    if (sender instanceof Player player) {
      AdminHubMenu.open(plugin, player);
      return true;
    }
    Messages.send(sender, "&cGUI is player-only. Use /cblocks config");
    return true;
  }

  private boolean handleProtected(CommandSender sender) {
    plugin.getCblocksCommand().sendProtectedTagsAdminHelp(sender);
    return true;
  }

  private boolean handlePerms(CommandSender sender) {
    Messages.send(sender, "&6Valtelio permission nodes (LuckPerms-ready):");
    Messages.send(sender, "&fvaltelio.use &7— guidebook, info");
    Messages.send(sender, "&fvaltelio.compress &7/ &fvaltelio.decompress");
    Messages.send(sender, "&fvaltelio.bypass &7— skip all gates (op default)");
    Messages.send(sender, "&fvaltelio.block.<namespace_block> &7— e.g. valtelio.block.minecraft_dirt");
    Messages.send(sender, "&fvaltelio.tier.<n> &7— compress output tier gate");
    Messages.send(sender, "&fvaltelio.admin.policy &7— edit lists and gates");
    return true;
  }

  private void sendUsage(CommandSender sender) {
    Messages.send(sender, "&6/cblocks admin reload");
    Messages.send(sender, "&6/cblocks admin list [page]");
    Messages.send(sender, "&6/cblocks admin allow|deny <block>");
    Messages.send(sender, "&6/cblocks admin mode <MANIFEST|ALLOWLIST|MANIFEST_MINUS_DENY>");
    Messages.send(sender, "&6/cblocks admin block <id> info|enable|disable|maxtier <n>|gate ...");
    Messages.send(sender, "&6/cblocks admin gui &7— admin policy GUI");
    Messages.send(sender, "&6/cblocks admin perms &7— list permission nodes");
    Messages.send(sender, "&6/cblocks admin protected &7— protected PDC tags (third-party items)");
  }

  /**
   * Precondition: from must be a valid index. The only caller passes 2 after checking that
   * args.length is at least 3.
   */
  private static String joinArgs(String[] args, int from) {
    StringBuilder sb = new StringBuilder(args[from]);
    for (int i = from + 1; i < args.length; i++) {
      sb.append(' ').append(args[i]);
    }
    return sb.toString();
  }

  /**
   * Offers completions by argument position, and args[0] is not inspected. Positions without a
   * fixed vocabulary, such as block ids or list pages, get an empty list.
   */
  public List<String> tabComplete(String[] args) {
    if (args.length == 2) {
      return filter(List.of("reload", "list", "allow", "deny", "mode", "block", "gui", "perms", "protected"), args[1]);
    }
    if (args.length == 3 && "mode".equalsIgnoreCase(args[1])) {
      return filter(List.of("MANIFEST", "ALLOWLIST", "MANIFEST_MINUS_DENY"), args[2]);
    }
    // With exactly three arguments under "block", the id position, none of the inner checks match
    // and the empty list below is returned.
    if (args.length >= 3 && "block".equalsIgnoreCase(args[1])) {
      if (args.length == 4) {
        return filter(List.of("info", "enable", "disable", "maxtier", "gate"), args[3]);
      }
      if (args.length == 5 && "gate".equalsIgnoreCase(args[3])) {
        return filter(List.of("add", "clear"), args[4]);
      }
      if (args.length == 6 && "gate".equalsIgnoreCase(args[3]) && "add".equalsIgnoreCase(args[4])) {
        return filter(List.of("permission", "auraskills"), args[5]);
      }
    }
    return List.of();
  }

  private static List<String> filter(List<String> options, String prefix) {
    // Matching is a case-insensitive prefix test. "man" matches MANIFEST and MANIFEST_MINUS_DENY,
    // and an empty prefix returns every option.
    String lower = prefix.toLowerCase(Locale.ROOT);
    return options.stream()
        .filter(o -> o.toLowerCase(Locale.ROOT).startsWith(lower))
        .toList();
  }
}
