// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.event;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.plugin.Plugin;

/** Every registered listener method; the server adds to it and calls from it. */
public class HandlerList {
    private static final List<Registration> REGISTRATIONS = new CopyOnWriteArrayList<>();

    /** One listener method for one event type. */
    public record Registration(Listener listener, Plugin plugin, Class<?> eventType, Method method,
                               EventPriority priority, boolean ignoreCancelled) {
    }

    public static void register(Registration registration) {
        REGISTRATIONS.add(registration);
    }

    public static List<Registration> registrations() {
        return REGISTRATIONS;
    }

    public static void unregisterAll(Listener listener) {
        REGISTRATIONS.removeIf(registration -> registration.listener() == listener);
    }

    public static void unregisterAll(Plugin plugin) {
        REGISTRATIONS.removeIf(registration -> registration.plugin() == plugin);
    }
}
