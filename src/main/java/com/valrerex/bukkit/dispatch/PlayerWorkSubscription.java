package com.valrerex.bukkit.dispatch;

/** Closeable handle for a player work subscription. */
public interface PlayerWorkSubscription extends AutoCloseable {
  /**
   * Narrowed to throw nothing, so try-with-resources needs no catch.
   */
  @Override
  void close();
}
