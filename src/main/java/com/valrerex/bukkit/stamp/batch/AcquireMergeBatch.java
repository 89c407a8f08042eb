/*
 * Records item acquisitions for a player and, when executed, stamps the inventory slots they
 * affected through a StampDispatcher. Entries are grouped by merge key in the order keys were
 * first added. CRAFT groups are stamped by merge key through an indexer built from the inventory.
 * Other groups are stamped only on slots whose stack of that key grew compared with the recorded
 * before amounts.
 */
package com.valrerex.bukkit.stamp.batch;

import com.valrerex.bukkit.inventory.PlayerInventoryAccess;
import com.valrerex.bukkit.inventory.index.InventorySlotIndexer;
import com.valrerex.bukkit.item.StackMergeKey;
import com.valrerex.bukkit.item.StampReason;
import com.valrerex.bukkit.stamp.dispatch.StampDispatcher;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.jetbrains.annotations.NotNull;

public final class AcquireMergeBatch {
    /**
     * Kept in add order; several entries may share one merge key and are grouped in execute.
     */
    private final List<Entry> entries = new ArrayList<>();

    public void add(@NotNull StackMergeKey mergeKey,
            @NotNull Material type,
            @NotNull Map<Integer, Integer> beforeAmounts,
            @NotNull StampReason reason) {
        entries.add(new Entry(mergeKey, type, beforeAmounts, reason));
    }

    public void execute(@NotNull Player player, @NotNull StampDispatcher dispatcher) {
        if (entries.isEmpty()) {
            return;
        }

        // LinkedHashMap keeps the order in which each merge key was first added.
        Map<StackMergeKey, List<Entry>> grouped = new LinkedHashMap<>();
        for (Entry entry : entries) {
            grouped.computeIfAbsent(entry.mergeKey(), ignored -> new ArrayList<>()).add(entry);
        }

        PlayerInventory inventory = player.getInventory();
        // Built once from the current inventory and shared by every CRAFT group in this pass.
        InventorySlotIndexer indexer = InventorySlotIndexer.fromInventory(inventory);

        for (Map.Entry<StackMergeKey, List<Entry>> bucket : grouped.entrySet()) {
            StackMergeKey mergeKey = bucket.getKey();
            List<Entry> group = bucket.getValue();
            // Only the first entry of a group supplies reason, type and before amounts; later
            // entries with the same key add nothing else.
            Entry first = group.get(0);
            StampReason reason = first.reason();

            if (reason == StampReason.CRAFT) {
                dispatcher.stampMergeKeySlots(player, mergeKey, first.type(), reason, indexer);
                continue;
            }

            // E.g. with before amounts {3=10}, slot 3 now holding 12 of the key is dirty, slot 5
            // now holding 1 is dirty because absent slots count as 0, and slot 3 still at 10 is
            // not.
            Set<Integer> dirtySlots = collectIncreasedSlots(inventory, mergeKey, first.beforeAmounts());
            stampIndexedSlots(player, dispatcher, dirtySlots, reason);
        }
    }

    private static void stampIndexedSlots(@NotNull Player player,
            @NotNull StampDispatcher dispatcher,
            @NotNull Set<Integer> slots,
            @NotNull StampReason reason) {
        if (slots.isEmpty()) {
            return;
        }

        PlayerInventory inventory = player.getInventory();
        int size = inventory.getSize();
        for (int slot : slots) {
            // Applies the same isIndexedSlotExcludingOffHand filter that was used when the slots
            // were collected.
            if (!PlayerInventoryAccess.isIndexedSlotExcludingOffHand(slot, size)) {
                continue;
            }
            dispatcher.stampPlayerInventorySlot(player, slot, reason);
        }
    }

    private static @NotNull Set<Integer> collectIncreasedSlots(@NotNull PlayerInventory inventory,
            @NotNull StackMergeKey mergeKey,
            @NotNull Map<Integer, Integer> beforeAmounts) {
        Set<Integer> dirty = new HashSet<>();
        int size = inventory.getSize();
        for (int slot = 0; slot < size; slot++) {
            if (!PlayerInventoryAccess.isIndexedSlotExcludingOffHand(slot, size)) {
                continue;
            }
            ItemStack stack = inventory.getItem(slot);
            // Empty, air or other-key stacks cannot have grown for this key, so they are skipped.
            if (stack == null || stack.getType().isAir() || !mergeKey.matchesStack(stack)) {
                continue;
            }
            int before = beforeAmounts.getOrDefault(slot, 0);
            if (stack.getAmount() > before) {
                dirty.add(slot);
            }
        }
        return dirty;
    }

    private record Entry(@NotNull StackMergeKey mergeKey,
            @NotNull Material type,
            @NotNull Map<Integer, Integer> beforeAmounts,
            @NotNull StampReason reason) {
    }
}
