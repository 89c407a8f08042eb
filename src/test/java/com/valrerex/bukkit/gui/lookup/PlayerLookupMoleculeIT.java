/*
 * Joins four players and has two of them quit, then checks the lookup's listing, name resolution
 * and head buttons. Online players come first and offline players after, each group ordered by
 * name ignoring case, with online titles in &f and offline titles in &7. Head buttons carry the
 * display name and lore with & codes turned into §, an action tag, an optional payload tag and the
 * owner's name.
 */
package com.valrerex.bukkit.gui.lookup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valrerex.bukkit.LibraryServer;
import com.valrerex.bukkit.gui.lookup.PlayerLookupMolecule.LookupScope;
import com.valrerex.bukkit.gui.lookup.PlayerLookupMolecule.PlayerRow;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J20k: another plug-in's player picker lists players, names them and makes their head buttons. */
class PlayerLookupMoleculeIT {
    @TempDir
    Path root;

    /**
     * Maps rows to their head titles so the listing order and colours can be compared as strings.
     */
    private static List<String> titles(List<PlayerRow> rows) {
        return rows.stream().map(PlayerLookupMolecule::headTitle).toList();
    }

    @Test
    void listsOnlinePlayersFirstThenByNameAndStampsHeadButtons() {
        try (LibraryServer server = LibraryServer.start(root)) {
            UUID steve = server.server.join("Steve").getUniqueId();
            server.server.join("bob");
            UUID carol = server.server.join("Carol").getUniqueId();
            server.server.join("alex");
            server.server.quit("Carol");
            server.server.quit("alex");

            // bob sorts before Steve and alex before Carol, so the ordering ignores case.
            assertEquals(List.of("&fbob", "&fSteve", "&7alex", "&7Carol"), titles(PlayerLookupMolecule.list(LookupScope.ALL)));
            // The filter drops Steve, and the ONLINE scope drops both players who quit, leaving
            // only bob.
            assertEquals(List.of("&fbob"), titles(PlayerLookupMolecule.list(LookupScope.ONLINE, id -> !id.equals(steve))));
            assertEquals("Carol", PlayerLookupMolecule.resolveName(carol));
            UUID unknown = UUID.fromString("0123abcd-0000-0000-0000-000000000000");
            // An id no player has used resolves to its first eight characters followed by an
            // ellipsis.
            assertEquals("0123abcd…", PlayerLookupMolecule.resolveName(unknown));

            NamespacedKey action = new NamespacedKey(server.plugin, "action");
            NamespacedKey payload = new NamespacedKey(server.plugin, "payload");
            ItemStack head = PlayerLookupMolecule.playerHead(action, payload, carol, "&7Carol", List.of("&eClick to pick"),
                    "pick", carol.toString());
            ItemMeta meta = head.getItemMeta();
            assertEquals("§7Carol", meta.getDisplayName());
            assertEquals(List.of("§eClick to pick"), meta.getLore());
            assertEquals("pick", meta.getPersistentDataContainer().get(action, PersistentDataType.STRING));
            assertEquals(carol.toString(), meta.getPersistentDataContainer().get(payload, PersistentDataType.STRING));
            // The serialized item names the skull's owner, Carol.
            assertTrue(head.serialize().toString().contains("name=Carol"), head.serialize().toString());

            // With a null payload no payload tag is stamped, and an empty lore list leaves the
            // item with no lore.
            ItemStack plain = PlayerLookupMolecule.playerHead(action, payload, unknown, "?", List.of(), "back", null);
            assertFalse(plain.getItemMeta().getPersistentDataContainer().has(payload, PersistentDataType.STRING));
            assertFalse(plain.getItemMeta().hasLore());
        }
    }
}
