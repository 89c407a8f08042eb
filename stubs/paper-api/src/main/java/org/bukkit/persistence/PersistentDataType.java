// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.persistence;

/** How a value is stored in persistent data: its primitive form and the form code works with. */
public interface PersistentDataType<P, C> {
    PersistentDataType<Integer, Integer> INTEGER = new PrimitiveType<>(Integer.class);
    PersistentDataType<String, String> STRING = new PrimitiveType<>(String.class);
    PersistentDataType<byte[], byte[]> BYTE_ARRAY = new PrimitiveType<>(byte[].class);

    Class<P> getPrimitiveType();

    P toPrimitive(C complex, PersistentDataAdapterContext context);

    C fromPrimitive(P primitive, PersistentDataAdapterContext context);

    /** A type stored as itself. */
    record PrimitiveType<T>(Class<T> type) implements PersistentDataType<T, T> {
        @Override
        public Class<T> getPrimitiveType() {
            return type;
        }

        @Override
        public T toPrimitive(T complex, PersistentDataAdapterContext context) {
            return complex;
        }

        @Override
        public T fromPrimitive(T primitive, PersistentDataAdapterContext context) {
            return primitive;
        }
    }
}
