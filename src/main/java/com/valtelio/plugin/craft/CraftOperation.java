/*
 * Immutable description of a single compress or decompress step: type, block id, input level and
 * optional prototype bytes. A record's generated equality would compare the array by reference, so
 * equals and hashCode are overridden to compare prototype contents. The accessor hands out a copy
 * of the array instead of the held one.
 */
package com.valtelio.plugin.craft;

import java.util.Arrays;
import java.util.Objects;

/** A resolved compress or decompress operation for one block family and level. */
public record CraftOperation(Type type, String blockId, int inputLevel, byte[] prototype) {

    public CraftOperation(Type type, String blockId, int inputLevel) {
        this(type, blockId, inputLevel, null);
    }

    public enum Type {
        /** Nine level-{@code n} inputs make one level-{@code n+1} output. */
        COMPRESS,
        /** One level-{@code n} input makes level-{@code n-1} output. */
        DECOMPRESS
    }

    public static CraftOperation compress(String blockId, int inputLevel, byte[] prototype) {
        return new CraftOperation(Type.COMPRESS, blockId, inputLevel, prototype);
    }

    public static CraftOperation decompress(String blockId, int inputLevel, byte[] prototype) {
        return new CraftOperation(Type.DECOMPRESS, blockId, inputLevel, prototype);
    }

    public int outputLevel() {
        // Example: COMPRESS at level 2 outputs level 3, and DECOMPRESS at level 2 outputs level 1.
        return type == Type.COMPRESS ? inputLevel + 1 : inputLevel - 1;
    }

    public byte[] prototype() {
        return prototype == null ? null : prototype.clone();
    }

    public boolean matches(CraftOperation other) {
        if (other == null) {
            return false;
        }
        // Reads the other record's field directly, which avoids the copying accessor. Two null
        // prototypes are equal; null and non-null are not.
        return type == other.type
                && inputLevel == other.inputLevel
                && Objects.equals(blockId, other.blockId)
                && Arrays.equals(prototype, other.prototype);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CraftOperation other && matches(other);
    }

    @Override
    public int hashCode() {
        // Hashing the array contents keeps hashCode consistent with the content-based equals.
        return Objects.hash(type, blockId, inputLevel, Arrays.hashCode(prototype));
    }
}
