package com.valrerex.bukkit.stamp.identity;

/**
 * Order values for stamp adapters.
 */
public final class StampOrder {

    /**
     * Gaps of 100 leave room for new values between existing ones.
     */
    public static final int COMPRESSIBILITY = 100;

    public static final int SELL_WORTH = 200;

    private StampOrder() {
    }
}
