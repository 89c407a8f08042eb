package com.valtelio.plugin.policy;

import java.util.Locale;

/**
 * Standardized permission nodes (LuckPerms-friendly).
 * All keys start with {@code valtelio.}.
 */
public final class PermKeys {

    private PermKeys() {}

    public static final String ROOT = "valtelio";

    public static final String USE = ROOT + ".use";
    public static final String COMPRESS = ROOT + ".compress";
    public static final String DECOMPRESS = ROOT + ".decompress";
    public static final String BYPASS = ROOT + ".bypass";
    public static final String ADMIN = ROOT + ".admin";
    public static final String ADMIN_POLICY = ROOT + ".admin.policy";
    public static final String ADMIN_RELOAD = ROOT + ".admin.reload";

    /**
     * Checked as literal nodes alongside the specific block and tier nodes in
     * CompressionPolicyService.
     */
    public static final String BLOCK_WILDCARD = ROOT + ".block.*";
    public static final String TIER_WILDCARD = ROOT + ".tier.*";

    /** Prefab tier group nodes. */
    public static final String PREFAB_COMMON = ROOT + ".prefab.common";
    public static final String PREFAB_UNCOMMON = ROOT + ".prefab.uncommon";
    public static final String PREFAB_RARE = ROOT + ".prefab.rare";

    /** Per-block: {@code valtelio.block.<sanitized-id>} */
    public static String block(String blockId) {
        return ROOT + ".block." + sanitize(blockId);
    }

    /** Per-tier: {@code valtelio.tier.<n>} */
    public static String tier(int tier) {
        // For example, tier 3 gives valtelio.tier.3.
        return ROOT + ".tier." + tier;
    }

    /**
     * Lowercases and turns ':' and '/' into '_'. For example, "minecraft:Stone" becomes
     * "minecraft_stone", and "valtelio:item/x" becomes "valtelio_item_x".
     */
    public static String sanitize(String blockId) {
        return blockId.toLowerCase(Locale.ROOT).replace(':', '_').replace('/', '_');
    }
}
