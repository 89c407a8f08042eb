/*
 * Subscribes once to every kind on the shared PlayerWorkBus and fans each event out to handlers
 * registered per kind, while owning the player store, stamp lifecycles and dedupe ledger. A
 * player-quit event first wipes that player's lifecycle, ledger and store state, then reaches the
 * handlers. retain and release reference-count the bus subscriptions, and the last release calls
 * close, which unsubscribes and clears the handlers and shared state.
 */
package com.valrerex.bukkit.runtime;

import com.valrerex.bukkit.dispatch.PlayerWorkBus;
import com.valrerex.bukkit.dispatch.PlayerWorkEvent;
import com.valrerex.bukkit.dispatch.PlayerWorkKind;
import com.valrerex.bukkit.dispatch.PlayerWorkSubscription;
import com.valrerex.bukkit.lifecycle.PlayerStampLifecycleRegistry;
import com.valrerex.bukkit.lifecycle.WorkDedupeLedger;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Fans engine-owned gameplay work into shared runtime state and consumer handlers.
 */
public final class WorkCoordinator implements AutoCloseable {

  /**
   * Single shared instance owning its own store. ValrerexRuntime reads the player store from
   * here.
   */
  private static final WorkCoordinator SHARED = new WorkCoordinator(new PlayerRuntimeStore());

  private final PlayerRuntimeStore store;
  private final PlayerStampLifecycleRegistry stampLifecycles = new PlayerStampLifecycleRegistry();
  private final WorkDedupeLedger dedupeLedger = new WorkDedupeLedger();
  /**
   * The constructor fills a list for every kind, so handlers.get never returns null; copy-on-write
   * lists let dispatch iterate while registrations change.
   */
  private final EnumMap<PlayerWorkKind, CopyOnWriteArrayList<Consumer<PlayerWorkEvent>>> handlers =
      new EnumMap<>(PlayerWorkKind.class);
  private final List<PlayerWorkSubscription> busSubscriptions = new ArrayList<>();

  private int retainCount;
  private boolean busInstalled;

  private WorkCoordinator(@NotNull PlayerRuntimeStore store) {
    this.store = store;
    for (PlayerWorkKind kind : PlayerWorkKind.values()) {
      handlers.put(kind, new CopyOnWriteArrayList<>());
    }
  }

  @NotNull
  public static WorkCoordinator shared() {
    return SHARED;
  }

  public synchronized void retain() {
    // Post-increment: only the call that finds the count at 0 subscribes to the bus.
    if (retainCount++ == 0) {
      installBusFanOut();
    }
  }

  public synchronized void release() {
    if (retainCount <= 0) {
      return;
    }
    // Pre-decrement: close runs on the 1-to-0 step, and a release at zero is ignored.
    if (--retainCount == 0) {
      close();
    }
  }

  @NotNull
  public synchronized PlayerWorkSubscription register(
      @NotNull PlayerWorkKind kind, @NotNull Consumer<PlayerWorkEvent> handler) {
    handlers.get(kind).add(handler);
    // The returned subscription removes this exact handler; registering one handler twice adds two
    // entries, and each close removes one of them.
    return () -> handlers.get(kind).remove(handler);
  }

  @NotNull
  public PlayerRuntimeStore store() {
    return store;
  }

  @NotNull
  public PlayerStampLifecycleRegistry stampLifecycles() {
    return stampLifecycles;
  }

  @NotNull
  public WorkDedupeLedger dedupeLedger() {
    return dedupeLedger;
  }

  /**
   * Consumer handlers are cleared as well, so after a full release they must register again; the
   * player store is not cleared here.
   */
  @Override
  public synchronized void close() {
    for (PlayerWorkSubscription subscription : busSubscriptions) {
      subscription.close();
    }
    busSubscriptions.clear();
    for (CopyOnWriteArrayList<Consumer<PlayerWorkEvent>> list : handlers.values()) {
      list.clear();
    }
    stampLifecycles.clear();
    dedupeLedger.clear();
    busInstalled = false;
  }

  private void dispatch(@NotNull PlayerWorkKind kind, @NotNull PlayerWorkEvent event) {
    // Quit cleanup runs before the handlers, so a quit handler finds the store already emptied for
    // that player, and calling partition() would create a fresh one.
    if (kind == PlayerWorkKind.PLAYER_QUIT && event instanceof PlayerWorkEvent.PlayerQuitWorkEvent quit) {
      UUID playerId = quit.player().getUniqueId();
      stampLifecycles.remove(playerId);
      dedupeLedger.clearPlayer(playerId);
      store.remove(playerId);
    }
    for (Consumer<PlayerWorkEvent> handler : handlers.get(kind)) {
      handler.accept(event);
    }
  }

  private void installBusFanOut() {
    // Guards against subscribing twice; close resets the flag so a later retain can subscribe
    // again.
    if (busInstalled) {
      return;
    }
    busInstalled = true;
    PlayerWorkBus bus = PlayerWorkBus.shared();
    for (PlayerWorkKind kind : PlayerWorkKind.values()) {
      busSubscriptions.add(bus.subscribe(kind, event -> dispatch(kind, event)));
    }
  }
}
