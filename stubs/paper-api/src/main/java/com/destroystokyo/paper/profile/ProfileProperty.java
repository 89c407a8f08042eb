// Stand-in for the Paper server API: only what Valtelio uses.
package com.destroystokyo.paper.profile;

/** One profile property, such as {@code textures}. */
public final class ProfileProperty {
    private final String name;
    private final String value;
    private final String signature;

    public ProfileProperty(String name, String value) {
        this(name, value, null);
    }

    public ProfileProperty(String name, String value, String signature) {
        this.name = name;
        this.value = value;
        this.signature = signature;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public boolean equals(Object other) {
        // Ignores the signature, unlike Paper's ProfileProperty, which also compares it.
        // Properties that differ only in signature are equal here.
        return other instanceof ProfileProperty p && p.name.equals(name) && p.value.equals(value);
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + value.hashCode();
    }
}
