package com.valrerex.bukkit.item;

import io.papermc.paper.datacomponent.DataComponentTypes;

import java.util.Arrays;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Wear / damage probes.
 *
 * <p>Does <em>not</em> clear the whole operational PDC namespace; callers decide how much to strip.
 *
 * <p>{@link #differsOnlyByWear} clears wear on copies and then compares their identity fingerprints.
 */
public final class ItemOperationalWear {

	private ItemOperationalWear() {
	}

	/**
	 * True when both stacks have the same type and amount and their identity fingerprints match
	 * once wear is cleared via {@link #clearWearForComparison(ItemStack)}.
	 */
	public static boolean differsOnlyByWear(@Nullable ItemStack before, @Nullable ItemStack after) {
		if (after == null || after.getType().isAir())
			return false;
		if (before == null || before.getType().isAir())
			return false;
		// Type and amount are checked first because the fingerprint below forces the amount to 1
		// and would not see a count change.
		if (before.getType() != after.getType() || before.getAmount() != after.getAmount())
			return false;

		byte[] beforeId = identityIgnoringWear(before);
		byte[] afterId = identityIgnoringWear(after);
		return Arrays.equals(beforeId, afterId);
	}

	/**
	 * Canonical identity stream with wear cleared; callers own deciding what damage means for charges/temporary state.
	 */
	public static @NotNull byte[] identityIgnoringWear(@NotNull ItemStack stack) {
		ItemStack copy = stack.clone();
		// With the amount set to 1, only the content of the stacks is compared.
		copy.setAmount(1);
		clearWearForComparison(copy);
		return ItemStampLore.identityFingerprintBytes(copy);
	}

	/**
	 * Removes damage so wear changes do not alter the fingerprint.
	 */
	static void clearWearForComparison(@NotNull ItemStack stack) {
		// Damage is cleared through both the DAMAGE component and the Damageable meta view. The
		// meta is written back with zero damage.
		if (stack.hasData(DataComponentTypes.DAMAGE))
			stack.unsetData(DataComponentTypes.DAMAGE);

		ItemMeta meta = stack.getItemMeta();
		if (meta instanceof Damageable damageable) {
			damageable.setDamage(0);
			stack.setItemMeta(meta);
		}
	}
}
