package com.valrerex.bukkit.stamp.identity;

/**
 * Identifier for a {@link StampAdapter}.
 */
public enum StampAdapterId {
    /**
     * Constant names mirror the order values declared in StampOrder.
     */
    COMPRESSIBILITY,
    SELL_WORTH
}
