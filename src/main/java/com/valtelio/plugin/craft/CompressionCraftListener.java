/*
 * Takes over crafting in a crafting inventory whenever CraftMatrixAnalyzer finds a Valtelio
 * operation in its matrix. CraftItemEvents are cancelled at LOWEST and again at HIGHEST. A click
 * on the result slot is cancelled and handled in onInventoryClick: the matrix is snapshotted and
 * re-analysed, policy is checked, commitCraft writes the consumed matrix, and the output goes to
 * the cursor, a hotbar slot or the inventory depending on the click type. The player's
 * CraftSessionGuard brackets each take with tryBegin, end and markCompleted. Afterwards a one-tick
 * preview refresh is scheduled per inventory, replacing any refresh still pending.
 */
package com.valtelio.plugin.craft;

import com.valtelio.plugin.ValtelioPlugin;
import com.valtelio.plugin.policy.CompressionPolicyService;
import com.valtelio.plugin.policy.PolicyVerdict;
import com.valrerex.bukkit.craft.CraftClickGuards;
import com.valrerex.bukkit.craft.CraftInventoryMath;
import com.valrerex.bukkit.craft.CraftSessionGuard;
import com.valrerex.bukkit.runtime.ValrerexRuntime;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.logging.Level;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

/**
 * Completes Valtelio compress/decompress crafts in place of vanilla crafting,
 * validated against the manifest, item service and policy.
 */
public final class CompressionCraftListener implements Listener {

    private final ValtelioPlugin plugin;
    private final BlockManifest manifest;
    private final CompressedItemService items;
    private final CompressionPolicyService policy;
    /**
     * Holds at most one pending preview refresh per crafting inventory; weak keys let entries for
     * inventories no longer referenced elsewhere drop out.
     */
    private final Map<CraftingInventory, BukkitTask> pendingRefresh = new WeakHashMap<>();

    public CompressionCraftListener(
            ValtelioPlugin plugin,
            BlockManifest manifest,
            CompressedItemService items,
            CompressionPolicyService policy) {
        this.plugin = plugin;
        this.manifest = manifest;
        this.items = items;
        this.policy = policy;
    }

    /** Per-player craft-session guard from the shared runtime's player store. */
    private CraftSessionGuard guard(Player player) {
        return ValrerexRuntime.shared().playerStore().partition(player).craftSession();
    }

