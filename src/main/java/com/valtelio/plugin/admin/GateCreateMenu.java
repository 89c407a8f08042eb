/*
 * Shows a 54-slot wizard for adding a policy gate to one block, built from a mutable GateDraft.
 * The constructor paints every button once from the draft, and each button carries an action key
 * plus the block id for the click handler. fill runs only from the constructor, so a draft changed
 * through its cycle methods appears only in a menu built again with that draft. catalogView and
 * catalogPage are kept so the screen can lead back to the catalog position it came from. toGate
 * turns the finished draft into a PolicyGate.
 */
package com.valtelio.plugin.admin;

import com.valtelio.plugin.ValtelioPlugin;
import com.valtelio.plugin.policy.CraftAction;
import com.valtelio.plugin.policy.PolicyGate;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public final class GateCreateMenu implements AdminMenus.AdminScreen {

    /**
     * Index 0 is the draft's default permission. cyclePermission steps through the rest in this
     * order and wraps.
     */
    private static final String[] PERM_PRESETS = {
            "valtelio.rank.vip",
            "valtelio.rank.elite",
            "valtelio.rank.builder",
            "valtelio.rank.staff",
            "valtelio.bypass"
    };

    /**
     * Index 0 is the default skill. cycleSkill wraps after the eleventh entry.
     */
    private static final String[] SKILL_PRESETS = {
            "mining", "farming", "foraging", "fishing", "excavation", "archery",
            "defense", "fighting", "agility", "alchemy", "enchanting"
    };

    private final ValtelioPlugin plugin;
    private final String blockId;
    private final CatalogView catalogView;
    private final int catalogPage;
    private final GateDraft draft;
    private final Inventory inventory;

    public GateCreateMenu(ValtelioPlugin plugin,
                          String blockId,
                          CatalogView catalogView,
                          int catalogPage,
                          GateDraft draft) {
        this.plugin = plugin;
        this.blockId = blockId;
        this.catalogView = catalogView;
        this.catalogPage = catalogPage;
        this.draft = draft;
        // The menu is passed as the inventory holder, so code that holds the inventory can get
        // back to this screen and its draft.
        this.inventory = Bukkit.createInventory(this, 54, AdminMenus.title("&6Create gate"));
        fill();
    }

    public static void open(ValtelioPlugin plugin,
                            Player player,
                            String blockId,
                            CatalogView catalogView,
                            int catalogPage) {
        // Each open starts from a new draft, so earlier wizard edits are not carried over.
        player.openInventory(new GateCreateMenu(plugin, blockId, catalogView, catalogPage, newDraft(plugin)).getInventory());
    }

    private static GateDraft newDraft(ValtelioPlugin plugin) {
        GateDraft draft = new GateDraft();
        // Replaces the draft's fixed default of 32 with the plugin's current maximum tier.
        draft.maxTier = plugin.maxCompressionTier();
        return draft;
    }

    public String blockId() {
        return blockId;
    }

    public int catalogPage() {
        return catalogPage;
    }

    public CatalogView catalogView() {
        return catalogView;
    }

    public GateDraft draft() {
        return draft;
    }

    private void fill() {
        AdminMenus.paintBorder(inventory);

        inventory.setItem(20, AdminMenus.button(plugin, Material.COMPARATOR,
                ChatColor.AQUA + "Gate type: " + draft.type,
                AdminMenus.lore("Click to cycle", "PERMISSION ↔ AURASKILLS"),
                "cycle_gate_type", blockId));

        inventory.setItem(22, AdminMenus.button(plugin, Material.CRAFTING_TABLE,
                ChatColor.YELLOW + "Action: " + draft.action,
                AdminMenus.lore("Click to cycle", "COMPRESS → DECOMPRESS → BOTH"),
                "cycle_action", blockId));

        inventory.setItem(23, AdminMenus.button(plugin, Material.IRON_INGOT,
                ChatColor.GOLD + "Min tier: " + draft.minTier,
                AdminMenus.lore("Click: +1", "Shift: -1"),
                "min_tier", blockId));

        inventory.setItem(25, AdminMenus.button(plugin, Material.GOLD_INGOT,
                ChatColor.GOLD + "Max tier: " + draft.maxTier,
                AdminMenus.lore("Click: +1", "Shift: -1"),
                "max_tier", blockId));

        // Only the inputs for the current gate type are placed. A permission gate uses slot 31, a
        // skill gate uses slots 30 and 32, and the unused slots stay empty.
        if (draft.type == PolicyGate.GateType.PERMISSION) {
            inventory.setItem(31, AdminMenus.button(plugin, Material.PAPER,
                    ChatColor.LIGHT_PURPLE + "Permission",
                    AdminMenus.lore(draft.permission, "Click to cycle presets"),
                    "cycle_permission", blockId));
        } else {
            inventory.setItem(30, AdminMenus.button(plugin, Material.EXPERIENCE_BOTTLE,
                    ChatColor.GREEN + "Skill: " + draft.skill,
                    AdminMenus.lore("Click to cycle skills"),
                    "cycle_skill", blockId));

            inventory.setItem(32, AdminMenus.button(plugin, Material.BREWING_STAND,
                    ChatColor.AQUA + "Min level: " + draft.minSkillLevel,
                    AdminMenus.lore("Click: +1", "Shift: -1"),
                    "skill_level", blockId));
        }

        inventory.setItem(40, AdminMenus.button(plugin, Material.LIME_WOOL,
                ChatColor.GREEN + "Confirm & add gate",
                AdminMenus.lore("Writes to policies.yml"),
                "confirm_gate", blockId));

        // Goes up one level to the block detail screen, not the plain back button the other admin
        // screens use.
        inventory.setItem(AdminMenus.SLOT_BACK, AdminMenus.upLevel(plugin, "Block detail"));
        inventory.setItem(AdminMenus.SLOT_CLOSE, AdminMenus.close(plugin));
    }

    public Inventory getInventory() {
        return inventory;
    }

    /** Mutable draft edited by the wizard buttons. */
    public static final class GateDraft {
        public PolicyGate.GateType type = PolicyGate.GateType.PERMISSION;
        public CraftAction action = CraftAction.BOTH;
        public int minTier = 1;
        public int maxTier = 32;
        public String permission = PERM_PRESETS[0];
        public String skill = SKILL_PRESETS[0];
        public int minSkillLevel = 10;
        /**
         * These track the position in PERM_PRESETS and SKILL_PRESETS. They start at 0, matching
         * the default permission and skill.
         */
        public int permPresetIndex;
        public int skillPresetIndex;

        /**
         * The fields of the unused type are blanked in the gate. A permission gate gets an empty
         * skill and level 0, and a skill gate gets an empty permission. The tier range passes
         * through in both cases.
         */
        public PolicyGate toGate() {
            if (type == PolicyGate.GateType.PERMISSION) {
                return new PolicyGate(type, action, minTier, maxTier, permission, "", 0);
            }
            return new PolicyGate(type, action, minTier, maxTier, "", skill, minSkillLevel);
        }

        public void cycleType() {
            type = type == PolicyGate.GateType.PERMISSION
                    ? PolicyGate.GateType.AURASKILLS
                    : PolicyGate.GateType.PERMISSION;
        }

        public void cycleAction() {
            // The switch expression covers all three actions with no default, so a new CraftAction
            // constant stops this from compiling. The cycle runs BOTH → COMPRESS → DECOMPRESS →
            // BOTH.
            action = switch (action) {
                case BOTH -> CraftAction.COMPRESS;
                case COMPRESS -> CraftAction.DECOMPRESS;
                case DECOMPRESS -> CraftAction.BOTH;
            };
        }

        public void cyclePermission() {
            // The modulo wraps the index. From index 4, the last of 5 presets, (4 + 1) % 5 = 0,
            // which returns to the rank.vip node.
            permPresetIndex = (permPresetIndex + 1) % PERM_PRESETS.length;
            permission = PERM_PRESETS[permPresetIndex];
        }

        public void cycleSkill() {
            skillPresetIndex = (skillPresetIndex + 1) % SKILL_PRESETS.length;
            skill = SKILL_PRESETS[skillPresetIndex];
        }
    }
}
