/*
 * Checks IntegrationPolicyCatalog's lookup by key and the two identity policies it hands out.
 * markers runs every contributor of a policy against one stack into a fresh
 * IdentitySignalCollector, so each assert sees exactly what a policy signals for that stack. The
 * pet policy keys on one whole lore line. The fish policy keys on size and weight lore lines; fish
 * tagged in persistent data are recognised but emit no marker.
 */
package com.valrerex.bukkit.item.integration.catalog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valrerex.bukkit.item.identity.IdentitySignal;
import com.valrerex.bukkit.item.identity.policy.IdentityMarker;
import com.valrerex.bukkit.item.identity.policy.IdentityPolicy;
import com.valrerex.bukkit.item.identity.policy.IdentitySignalCollector;

import io.papermc.paper.datacomponent.DataComponentTypes;
import io.papermc.paper.datacomponent.item.ItemLore;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

/** J20h: another plug-in looks up the BetterPets and InfiniteFishing identity policies and applies them to stacks. */
class IntegrationPolicyCatalogIT {

    /**
     * Each string becomes one plain text lore line, in order.
     */
    private static ItemStack withLore(Material type, String... lines) {
        ItemStack stack = new ItemStack(type);
        stack.setData(DataComponentTypes.LORE, ItemLore.lore(Stream.of(lines).map(Component::text).toList()));
        return stack;
    }

    /**
     * A new collector per call keeps the markers of one stack out of the next.
     */
    private static List<IdentityMarker> markers(IdentityPolicy policy, ItemStack stack) {
        IdentitySignalCollector collector = new IdentitySignalCollector();
        policy.contributors().forEach(contributor -> contributor.contribute(stack, collector));
        return collector.markers();
    }

    @Test
    void findsPoliciesByKeyAndTheirContributionsSignalPetBooksAndFish() {
        // Keys come back lowercase, in this order.
        assertEquals(List.of("betterpets", "infinitefishing"), IntegrationPolicyCatalog.integrationKeys());
        // Lookup trims surrounding spaces and ignores case.
        assertEquals(Optional.of(IntegrationPolicyCatalog.Entry.BETTER_PETS), IntegrationPolicyCatalog.find(" BetterPets "));
        // An unknown key gives null rather than an exception.
        assertNull(IntegrationPolicyCatalog.contributionFor("mcmmo"));

        IdentityPolicy pets = IntegrationPolicyCatalog.contributionFor("betterpets");
        IdentityMarker petSignal = new IdentityMarker(IdentitySignal.PLUGIN_HEURISTIC, "betterpets", "custom_data", "pet");
        // The brand line is accepted with either a capital or a small first letter.
        for (String brand : List.of("Click to add to your pet list.", "click to add to your pet list.")) {
            ItemStack book = withLore(Material.PAPER, "A loyal wolf", brand);
            assertTrue(BetterPetsIdentityPolicy.isBetterPetsItem(book), brand);
            assertEquals(List.of(petSignal), markers(pets, book), brand);
        }
        // Without its closing full stop, the line no longer matches.
        ItemStack plain = withLore(Material.PAPER, "Click to add to your pet list");
        assertFalse(BetterPetsIdentityPolicy.isBetterPetsItem(plain), "only the whole brand line counts");
        assertEquals(List.of(), markers(pets, plain));

        // contributionFor ignores case as well.
        IdentityPolicy fishing = IntegrationPolicyCatalog.contributionFor("INFINITEFISHING");
        // A formatting code before "Size:" and a space before the colon of "Weight :" still count,
        // and the single marker names both lines.
        ItemStack loreFish = withLore(Material.PAPER, "§7Size:", "Weight :");
        assertTrue(InfiniteFishingIdentityPolicy.isFish(loreFish));
        assertEquals(List.of(new IdentityMarker(IdentitySignal.PLUGIN_HEURISTIC, "infinitefishing", "lore", "size+weight")),
                markers(fishing, loreFish));
        assertFalse(InfiniteFishingIdentityPolicy.isFish(withLore(Material.PAPER, "Oversize:", "Weight :")),
                "oversize is no size line");
        // Values may follow the colons.
        assertTrue(InfiniteFishingIdentityPolicy.isFish(withLore(Material.PAPER, "Size: 42 cm", "Weight: 3.1 kg")));

        ItemStack taggedFish = new ItemStack(Material.PAPER);
        // The stack is marked only by a string under CUSTOM_ITEM and has no lore at all.
        taggedFish.editPersistentDataContainer(pdc -> pdc.set(InfiniteFishingIdentityPolicy.CUSTOM_ITEM, PersistentDataType.STRING, "golden_salmon"));
        assertTrue(InfiniteFishingIdentityPolicy.isFish(taggedFish));
        // pdcString reads a value by key, here the one just written.
        assertEquals(Optional.of("golden_salmon"), InfiniteFishingIdentityPolicy.pdcString(taggedFish, "customitem"));
        assertEquals(List.of(), markers(fishing, taggedFish), "tagged fish are left to the protected namespace");
        // Although tagged fish emit no marker, the policy lists its namespace as protected. Its
        // lore policy protects size lines, even with a word before them, but not other lore.
        assertTrue(fishing.protectedThirdPartyNamespaces().contains("infinitefishing"));
        assertTrue(fishing.stampLorePolicy().isProtectedIdentityLine("Fish size:"));
        assertFalse(fishing.stampLorePolicy().isProtectedIdentityLine("Caught by Steve"));
    }
}
