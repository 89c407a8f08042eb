/*
 * Decides which lore lines belong to a stamp and which are protected identity lines by testing
 * each line against registered predicates. A line matches when any predicate accepts it.
 * Stamp-owned rules may carry a group, so callers can ask about one group alone. Policies are
 * immutable and combine through merge, which appends rules.
 */
package com.valrerex.bukkit.item.identity.policy;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StampLorePolicy {

    /**
     * A null group marks a rule that only the ungrouped query can match.
     */
    private record StampLineRule(@Nullable String group, @NotNull Predicate<String> predicate) {
    }

    private final List<StampLineRule> stampOwnedLineRules;
    private final List<Predicate<String>> protectedIdentityLinePredicates;

    private StampLorePolicy(
            @NotNull List<StampLineRule> stampOwnedLineRules,
            @NotNull List<Predicate<String>> protectedIdentityLinePredicates
    ) {
        this.stampOwnedLineRules = List.copyOf(stampOwnedLineRules);
        this.protectedIdentityLinePredicates = List.copyOf(protectedIdentityLinePredicates);
    }

    @NotNull
    public static StampLorePolicy empty() {
        return builder().build();
    }

    @NotNull
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Tests every rule, grouped or not, and returns false when no rules exist.
     */
    public boolean isStampOwnedLine(@NotNull String strippedLine) {
        for (StampLineRule rule : stampOwnedLineRules) {
            if (rule.predicate().test(strippedLine)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only rules whose group equals the given one are tested; ungrouped rules never match here
     * because group.equals(null) is false. With rules (null, p1) and ('price', p2), asking for
     * 'price' consults p2 alone.
     */
    public boolean isStampOwnedLine(@NotNull String strippedLine, @NotNull String group) {
        for (StampLineRule rule : stampOwnedLineRules) {
            if (group.equals(rule.group()) && rule.predicate().test(strippedLine)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if any protected predicate accepts the line, so an empty policy protects
     * nothing.
     */
    public boolean isProtectedIdentityLine(@NotNull String strippedLine) {
        for (Predicate<String> predicate : protectedIdentityLinePredicates) {
            if (predicate.test(strippedLine)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends other's rules after this one's without removing duplicates; neither input changes.
     */
    @NotNull
    public StampLorePolicy merge(@NotNull StampLorePolicy other) {
        List<StampLineRule> stamp = new ArrayList<>(stampOwnedLineRules);
        stamp.addAll(other.stampOwnedLineRules);
        List<Predicate<String>> protectedLines = new ArrayList<>(protectedIdentityLinePredicates);
        protectedLines.addAll(other.protectedIdentityLinePredicates);
        return new StampLorePolicy(stamp, protectedLines);
    }

    public static final class Builder {
        private final List<StampLineRule> stampOwned = new ArrayList<>();
        private final List<Predicate<String>> protectedIdentity = new ArrayList<>();

        @NotNull
        public Builder stampOwnedLine(@NotNull Predicate<String> predicate) {
            stampOwned.add(new StampLineRule(null, predicate));
            return this;
        }

        @NotNull
        public Builder stampOwnedLine(@NotNull String group, @NotNull Predicate<String> predicate) {
            stampOwned.add(new StampLineRule(group, predicate));
            return this;
        }

        @NotNull
        public Builder protectedIdentityLine(@NotNull Predicate<String> predicate) {
            protectedIdentity.add(predicate);
            return this;
        }

        /**
         * The constructor copies the lists, so the builder can still be used without altering this
         * policy.
         */
        @NotNull
        public StampLorePolicy build() {
            return new StampLorePolicy(stampOwned, protectedIdentity);
        }
    }
}
