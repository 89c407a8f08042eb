/*
 * Outcome of a policy check: allowed or denied, carrying a message only for denials.
 */
package com.valtelio.plugin.policy;

public record PolicyVerdict(boolean allowed, String denialMessage) {
    public static PolicyVerdict allow() {
        return new PolicyVerdict(true, null);
    }

    public static PolicyVerdict deny(String message) {
        return new PolicyVerdict(false, message);
    }
}
