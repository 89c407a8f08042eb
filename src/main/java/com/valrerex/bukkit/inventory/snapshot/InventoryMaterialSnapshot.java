package com.valrerex.bukkit.inventory.snapshot;

import com.valrerex.bukkit.inventory.PlayerInventoryAccess;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.jetbrains.annotations.NotNull;

/**
 * Per-thread reused buffer for indexed inventory scans.
 * <p>
 * {@link #copyIndexedAmounts} returns an immutable result; {@link #clear()} empties the buffer.
 */
public final class InventoryMaterialSnapshot {

	/**
	 * One instance per thread, so the buffer is never shared across threads. Callers on the same
	 * thread share it and must not interleave fills.
	 */
	private static final ThreadLocal<InventoryMaterialSnapshot> POOL =
			ThreadLocal.withInitial(InventoryMaterialSnapshot::new);

	private final Map<Integer, Integer> buffer = new HashMap<>();

	private InventoryMaterialSnapshot() {
	}

	@NotNull
	public static InventoryMaterialSnapshot current() {
		return POOL.get();
	}

	/**
	 * Replaces the buffer with indexed slot amounts for {@code type}, then returns an immutable copy.
	 * The internal buffer is left populated until {@link #clear()} is called.
	 */
	@NotNull
	public Map<Integer, Integer> copyIndexedAmounts(@NotNull PlayerInventory inventory, @NotNull Material type) {
		fillIndexedAmounts(inventory, type);
		// Copied so the result stays stable after the next fill or clear on this thread reuses the
		// buffer.
		return Map.copyOf(buffer);
	}

	/**
	 * Removes all entries from this thread's buffer so the next use starts empty.
	 */
	void clear() {
		buffer.clear();
	}

	/**
	 * Replaces the buffer with indexed slot amounts for {@code type}, skipping the off-hand slot.
	 */
	private void fillIndexedAmounts(@NotNull PlayerInventory inventory, @NotNull Material type) {
		// Cleared first so slots from an earlier type or inventory never leak into this result.
		buffer.clear();
		int size = inventory.getSize();
		for (int slot = 0; slot < size; slot++) {
			if (!PlayerInventoryAccess.isIndexedSlotExcludingOffHand(slot, size)) {
				continue;
			}
			ItemStack stack = inventory.getItem(slot);
			if (stack != null && stack.getType() == type) {
				buffer.put(slot, stack.getAmount());
			}
		}
	}
}
