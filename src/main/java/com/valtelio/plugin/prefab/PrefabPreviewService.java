/*
 * Shows admins a private, live preview of the prefab kit they are holding, redrawn on a timer and
 * keyed to where they aim. Every two ticks each online player is checked in turn: a kit in the
 * main hand or off hand, the admin permission, and an aim anchor from PrefabAiming. If any check
 * fails, that player's session is cleared. Otherwise the planned blocks are spawned as
 * BlockDisplay entities that only that player can see. Each player's session stores the last
 * anchor, tier, signature and spawned displays, and an unchanged signature skips the redraw. start
 * must run before any preview appears, and shutdown cancels the timer and removes every display.
 */
package com.valtelio.plugin.prefab;

import com.valtelio.plugin.ValtelioPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Transformation;
import org.joml.AxisAngle4f;
import org.joml.Vector3f;

/**
 * Admin-only hover preview while a storage prefab kit is held. Other players
 * cannot see displays, anchors, or tier info.
 */
public final class PrefabPreviewService {

    private final ValtelioPlugin plugin;
    /**
     * Keyed by player UUID. An entry is created on the first render and removed by clear, so a
     * player with no preview has no entry.
     */
    private final Map<UUID, PreviewSession> sessions = new ConcurrentHashMap<>();
    private BukkitTask tickTask;

    public PrefabPreviewService(ValtelioPlugin plugin) {
        this.plugin = plugin;
    }

    public void start() {
        // Guards against a second call scheduling a second timer that would render twice per
        // cycle.
        if (tickTask != null) {
            return;
        }
        // First run after 1 tick, then every 2 ticks on the server thread.
        tickTask = Bukkit.getScheduler().runTaskTimer(plugin, this::tickAll, 1L, 2L);
    }

    public void shutdown() {
        if (tickTask != null) {
            tickTask.cancel();
            tickTask = null;
        }
        // Displays are removed before the map is emptied, because the sessions hold the only
        // references to them.
        for (PreviewSession session : this.sessions.values()) {
            session.clearDisplays();
        }
        this.sessions.clear();
    }

    /**
     * A player with no session is a no-op. Removing the entry first means the next tick starts a
     * fresh session.
     */
    public void clear(Player player) {
        PreviewSession session = this.sessions.remove(player.getUniqueId());
        if (session != null) {
            session.clearDisplays();
        }
    }

    public Optional<PrefabAnchor> currentAnchor(Player player) {
        PreviewSession session = this.sessions.get(player.getUniqueId());
        // Returns the anchor of the last rendered preview, which can lag the player's current aim
        // by up to one timer period.
        return session == null ? Optional.empty() : Optional.ofNullable(session.anchor);
    }

    public SpawnAttempt tryPlace(Player player, StoragePrefabTier tier, PrefabAnchor anchor) {
        // Plans afresh from the given anchor rather than reusing the preview's plan. Obstruction
        // is checked before commit, and each step has its own denial message.
        PrefabBlockWriter writer = PrefabBlockWriter.plan(tier, anchor);
        if (!writer.canPlaceAll()) {
            return SpawnAttempt.denied("&cCannot place here — clear obstructing blocks first.");
        }
        if (!writer.commit()) {
            return SpawnAttempt.denied("&cPlacement failed — try a flatter area.");
        }
        return SpawnAttempt.succeeded();
    }

