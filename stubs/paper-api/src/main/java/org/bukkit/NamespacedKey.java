// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit;

import java.util.Locale;
import java.util.Objects;
import net.kyori.adventure.key.Key;
import org.bukkit.plugin.Plugin;

/** A namespace and a path, such as {@code minecraft:stone}. */
public final class NamespacedKey implements Key {
    public static final String MINECRAFT = "minecraft";

    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        // Both parts are lower-cased and never checked here; Paper's constructor takes them as
        // given and throws IllegalArgumentException on disallowed characters.
        this.namespace = namespace.toLowerCase(Locale.ROOT);
        this.key = key.toLowerCase(Locale.ROOT);
    }

    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName(), key);
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey(MINECRAFT, key);
    }

    /** Reads {@code ns:path} or a bare path (minecraft namespace); null when the text is no key. */
    public static NamespacedKey fromString(String text) {
        // Null or empty text gives null here, while Paper's fromString throws
        // IllegalArgumentException.
        if (text == null || text.isEmpty()) {
            return null;
        }
        int colon = text.indexOf(':');
        String ns = colon < 0 ? MINECRAFT : text.substring(0, colon);
        String path = colon < 0 ? text : text.substring(colon + 1);
        if (ns.isEmpty()) {
            ns = MINECRAFT;
        }
        if (!ns.matches("[a-z0-9._-]+") || !path.matches("[a-z0-9/._-]+")) {
            return null;
        }
        return new NamespacedKey(ns, path);
    }

    public String getNamespace() {
        return namespace;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String namespace() {
        return namespace;
    }

    @Override
    public String value() {
        return key;
    }

    @Override
    public String asString() {
        return namespace + ":" + key;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NamespacedKey k && k.namespace.equals(namespace) && k.key.equals(key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, key);
    }

    @Override
    public String toString() {
        return asString();
    }
}
