/*
 * Builds a 54-slot admin screen for one catalog block, showing whether it is allowed, its
 * per-block enabled override, max output tier, permission node and gates as clickable buttons. The
 * constructor creates the inventory and fills it at once, so each menu object is a snapshot of the
 * policy at the moment it is built. Every button carries an action name plus the block id, or
 * "blockId|index" for gate buttons, so a click can be mapped back to this block. The catalog view
 * and page are only stored and exposed through accessors, so they can be read back when leaving
 * the screen.
 */
package com.valtelio.plugin.admin;

import com.valtelio.plugin.ValtelioPlugin;
import com.valtelio.plugin.policy.BlockPolicy;
import com.valtelio.plugin.policy.CompressionPolicyService;
import com.valtelio.plugin.policy.PermKeys;
import com.valtelio.plugin.policy.PolicyGate;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public final class BlockDetailMenu implements AdminMenus.AdminScreen {
    private final ValtelioPlugin plugin;
    private final String blockId;
    private final CatalogView catalogView;
    private final int catalogPage;
    private final Inventory inventory;

    public BlockDetailMenu(ValtelioPlugin plugin, String blockId, CatalogView catalogView, int catalogPage) {
        this.plugin = plugin;
        this.blockId = blockId;
        this.catalogView = catalogView;
        this.catalogPage = catalogPage;
        // The menu is passed as the inventory holder, so the screen and its block id and catalog
        // position can be recovered from the inventory.
        this.inventory = Bukkit.createInventory(this, 54,
                AdminMenus.title("&6" + plugin.getCatalogRegistry().displayLabel(blockId)));
        // fill() must run after the inventory field is assigned; later policy changes are not
        // reflected until a new menu is built.
        fill();
    }

    public static void open(ValtelioPlugin plugin, Player player, String blockId, CatalogView catalogView, int catalogPage) {
        player.openInventory(new BlockDetailMenu(plugin, blockId, catalogView, catalogPage).getInventory());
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

    private void fill() {
        AdminMenus.paintBorder(inventory);
        CompressionPolicyService policy = plugin.getCompressionPolicy();
        BlockPolicy bp = policy.document().blockPolicy(blockId);
        // The allow/deny state is asked of the policy service separately from the per-block entry
        // read above.
        boolean allowed = policy.isBlockListed(blockId);

        inventory.setItem(4, detailBlockIcon(policy, allowed));

        // Tri-state override: null means no per-block flag and shows "default", TRUE shows
        // "enabled", FALSE shows "disabled".
        Boolean ov = bp.enabled();
        String ovLabel = ov == null ? "default" : (ov ? "enabled" : "disabled");
        inventory.setItem(20, AdminMenus.button(plugin, allowed ? Material.LIME_WOOL : Material.RED_WOOL,
                ChatColor.GREEN + "Allow / deny", AdminMenus.lore(
                        "Currently: " + (allowed ? "allowed" : "denied"),
                        "Click to toggle",
                        "Click block icon above to toggle too"), "toggle_listed", blockId));

        inventory.setItem(22, AdminMenus.button(plugin, Material.LEVER, ChatColor.YELLOW + "Override enabled",
                AdminMenus.lore("Per-block flag: " + ovLabel, "Click to cycle default/on/off"), "cycle_enabled", blockId));

        // The title shows the tier the policy service reports for this block, while the lore shows
        // the document's global max for comparison.
        inventory.setItem(24, AdminMenus.button(plugin, Material.NETHERITE_UPGRADE_SMITHING_TEMPLATE,
                ChatColor.AQUA + "Max tier: " + policy.maxOutputTier(blockId),
                AdminMenus.lore(
                        "Global max: " + policy.document().globalMaxTier(),
                        "Left: +1 | Right: -1",
                        "Shift-click: use global default"), "max_tier", blockId));

        // A custom permission on the block policy wins; otherwise the default node built by
        // PermKeys.block is shown.
        String perm = bp.permission() != null ? bp.permission() : PermKeys.block(blockId);
        inventory.setItem(30, AdminMenus.button(plugin, Material.NAME_TAG, ChatColor.LIGHT_PURPLE + "Permission node",
                AdminMenus.lore(perm, "Click to cycle presets", "Shift-click: clear custom"), "cycle_perm", blockId));

        inventory.setItem(32, AdminMenus.button(plugin, Material.ENCHANTED_BOOK, ChatColor.GOLD + "Add gate",
                AdminMenus.lore("Permission or AuraSkills gate", "Opens gate wizard"), "add_gate", blockId));

        inventory.setItem(40, AdminMenus.button(plugin, Material.TNT, ChatColor.RED + "Clear all gates",
                AdminMenus.lore("Removes every gate on this block"), "clear_gates", blockId));

        List<PolicyGate> gates = bp.gates();
        int[] gateSlots = {10, 11, 12, 13, 14, 15, 16};
        // Only slots 10 to 16 hold gates, so at most the first seven gates are drawn; with fewer
        // gates the remaining slots keep whatever the border painting left there.
        for (int i = 0; i < gateSlots.length && i < gates.size(); i++) {
            inventory.setItem(gateSlots[i], gateItem(gates.get(i), i));
        }

        inventory.setItem(AdminMenus.SLOT_BACK, AdminMenus.upLevel(plugin, "Block catalog"));
        inventory.setItem(AdminMenus.SLOT_CLOSE, AdminMenus.close(plugin));
    }

    /**
     * Takes the catalog icon, appends a blank separator and the current state to its lore, and
     * tags it with the catalog entry key holding this block id so a click on it can be identified.
     */
    private ItemStack detailBlockIcon(CompressionPolicyService policy, boolean allowed) {
        ItemStack icon = CatalogIcons.forEntry(plugin, policy, blockId);
        ItemMeta meta = icon.getItemMeta();
        if (meta != null) {
            // Builds a new mutable list from any existing lore, or starts empty when the icon has
            // none.
            List<String> lore = meta.hasLore() ? new ArrayList<>(meta.getLore()) : new ArrayList<>();
            lore.add("");
            lore.add(ChatColor.YELLOW + "Click: toggle allow/deny");
            lore.add(ChatColor.GRAY + "Currently: " + (allowed ? "allowed" : "denied"));
            meta.setLore(lore);
            meta.getPersistentDataContainer().set(CatalogIcons.catalogEntryKey(plugin), PersistentDataType.STRING, blockId);
            icon.setItemMeta(meta);
        }
        return icon;
    }

    private ItemStack gateItem(PolicyGate gate, int index) {
        // AuraSkills gates get an experience bottle and a skill threshold title; every other gate
        // type is treated as a permission gate.
        Material mat = gate.type() == PolicyGate.GateType.AURASKILLS ? Material.EXPERIENCE_BOTTLE : Material.IRON_BARS;
        String title = gate.type() == PolicyGate.GateType.AURASKILLS
                ? "AuraSkills " + gate.skill() + " ≥ " + gate.minSkillLevel()
                : "Perm " + gate.permission();
        return AdminMenus.button(plugin, mat, ChatColor.AQUA + title,
                AdminMenus.lore(
                        "Action: " + gate.action(),
                        "Tiers: " + gate.minOutputTier() + "-" + gate.maxOutputTier(),
                        ChatColor.RED + "Click to remove"),
                "remove_gate", blockId + "|" + index);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
