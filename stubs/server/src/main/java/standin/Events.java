// Stand-in for the Paper server: the plug-in manager and its event bus. Not the real server.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

/** Registers listeners' {@link EventHandler} methods and calls them by priority. */
final class Events implements PluginManager {
    private final StandinServer server;

    Events(StandinServer server) {
        this.server = server;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Listeners are registered even for a plugin that is not enabled, and for events with no
        // static handler list; the server throws an IllegalPluginAccessException in both cases. A
        // method with a wrong signature is skipped here without any log message.
        for (Class<?> type = listener.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                EventHandler handler = method.getAnnotation(EventHandler.class);
                if (handler == null || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                    continue;
                }
                method.setAccessible(true);
                HandlerList.register(new HandlerList.Registration(listener, plugin, method.getParameterTypes()[0], method,
                        handler.priority(), handler.ignoreCancelled()));
            }
        }
    }

    /** Calls the event's listeners, LOWEST first, MONITOR last; returns the event. */
    <T extends Event> T call(T event) {
        callEvent(event);
        return event;
    }

    private void callEvent(Event event) {
        List<HandlerList.Registration> matching = HandlerList.registrations().stream()
                .filter(r -> r.eventType().isInstance(event))
                .sorted(Comparator.comparing(HandlerList.Registration::priority))
                .toList();
        for (HandlerList.Registration registration : matching) {
            if (registration.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) {
                continue;
            }
            if (!registration.plugin().isEnabled()) {
                continue;
            }
            try {
                registration.method().invoke(registration.listener(), event);
            } catch (InvocationTargetException e) {
                server.logger.log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + registration.plugin().getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public Plugin getPlugin(String name) {
        return server.plugins.get(name);
    }
}
