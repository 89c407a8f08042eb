/*
 * Publish/subscribe keyed by PlayerWorkKind: subscribe appends a handler to that kind's list and
 * returns a handle that removes it. publish calls each handler for the event's kind in
 * subscription order on the calling thread and ignores the event's timing.
 */
package com.valrerex.bukkit.dispatch;

import java.util.EnumMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * In-process pub/sub for player work events. {@link #shared()} returns the process-wide bus.
 */
public final class PlayerWorkBus {

    private static final PlayerWorkBus SHARED = new PlayerWorkBus();

    private final EnumMap<PlayerWorkKind, CopyOnWriteArrayList<Consumer<PlayerWorkEvent>>> handlers =
            new EnumMap<>(PlayerWorkKind.class);

    /**
     * Every kind gets its list up front, so get never returns null.
     */
    private PlayerWorkBus() {
        for (PlayerWorkKind kind : PlayerWorkKind.values()) {
            handlers.put(kind, new CopyOnWriteArrayList<>());
        }
    }

    @NotNull
    public static PlayerWorkBus shared() {
        return SHARED;
    }

    @NotNull
    public PlayerWorkSubscription subscribe(
            @NotNull PlayerWorkKind kind,
            @NotNull Consumer<PlayerWorkEvent> handler) {
        CopyOnWriteArrayList<Consumer<PlayerWorkEvent>> list = handlers.get(kind);
        list.add(handler);
        return new PlayerWorkSubscription() {
            private volatile boolean closed;

            @Override
            public void close() {
                // A second close removes nothing.
                if (closed) {
                    return;
                }
                closed = true;
                list.remove(handler);
            }
        };
    }

    public void publish(@NotNull PlayerWorkEvent event) {
        // Iterates a snapshot, so subscribing or closing inside a handler is allowed; an exception
        // thrown by a handler stops the loop.
        for (Consumer<PlayerWorkEvent> handler : handlers.get(event.kind())) {
            handler.accept(event);
        }
    }
}
