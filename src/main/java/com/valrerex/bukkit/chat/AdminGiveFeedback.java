package com.valrerex.bukkit.chat;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Standard feedback copy for admin {@code give} commands that grant items to an actor (and optionally a target).
 */
public final class AdminGiveFeedback {

    private AdminGiveFeedback() {
    }

    /**
     * Sends green confirmation to the actor and optionally an additional confirmation to another player.
     *
     * @param actor command sender
     * @param receiver optional distinct receiver; receives the second message when online and not the actor
     * @param chatPrefix chat prefix, or {@code null} for plain messages
     * @param label human-readable item/grant label (e.g. {@code "Shardshaker"}, {@code "golden Grave Token"})
     */
    public static void sendGiveMessages(
            @NotNull CommandSender actor,
            @Nullable Player receiver,
            @Nullable String chatPrefix,
            @NotNull String label) {
        // With no receiver the confirmation reads "to player".
        String receiverName = receiver == null ? "player" : receiver.getName();
        PrefixedMessages.send(actor, chatPrefix, "&aGave &f" + label + " &ato &f" + receiverName + "&a.");
        // This is a reference comparison, so giving to yourself sends only the first line. An
        // offline receiver gets nothing beyond the actor's confirmation.
        if (receiver != null && receiver.isOnline() && actor != receiver) {
            PrefixedMessages.send(receiver, chatPrefix, "&aYou received &f" + label + "&a.");
        }
    }
}
