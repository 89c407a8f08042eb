/*
 * Runs a fresh server in a temporary folder for each test, joins players and checks, line by line,
 * what the chat feedback helpers send. Each test first drains the output with sent() so the join
 * lines are dropped, then compares only the lines its own calls printed; the server is closed
 * after each test.
 */
package com.valrerex.bukkit.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valrerex.bukkit.LibraryServer;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandinPlayer;

/** J20b: another plug-in's chat feedback: action bar, prefixed messages, legacy text and give confirmations. */
class ChatFeedbackIT {
    @TempDir
    Path root;
    LibraryServer server;

    @BeforeEach
    void start() {
        server = LibraryServer.start(root);
    }

    @AfterEach
    void stop() {
        server.close();
    }

    /**
     * Splits what was printed since the previous call into lines; fresh() moves its mark forward,
     * so each call returns only new lines.
     */
    private List<String> sent() {
        return server.fresh().lines().toList();
    }

    @Test
    void ampersandCodesBecomeFormattingWhenSentButStayAsTypedWhenOnlyFormatted() {
        StandinPlayer steve = server.server.join("Steve");
        // Drops the join output so the assertion below sees only the three sends.
        sent();
        ActionBarFeedback.send(steve, "&aSaved &7(3 items)");
        PrefixedMessages.send(steve, "&8[Demo] ", "&fReady");
        PrefixedMessages.send(steve, null, "&cNo prefix");
        assertEquals(List.of("[action bar → Steve] Saved (3 items)", "[chat → Steve] [Demo] Ready",
                "[chat → Steve] No prefix"), sent());
        // format keeps the & codes as typed; only sending turns them into formatting, which is why
        // the sent lines above show no codes.
        assertEquals("&8[Demo] &fReady", PrefixedMessages.format("&8[Demo] ", "&fReady"));
        // The lone & before a space stays as text, and the round trip gives § codes for both the &
        // and the § input.
        assertEquals("§aSalt & Pepper §cHot",
                LegacyComponents.toLegacy(LegacyComponents.fromLegacy("&aSalt & Pepper §cHot")));
    }

    @Test
    void giveConfirmsToTheActorAndTellsOnlyAnotherOnlineReceiver() {
        StandinPlayer steve = server.server.join("Steve");
        StandinPlayer alex = server.server.join("Alex");
        sent();
        // Steve gives to Alex with a prefix, then to himself without one, then the console gives
        // with no receiver: the self-give sends a single line, and the missing receiver is shown
        // as player.
        AdminGiveFeedback.sendGiveMessages(steve, alex, "&8[Demo] ", "Shardshaker");
        AdminGiveFeedback.sendGiveMessages(steve, steve, null, "golden Grave Token");
        AdminGiveFeedback.sendGiveMessages(server.server.getConsoleSender(), null, null, "Shardshaker");
        assertEquals(List.of("[chat → Steve] [Demo] Gave Shardshaker to Alex.",
                "[chat → Alex] [Demo] You received Shardshaker.",
                "[chat → Steve] Gave golden Grave Token to Steve.",
                "[console] Gave Shardshaker to player."), sent());

        // Once Alex has quit, Steve still gets the confirmation naming Alex, but nothing goes to
        // Alex.
        server.server.quit("Alex");
        sent();
        AdminGiveFeedback.sendGiveMessages(steve, alex, null, "Shardshaker");
        assertEquals(List.of("[chat → Steve] Gave Shardshaker to Alex."), sent());
    }
}
