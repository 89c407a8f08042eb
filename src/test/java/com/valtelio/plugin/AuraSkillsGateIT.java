/*
 * Runs a Valtelio server through ServerHarness in a temporary folder, once with the jar named by
 * the auraskills.jar system property and once without it, and drives it with console-style command
 * lines whose output text the tests check. Both tests add a MINING 10 gate on cobblestone and then
 * lay nine cobblestone in a crafting table. The chat line and the CraftingInventory result show
 * whether the gate refused or allowed the craft.
 */
package com.valtelio.plugin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.bukkit.entity.Player;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J19: a per-block AuraSkills gate, with the stand-in AuraSkills plug-in loaded and without it. */
class AuraSkillsGateIT {
    /**
     * The full startup line is matched here; the test without the jar only checks that "AuraSkills
     * detected" is absent.
     */
    private static final String DETECTED = "[Valtelio] AuraSkills detected — per-block AuraSkills gates are available.";

    @TempDir
    Path root;
    ServerHarness harness;

    @AfterEach
    void stop() {
        // Each test assigns the harness itself because the two start with different plug-ins;
        // closing it here still runs after a failed assertion.
        harness.close();
    }

    /** Cobblestone gated on MINING 10; nine cobblestone laid over a crafting table's grid by Steve (no op). */
    private String layGatedCobblestone() {
        // The gate is added before the grid is filled because the result is worked out when the
        // items land; click 37 picks up the first hotbar slot (raw 37-45 in a table view) and the
        // drag puts one item in each matrix slot 1-9.
        return harness.run("cblocks admin block minecraft:cobblestone gate add auraskills MINING 10",
                "give Steve cobblestone 9", "craft", "click 37", "drag 1 2 3 4 5 6 7 8 9");
    }

    private boolean resultEmpty() {
        Player steve = harness.server.player("Steve");
        // The cast only holds while the crafting table is open; a null result and an empty stack
        // both count as no result.
        ItemStack result = ((CraftingInventory) steve.getOpenInventory().getTopInventory()).getResult();
        return result == null || result.isEmpty();
    }

    @Test
    void theGateRefusesBelowTheLevelAndLetsTheCraftThroughAtIt() {
        harness = ServerHarness.start(root, System.getProperty("auraskills.jar"));
        assertTrue(harness.startLog.contains(DETECTED), harness.startLog);
        // Level 5 is below the required 10, so the next lay should be refused.
        harness.run("skill set Steve mining 5");
        String refused = layGatedCobblestone();
        assertTrue(refused.contains("[chat → Steve] Requires AuraSkills MINING level 10 (you have 5)."), refused);
        assertTrue(resultEmpty());

        harness.run("skill set Steve mining 10");
        // Raising the level does not refill the result on its own; picking up slot 1 and putting
        // it back makes the grid prepare again.
        String let = harness.run("click 1", "click 1");
        assertTrue(let.contains("[0] ◇ Cobblestone I (cobblestone x1)"), let);
        harness.run("click 0");
        assertTrue(String.valueOf(harness.server.player("Steve").getItemOnCursor().serialize())
                .contains("\"valtelio:compressed_level\":1,"));

        // A namespaced id goes through AuraSkills' registry rather than the Skills enum (the refusal's
        // chat line falls within the denial cooldown, so the empty grid tells it).
        harness.run("close", "cblocks admin block minecraft:andesite gate add auraskills auraskills:foraging 3",
                "skill set Steve foraging 2", "give Steve andesite 9", "craft", "click 38");
        harness.run("drag 1 2 3 4 5 6 7 8 9");
        assertTrue(resultEmpty());
        // At exactly the required level 3 the gate passes, the same boundary the MINING 10 check
        // showed.
        harness.run("skill set Steve foraging 3");
        String namespaced = harness.run("click 1", "click 1");
        assertTrue(namespaced.contains("[0] ◇ Andesite I (andesite x1)"), namespaced);
    }

    @Test
    void withoutAuraSkillsTheGateSaysItIsNotInstalled() {
        harness = ServerHarness.start(root);
        assertFalse(harness.startLog.contains("AuraSkills detected"), harness.startLog);
        String refused = layGatedCobblestone();
        // Without the plug-in the gate still refuses, with its own message, and the craft stays
        // blocked.
        assertTrue(refused.contains("[chat → Steve] AuraSkills gate configured but AuraSkills is not installed."), refused);
        assertTrue(resultEmpty());
    }
}
