package com.valrerex.bukkit.item;

import com.valrerex.bukkit.item.identity.policy.IdentityEnvironment;
import com.valrerex.bukkit.item.identity.policy.IdentityPolicy;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Whether an {@link ItemStack} carries custom_data beyond the operational identity keys accepted by an
 * {@link IdentityPolicy}.
 */
public final class CatalogCustomDataGate {

	private CatalogCustomDataGate() {
	}

	/**
	 * @return {@code true} when custom_data is present and is not made up only of operational identity keys
	 *         of the current {@link IdentityEnvironment} policy.
	 */
	public static boolean hasNonOperationalCustomData(@NotNull ItemStack stack) {
		return hasNonOperationalCustomData(stack, IdentityEnvironment.get());
	}

	public static boolean hasNonOperationalCustomData(@NotNull ItemStack stack, @NotNull IdentityPolicy policy) {
		Object customData = CustomDataComponentAccess.read(stack);
		// Absent, unreadable or key-less custom_data counts as no custom data, and the policy is
		// not consulted.
		if (!CustomDataComponentRead.hasAnyKeys(customData)) {
			return false;
		}
		// True only when the policy does not judge the whole payload to be operational keys.
		return !OperationalItemPdc.isOperationalCustomDataOnly(customData, policy);
	}
}
