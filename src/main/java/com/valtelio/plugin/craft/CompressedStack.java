package com.valtelio.plugin.craft;

/**
 * Decoded compressed item: base block id, compression level and an optional serialized prototype.
 *
 * @param prototype serialized template item, or {@code null} if none
 */
public record CompressedStack(String blockId, int level, byte[] prototype) {

    /**
     * Builds a stack with no prototype.
     */
    public CompressedStack(String blockId, int level) {
        this(blockId, level, null);
    }

    /**
     * Returns a copy, so callers cannot change the record's array. A null prototype stays null.
     */
    @Override
    public byte[] prototype() {
        return prototype == null ? null : prototype.clone();
    }
}
