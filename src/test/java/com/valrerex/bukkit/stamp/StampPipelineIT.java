/*
 * Installs an adapter into the shared StampPipeline that records each stamp as its reason, item
 * type and amount. While a chest is open, a drag then splits eight dirt over two player slots.
 * Only stamps after the chest closes are counted. The install handle is closed at the end to take
 * the adapter back out of the shared pipeline.
 */
package com.valrerex.bukkit.stamp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valrerex.bukkit.LibraryServer;
import com.valrerex.bukkit.stamp.core.StampInstallHandle;
import com.valrerex.bukkit.stamp.core.StampPipeline;
import com.valrerex.bukkit.stamp.identity.StampAdapterId;
import com.valrerex.bukkit.stamp.identity.StampRegistration;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/** Another plug-in's stamp adapter: player slots filled by a drag while a chest is open are stamped once it closes. */
class StampPipelineIT {
    @TempDir
    Path root;

    @Test
    void slotsDraggedIntoWhileAChestIsOpenAreStampedAfterItCloses() {
        try (LibraryServer server = LibraryServer.start(root)) {
            List<String> stamped = new ArrayList<>();
            StampInstallHandle handle = StampPipeline.shared().install(server.plugin, pipeline -> pipeline.adapter(
                    StampRegistration.of(StampAdapterId.SELL_WORTH, 0, (item, player, context) ->
                            stamped.add(context.reason() + " " + item.getType() + " x" + item.getAmount()))));
            Console console = new Console(server.server);
            console.handle("join Steve");
            Player steve = server.server.player("Steve");
            steve.openInventory(server.server.createInventory(null, 27, "Chest"));
            steve.setItemOnCursor(new ItemStack(Material.DIRT, 8));
            // The chest fills raw slots 0 to 26, so 27 and 28 are player inventory slots, and the
            // eight dirt split four to each.
            console.handle("drag 27 28");
            // Stamps raised by the drag itself are cleared, so the assert sees only those after
            // the close.
            stamped.clear();
            console.handle("close");
            // Two ticks pass before the assert, by which time each dragged slot has been stamped
            // once with the click reason.
            console.handle("tick 2");
            assertEquals(List.of("INVENTORY_CLICK DIRT x4", "INVENTORY_CLICK DIRT x4"), stamped);
            handle.close();
        }
    }
}
