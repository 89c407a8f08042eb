package com.valrerex.bukkit.item;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Detects whether a stack may be mutated during pickup/identity prep.
 */
public final class ItemStampIdentityPolicy {

	private ItemStampIdentityPolicy() {
	}

	/**
	 * True when the stack is tagged as datapack content before display.
	 *
	 * @see ProtectedThirdPartyItems#isDatapackTaggedBeforeDisplay(ItemStack)
	 */
	public static boolean mustLeaveUntouchedForDatapackPipeline(@NotNull ItemStack stack) {
		return ProtectedThirdPartyItems.isDatapackTaggedBeforeDisplay(stack);
	}

	/**
	 * True when the stack carries a datapack fingerprint and only component-safe edits are allowed.
	 */
	public static boolean requiresComponentSafeEdits(@NotNull ItemStack stack) {
		return ProtectedThirdPartyItems.hasDatapackFingerprint(stack);
	}

	/** Inverse of {@link #requiresComponentSafeEdits(ItemStack)}. */
	public static boolean mayWritePluginPersistentData(@NotNull ItemStack stack) {
		// Plugin PDC writes are allowed only on stacks without a datapack fingerprint.
		return !requiresComponentSafeEdits(stack);
	}

	/**
	 * True when pickup must not stamp/prepare — datapack-tagged items or a contributed-datapack stamp skip.
	 */
	public static boolean mustSkipPickupPrep(@NotNull ItemStack stack) {
		// The datapack-pipeline check comes first. When it holds, ContributedDatapackStampSkip is
		// never consulted.
		if (mustLeaveUntouchedForDatapackPipeline(stack))
			return true;
		return ContributedDatapackStampSkip.shouldSkip(stack);
	}
}
