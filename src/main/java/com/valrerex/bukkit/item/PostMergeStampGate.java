/*
 * Decides whether a stamp should be skipped for a stack, returning true at the first matching
 * reason: air, an inventory-open stamp, a deferred cursor stamp, a foreign inventory that
 * disallows container stamping, a contributed-datapack skip, a protected third-party namespace, or
 * an item that must stay untouched for the datapack pipeline.
 */
package com.valrerex.bukkit.item;

import com.valrerex.bukkit.item.identity.policy.IdentityEnvironment;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public final class PostMergeStampGate {

	private PostMergeStampGate() {
	}

	public static boolean shouldSkipStamp(
		@NotNull ItemStack stack,
		@NotNull Player player,
		@NotNull StampContext context
	) {
		if (stack.getType().isAir()) {
			return true;
		}
		if (context.reason() == StampReason.INVENTORY_OPEN) {
			return true;
		}
		if (context.shouldDeferCursorStamp(player)) {
			return true;
		}
		if (context.isForeignInventory() && !context.allowsContainerStamping()) {
			return true;
		}
		if (ContributedDatapackStampSkip.shouldSkip(stack)) {
			return true;
		}
		if (OperationalItemPdc.hasProtectedNamespace(
			stack,
			IdentityEnvironment.get().protectedThirdPartyNamespaces()
		)) {
			return true;
		}
		return ItemStampIdentityPolicy.mustLeaveUntouchedForDatapackPipeline(stack);
	}
}