    private void tickAll() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            tickPlayer(player);
        }
    }

    private void tickPlayer(Player player) {
        Optional<StoragePrefabTier> tier = heldTier(player);
        if (tier.isEmpty()) {
            clear(player);
            return;
        }
        // Order of checks: held kit, then permission, then aim. Each failure removes any existing
        // preview.
        if (!player.hasPermission("valtelio.admin")) {
            clear(player);
            return;
        }

        Optional<PrefabAnchor> anchor = PrefabAiming.aim(player);
        if (anchor.isEmpty()) {
            clear(player);
            return;
        }

        PrefabBlockWriter writer = PrefabBlockWriter.plan(tier.get(), anchor.get());
        boolean valid = writer.canPlaceAll();
        // Validity is part of the signature, so an obstruction appearing or clearing at the same
        // anchor still forces a redraw between real blocks and red glass.
        String signature = signature(anchor.get(), tier.get(), valid);

        PreviewSession session = this.sessions.computeIfAbsent(player.getUniqueId(), ignored -> new PreviewSession());
        // A new session's signature is "", which never equals a built signature because that
        // always contains ":" separators, so the first tick always renders.
        if (signature.equals(session.signature)) {
            return;
        }

        // Old displays go before the new ones spawn, so two previews never overlap.
        session.clearDisplays();
        session.anchor = anchor.get();
        session.signature = signature;
        session.tier = tier.get();
        renderSession(player, session, writer, valid);
    }

    private void renderSession(Player player, PreviewSession session, PrefabBlockWriter writer, boolean valid) {
        // One marker instance is shared by every display when placement is blocked.
        BlockData invalidMarker = Material.RED_STAINED_GLASS.createBlockData();

        for (PrefabBlockWriter.PlannedBlock block : writer.plannedBlocks()) {
            // Snapped to the block corner so each display lines up with the block grid.
            Location corner = block.location().getBlock().getLocation();
            // Cloned so the display gets its own copy of the planned data.
            BlockData previewData = valid ? block.data().clone() : invalidMarker;
            // The consumer runs before the entity joins the world, so it is hidden from other
            // players from its first tick.
            BlockDisplay display = corner.getWorld().spawn(corner, BlockDisplay.class, entity -> {
                entity.setBlock(previewData);
                entity.setPersistent(false);
                entity.setVisibleByDefault(false);
                entity.setGravity(false);
                entity.setInvulnerable(true);
                entity.setSilent(true);
                // Scaling to 0.98 and shifting by 0.01 on each axis centres the cube inside its
                // block (0.01 + 0.98 + 0.01 = 1), keeping its faces just inside the block bounds.
                entity.setTransformation(new Transformation(
                        new Vector3f(0.01f, 0.01f, 0.01f),
                        new AxisAngle4f(),
                        new Vector3f(0.98f, 0.98f, 0.98f),
                        new AxisAngle4f()
                ));
                // Fixed block and sky light of 12 keeps the preview readable in dark spaces.
                entity.setBrightness(new Display.Brightness(12, 12));
            });
            // Only this player is shown the entity, because it is hidden by default.
            player.showEntity(this.plugin, display);
            session.displays.add(display);
        }
    }

    private Optional<StoragePrefabTier> heldTier(Player player) {
        ItemStack main = player.getInventory().getItemInMainHand();
        // The main hand takes priority; the off hand is read only when the main hand holds no kit.
        Optional<StoragePrefabTier> tier = PrefabPlacementItem.read(this.plugin, main);
        if (tier.isPresent()) {
            return tier;
        }
        return PrefabPlacementItem.read(this.plugin, player.getInventory().getItemInOffHand());
    }

    private static String signature(PrefabAnchor anchor, StoragePrefabTier tier, boolean valid) {
        Location origin = anchor.origin();
        // Example: origin 10,64,-3 in world U with tier id t and placement allowed gives
        // "10:64:-3:U:t:true". Aiming anywhere inside the same block keeps the same signature.
        return origin.getBlockX() + ":" + origin.getBlockY() + ":" + origin.getBlockZ()
                + ":" + origin.getWorld().getUID()
                + ":" + tier.id()
                + ":" + valid;
    }

    /**
     * denialMessage is null on success.
     */
    public record SpawnAttempt(boolean success, String denialMessage) {
        public static SpawnAttempt succeeded() {
            return new SpawnAttempt(true, null);
        }

        public static SpawnAttempt denied(String message) {
            return new SpawnAttempt(false, message);
        }
    }

    private static final class PreviewSession {
        private PrefabAnchor anchor;
        private StoragePrefabTier tier;
        private String signature = "";
        private final List<Entity> displays = new ArrayList<>();

        private void clearDisplays() {
            for (Entity entity : this.displays) {
                // Skips entities already removed or unloaded. The list is emptied either way.
                if (entity.isValid()) {
                    entity.remove();
                }
            }
            this.displays.clear();
        }
    }
}
