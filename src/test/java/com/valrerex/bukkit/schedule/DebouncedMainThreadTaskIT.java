/*
 * Checks DebouncedMainThreadTask with a delay of 5 ticks: each schedule call pushes the run to 5
 * ticks after that call, and close drops a run still pending. The task is declared second in the
 * try, so it closes before the server.
 */
package com.valrerex.bukkit.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valrerex.bukkit.LibraryServer;

import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J20d: another plug-in debounces work onto the main thread: it runs once, a delay after the last request. */
class DebouncedMainThreadTaskIT {
    @TempDir
    Path root;

    @Test
    void eachRequestRestartsTheDelayAndCloseDropsAPendingRun() {
        AtomicInteger runs = new AtomicInteger();
        try (LibraryServer server = LibraryServer.start(root);
                DebouncedMainThreadTask task = new DebouncedMainThreadTask(server.plugin, 5, runs::incrementAndGet)) {
            // Requests at tick 0 and tick 3 set the run for tick 8, so nothing has run at tick 7
            // and one run happens at tick 8.
            task.schedule();
            server.server.tick(3);
            task.schedule();
            server.server.tick(4);
            assertEquals(0, runs.get(), "7 ticks after the first request, but only 4 after the last");
            server.server.tick(1);
            assertEquals(1, runs.get());
            server.server.tick(10);
            assertEquals(1, runs.get(), "two requests give a single run");

            task.schedule();
            task.close();
            server.server.tick(10);
            assertEquals(1, runs.get(), "a closed task does not run");
        }
    }
}
