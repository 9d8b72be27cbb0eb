/*
 * Queues wire work per level and runs it from tick. nodeRemoved records cuts, validateLater
 * records route checks, and suppressRefund marks positions whose next cut drops no cable. The
 * three maps are weakly keyed by Level and guarded by the class lock. tick removes due entries
 * under that lock and then applies them without it. A cut strips its routes from the other loaded
 * nodes and may drop cable at the removed block; a check asks the node at its position to validate
 * its routes.
 */
package com.cyvavio.aeronauticsflybyinstruments.wire;

import com.cyvavio.aeronauticsflybyinstruments.avionics.AvionicsNetworkManager;
import com.cyvavio.aeronauticsflybyinstruments.block.ModBlocks;
import com.cyvavio.aeronauticsflybyinstruments.config.ModConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Wire lifecycle outside block GUIs: removal fan-out, deferred validation, and cable return.
 *
 * <p>Cuts from removed nodes are applied on a later tick, and route checks after a
 * short delay. Cable is returned for a cut route when another node still held it
 * or one of its nodes was not loaded, unless refunds were suppressed for that
 * position.</p>
 */
public final class WireMaintenance {
    /**
     * Checks fall due this many ticks after validateLater: a call at game time 100 runs on the
     * first tick at or after 120.
     */
    private static final int VALIDATION_DELAY_TICKS = 20;
    private static final Map<Level, List<Cut>> CUTS = new WeakHashMap<>();
    private static final Map<Level, List<Check>> CHECKS = new WeakHashMap<>();
    /**
     * Positions whose next cut returns no cable; the nodeRemoved call for that position consumes
     * the entry.
     */
    private static final Map<Level, Set<BlockPos>> NO_REFUND = new WeakHashMap<>();

    private WireMaintenance() {}

    /**
     * tick is the game time the cut was queued; the cut runs only once game time has moved past
     * it.
     */
    private record Cut(BlockPos pos, List<WireRoute> routes, boolean refund, long tick) {}

    private record Check(BlockPos pos, long tick) {}

    /** The next removal of the node at this position returns no cable. */
    public static synchronized void suppressRefund(Level level, BlockPos pos) {
        NO_REFUND.computeIfAbsent(level, ignored -> new HashSet<>()).add(pos.immutable());
    }

    public static synchronized void nodeRemoved(Level level, BlockPos removed, List<WireRoute> routes) {
        if (routes.isEmpty()) {
            return;
        }
        Set<BlockPos> quiet = NO_REFUND.get(level);
        // Removing the position both tests and clears the suppression, so it covers one removal
        // only.
        boolean refund = quiet == null || !quiet.remove(removed);
        List<Cut> cuts = CUTS.computeIfAbsent(level, ignored -> new ArrayList<>());
        // Routes already queued for this same position are dropped by id, so a repeated removal
        // report cuts and refunds each route once.
        Set<UUID> queued = new HashSet<>();
        for (Cut cut : cuts) {
            if (cut.pos().equals(removed)) {
                for (WireRoute route : cut.routes()) {
                    queued.add(route.id());
                }
            }
        }
        List<WireRoute> fresh = routes.stream().filter(route -> !queued.contains(route.id())).toList();
        if (fresh.isEmpty()) {
            return;
        }
        cuts.add(new Cut(removed.immutable(), fresh, refund, level.getGameTime()));
    }

    public static synchronized void validateLater(Level level, BlockPos origin) {
        CHECKS.computeIfAbsent(level, ignored -> new ArrayList<>())
                .add(new Check(origin.immutable(), level.getGameTime() + VALIDATION_DELAY_TICKS));
    }

    /** Removes the route from every loaded node along it and returns its cable. */
    public static ItemStack cutEverywhere(Level level, BlockPos holder, WireRoute route) {
        // Offsets are relative to holder; unloaded nodes are skipped, and the returned stack is
        // left for the caller to place.
        for (WireAnchor anchor : route.anchors()) {
            BlockPos pos = holder.offset(anchor.offset());
            if (level.isLoaded(pos) && level.getBlockEntity(pos) instanceof WireNodeBlockEntity node) {
                node.removeRoute(route.id());
            }
        }
        AvionicsNetworkManager.markDirty(level);
        return refund(route);
    }

    /** The cable a route is worth, by its length. */
    public static ItemStack refund(WireRoute route) {
        return new ItemStack(ModBlocks.AVIONICS_WIRE.get(),
                WireRules.cost(route.length(), ModConfig.WIRE_BLOCKS_PER_ITEM.get()));
    }

    public static void tick(Level level) {
        List<Cut> cuts;
        List<Check> checks;
        synchronized (WireMaintenance.class) {
            // Cuts use a strict comparison so they run on a tick after the removal; checks use <=
            // so they run as soon as their delay is reached.
            cuts = take(CUTS, level, cut -> cut.tick() < level.getGameTime());
            checks = take(CHECKS, level, check -> check.tick() <= level.getGameTime());
            // The emptiness test spans every level's queues, so a level's suppressions stay while
            // any other level still has pending work.
            if (CUTS.isEmpty() && CHECKS.isEmpty()) {
                NO_REFUND.remove(level);
            }
        }
        // Cuts and checks run after the lock is released.
        for (Cut cut : cuts) {
            applyCut(level, cut);
        }
        for (Check check : checks) {
            if (level.isLoaded(check.pos()) && level.getBlockEntity(check.pos()) instanceof WireNodeBlockEntity node) {
                node.validateRoutes();
            }
        }
    }

    public static synchronized void clearLevel(Level level) {
        CUTS.remove(level);
        CHECKS.remove(level);
        NO_REFUND.remove(level);
    }

    private static void applyCut(Level level, Cut cut) {
        for (WireRoute route : cut.routes()) {
            boolean heldElsewhere = false;
            boolean unloaded = false;
            for (WireAnchor anchor : route.anchors()) {
                // Anchor offsets are relative to the removed node, so offset zero is that node
                // itself.
                if (anchor.offset().equals(BlockPos.ZERO)) {
                    continue;
                }
                BlockPos pos = cut.pos().offset(anchor.offset());
                if (!level.isLoaded(pos)) {
                    unloaded = true;
                    continue;
                }
                // removeRoute returning true means that node still held the route.
                if (level.getBlockEntity(pos) instanceof WireNodeBlockEntity node && node.removeRoute(route.id())) {
                    heldElsewhere = true;
                }
            }
            // No cable drops when every other node was loaded and none still held the route;
            // otherwise the stack lands at the centre of the removed block.
            if (cut.refund() && (heldElsewhere || unloaded) && level.isLoaded(cut.pos())) {
                Containers.dropItemStack(level, cut.pos().getX() + 0.5, cut.pos().getY() + 0.5,
                        cut.pos().getZ() + 0.5, refund(route));
            }
        }
        AvionicsNetworkManager.markDirty(level);
    }

    private static <T> List<T> take(Map<Level, List<T>> queues, Level level, Predicate<T> due) {
        List<T> list = queues.get(level);
        if (list == null) {
            return List.of();
        }
        ArrayList<T> ready = new ArrayList<>();
        // ready.add always returns true, so each due entry moves into ready in queue order and the
        // rest stay queued.
        list.removeIf(entry -> due.test(entry) && ready.add(entry));
        if (list.isEmpty()) {
            // Dropping empty lists keeps the map's emptiness equal to "no pending work", which
            // tick tests.
            queues.remove(level);
        }
        return ready;
    }
}