    /**
     * Runs first, even on cancelled events. It cancels every craft while a Valtelio operation is
     * detected or a compressed item is in the matrix, so vanilla recipes never use up compressed
     * stacks.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = false)
    public void onCraftLowest(CraftItemEvent event) {
        // The active-operation check comes first; the compressed-item check also catches grids
        // that hold compressed stacks but form no valid operation.
        if (isValtelioCraftActive(event.getInventory())) {
            event.setCancelled(true);
            return;
        }
        if (matrixContainsCompressed(event.getInventory())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onCraftHighest(CraftItemEvent event) {
        // With ignoreCancelled set, this only runs if a later listener un-cancelled the event, and
        // it cancels it again; the guard check only decides whether to log.
        if (!isValtelioCraftActive(event.getInventory())) {
            return;
        }
        event.setCancelled(true);
        if (event.getWhoClicked() instanceof Player player && guard(player).wasRecentlyCompleted(player)) {
            return;
        }
        if (event.getWhoClicked() instanceof Player player) {
            plugin.getLogger().log(Level.FINE, "Blocked stray CraftItemEvent for {0} (handled via InventoryClickEvent)", player.getName());
        }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = false)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        // Only views whose top inventory is a crafting grid with a recognised operation are
        // intercepted; all other clicks keep vanilla behaviour.
        Inventory top = event.getView().getTopInventory();
        if (!(top instanceof CraftingInventory crafting)) {
            return;
        }
        if (!isValtelioCraftActive(crafting)) {
            return;
        }

        // While a Valtelio operation is active, risky click types are cancelled anywhere in the
        // view.
        if (CraftClickGuards.isDangerousClick(event)) {
            event.setCancelled(true);
            return;
        }

        if (!CraftClickGuards.isResultSlotClick(event, crafting)) {
            return;
        }

        Optional<CraftOperation> operation = peekOperation(crafting);
        if (operation.isEmpty()) {
            return;
        }

        CraftOperation op = operation.get();
        // The click is cancelled before the guard check, so vanilla never moves the result item,
        // even when the guard refuses a second concurrent take.
        event.setCancelled(true);

        if (!guard(player).tryBegin(player)) {
            return;
        }

        // The finally block releases the guard and schedules the preview refresh on every path,
        // including early returns inside handleResultTake.
        try {
            handleResultTake(player, crafting, op, event);
        } finally {
            guard(player).end(player);
            scheduleRefresh(crafting);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = false)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }
        Inventory top = event.getView().getTopInventory();
        if (!(top instanceof CraftingInventory crafting)) {
            return;
        }
        if (!isValtelioCraftActive(crafting)) {
            return;
        }
        // Raw slots at or above the top size belong to the player inventory; a drag that touches
        // the grid's slot 0, the result slot, is cancelled.
        for (int rawSlot : event.getRawSlots()) {
            if (rawSlot >= top.getSize()) {
                continue;
            }
            if (event.getView().convertSlot(rawSlot) == 0) {
                event.setCancelled(true);
                return;
            }
        }
    }

    private void handleResultTake(
            Player player,
            CraftingInventory crafting,
            CraftOperation op,
            InventoryClickEvent event) {
        // Analysis and consumption work on a cloned matrix; the live grid is written only in
        // commitCraft, after every check passes.
        ItemStack[] matrixSnapshot = CraftMatrix.clone(crafting.getMatrix());
        Optional<CraftOperation> verified = CraftMatrixAnalyzer.analyze(matrixSnapshot, manifest, items, policy);
        // The operation seen at click time must still match the re-analysed one; otherwise the
        // stale result is cleared and nothing is crafted.
        if (verified.isEmpty() || !verified.get().matches(op)) {
            crafting.setResult(null);
            return;
        }

        PolicyVerdict verdict = policy.evaluate(player, op);
        if (!verdict.allowed()) {
            policy.notifyDenial(player, verdict);
            return;
        }

        int matrixBefore = CraftMatrix.totalItemCount(matrixSnapshot);
        ItemStack outputTemplate = items.create(op);
        // A missing or air output aborts before any items are consumed.
        if (outputTemplate == null || outputTemplate.getType().isAir()) {
            return;
        }

        if (event.isShiftClick()) {
            // Shift-click crafts as many times as the snapshot allows, capped by what the player's
            // inventory can take; the output is given only after the matrix is committed.
            int times = CraftMatrixAnalyzer.maxBatch(matrixSnapshot, op);
            if (times <= 0) {
                return;
            }
            times = CraftInventoryMath.maxShiftTimes(player, outputTemplate, times);
            if (times <= 0) {
                return;
            }
            if (!commitCraft(player, crafting, op, times, matrixSnapshot, matrixBefore)) {
                return;
            }
            CraftInventoryMath.giveCraftOutput(player, outputTemplate, times);
            guard(player).markCompleted(player);
            return;
        }

        ClickType click = event.getClick();
        if (click == ClickType.NUMBER_KEY) {
            int hotbar = event.getHotbarButton();
            // Number keys map to hotbar indexes 0 to 8; any other value aborts.
            if (hotbar < 0 || hotbar > 8) {
                return;
            }
            ItemStack displaced = player.getInventory().getItem(hotbar);
            // An item already in that hotbar slot must fit elsewhere in the inventory; otherwise
            // the craft is abandoned before anything is consumed.
            if (displaced != null && !displaced.getType().isAir()
                    && !CraftInventoryMath.canStoreWithoutSlot(player, displaced, hotbar)) {
                return;
            }
            if (!commitCraft(player, crafting, op, 1, matrixSnapshot, matrixBefore)) {
                return;
            }
            // The output takes the slot first, so the displaced items are not stacked back into it.
            player.getInventory().setItem(hotbar, outputTemplate.clone());
            if (displaced != null && !displaced.getType().isAir()) {
                CraftInventoryMath.giveOrDrop(player, displaced);
            }
            guard(player).markCompleted(player);
            return;
        }

        // Swap and drop clicks on the result stay cancelled and craft nothing.
        if (click == ClickType.SWAP_OFFHAND
                || click == ClickType.DROP
                || click == ClickType.CONTROL_DROP) {
            return;
        }

        ItemStack cursor = event.getCursor();
        // A plain click adds one output to the cursor, which must be empty or able to stack it.
        if (!CraftInventoryMath.canFitOnCursor(cursor, outputTemplate)) {
            return;
        }
        if (!commitCraft(player, crafting, op, 1, matrixSnapshot, matrixBefore)) {
            return;
        }
        if (cursor != null && !cursor.getType().isAir()) {
            // Grows the event's cursor stack in place by the output amount.
            cursor.setAmount(cursor.getAmount() + outputTemplate.getAmount());
        } else {
            player.setItemOnCursor(outputTemplate.clone());
        }
        guard(player).markCompleted(player);
    }

    private boolean commitCraft(
            Player player,
            CraftingInventory crafting,
            CraftOperation op,
            int times,
            ItemStack[] matrixSnapshot,
            int matrixBefore) {
        // Re-checks the batch size against the snapshot, then checks the consumed count twice:
        // before consumption, and by comparing totals after it. For example, a COMPRESS with times
        // 2 expects 18 items, so a matrix holding 20 must hold exactly 2 afterwards, or the craft
        // is rejected and logged.
        int maxBatch = CraftMatrixAnalyzer.maxBatch(matrixSnapshot, op);
        if (times <= 0 || times > maxBatch) {
            plugin.getLogger().warning("Valtelio craft rejected for " + player.getName()
                    + ": batch " + times + " exceeds matrix max " + maxBatch);
            return false;
        }

        int expectedConsumed = expectedConsumedItems(op, times);
        if (matrixBefore < expectedConsumed) {
            plugin.getLogger().warning("Valtelio craft rejected for " + player.getName()
                    + ": matrix items " + matrixBefore + " < required " + expectedConsumed);
            return false;
        }

        ItemStack[] consumed = CraftMatrix.consume(matrixSnapshot, op, times);
        int matrixAfter = CraftMatrix.totalItemCount(consumed);
        if (matrixAfter != matrixBefore - expectedConsumed) {
            plugin.getLogger().warning("Valtelio craft rejected for " + player.getName()
                    + ": matrix count mismatch before=" + matrixBefore + " after=" + matrixAfter
                    + " expectedConsume=" + expectedConsumed);
            return false;
        }

        // The result is cleared before the new matrix is set, and updateInventory resends the
        // contents to the client.
        crafting.setResult(null);
        crafting.setMatrix(consumed);
        player.updateInventory();
        return true;
    }

    private static int expectedConsumedItems(CraftOperation op, int times) {
        // Compressing consumes nine items per craft and decompressing consumes one; three
        // compressions expect 27 items, three decompressions expect 3.
        if (op.type() == CraftOperation.Type.COMPRESS) {
            return 9 * times;
        }
        return times;
    }

    private boolean isValtelioCraftActive(Inventory inventory) {
        if (inventory instanceof CraftingInventory crafting) {
            return peekOperation(crafting).isPresent();
        }
        return false;
    }

    /**
     * Nothing is cached: every call analyses the live matrix again, so each event sees the current
     * grid.
     */
    private Optional<CraftOperation> peekOperation(CraftingInventory crafting) {
        return CraftMatrixAnalyzer.analyze(crafting.getMatrix(), manifest, items, policy);
    }

    private boolean matrixContainsCompressed(Inventory inventory) {
        if (inventory instanceof CraftingInventory crafting) {
            ItemStack[] matrix = crafting.getMatrix();
            return matrix != null && CraftMatrixSignals.containsCompressed(matrix, items);
        }
        return false;
    }

    private void scheduleRefresh(CraftingInventory crafting) {
        // A newer refresh cancels the pending one, so several takes within one tick lead to a
        // single preview rebuild.
        BukkitTask pending = pendingRefresh.get(crafting);
        if (pending != null) {
            pending.cancel();
        }
        BukkitTask task = plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            pendingRefresh.remove(crafting);
            // Runs one tick later, removes its own map entry, and skips the rebuild when nobody is
            // viewing the inventory any more.
            if (crafting.getViewers().isEmpty()) {
                return;
            }
            PlayerCraftPreview.refresh(crafting, manifest, items, policy, plugin.getCompressionRecipeRegistry());
        }, 1L);
        pendingRefresh.put(crafting, task);
    }
}
