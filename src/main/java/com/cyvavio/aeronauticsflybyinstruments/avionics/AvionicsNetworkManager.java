/*
 * Caches avionics network snapshots per level, keyed by origin position, with a separate cache for
 * discovery that starts at a wire connector; NetworkDiscovery builds each snapshot through the
 * LevelAccess adapter. Peripheral bridges register per level and are queued for a baseline.
 * markDirty flags a level, and flushDirty later drops that level's caches, refreshes its
 * peripherals, then runs the queued baselines. clearLevel removes all state for a level. The CACHE
 * lock guards both snapshot maps, the ATTACHED_PERIPHERALS lock guards the attached and pending
 * sets, and DIRTY_LEVELS is its own lock.
 */
package com.cyvavio.aeronauticsflybyinstruments.avionics;

import com.cyvavio.aeronauticsflybyinstruments.block.ModBlocks;
import com.cyvavio.aeronauticsflybyinstruments.block.ModularTableBaseBlock;
import com.cyvavio.aeronauticsflybyinstruments.config.ModConfig;
import com.cyvavio.aeronauticsflybyinstruments.integration.PeripheralEvents;
import com.cyvavio.aeronauticsflybyinstruments.panel.ModularTableBlockEntity;
import com.cyvavio.aeronauticsflybyinstruments.panel.TablePanel;
import com.cyvavio.aeronauticsflybyinstruments.wire.WireNodeBlock;
import com.cyvavio.aeronauticsflybyinstruments.wire.WireNodeBlockEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Owns authoritative avionics-network discovery and its cache lifecycle.
 */
public final class AvionicsNetworkManager {
    /**
     * Weak keys keep these maps from holding a Level reachable. Both maps are read and written
     * only under the CACHE lock, including in connectorSnapshot.
     */
    private static final Map<Level, Map<BlockPos, NetworkSnapshot>> CACHE = new WeakHashMap<>(), CONNECTOR_CACHE = new WeakHashMap<>();
    private static final Map<Level, Set<PeripheralEvents.Bridge>> ATTACHED_PERIPHERALS = new WeakHashMap<>();
    /**
     * Guarded by the ATTACHED_PERIPHERALS lock, not by itself.
     */
    private static final Set<PeripheralEvents.Bridge> PENDING_BASELINES = new HashSet<>();
    private static final Set<Level> DIRTY_LEVELS = new HashSet<>();

    private AvionicsNetworkManager() {
    }

    /**
     * False for null or client levels. For a ServerLevel with a running server, only that server's
     * own thread passes; other levels, or a server that is still null, pass.
     */
    private static boolean canAccessOnCurrentThread(Level level) {
        if (level == null || level.isClientSide())
            return false;
        return !(level instanceof ServerLevel serverLevel) || serverLevel.getServer() == null
                || serverLevel.getServer().isSameThread();
    }

    public static NetworkSnapshot snapshot(Level level, BlockPos position) {
        // The cache is only read or filled on the server thread.
        if (!canAccessOnCurrentThread(level))
            return NetworkSnapshot.disconnected();
        // The position may be mutable, so an immutable copy is used as the cache key.
        BlockPos origin = position.immutable();
        synchronized (CACHE) {
            // Discovery runs only on the first request for this origin, capped by the configured
            // block limit. Later calls return the same snapshot until flushDirty or clearLevel
            // drops the level's map.
            return CACHE.computeIfAbsent(level, ignored -> new HashMap<>()).computeIfAbsent(origin,
                    ignored -> NetworkDiscovery.discover(origin, new LevelAccess(level), ModConfig.MAX_AVIONICS_NETWORK_BLOCKS.get()));
        }
    }

    /**
     * Discovers the graph starting from a wire connector.
     */
    public static NetworkSnapshot connectorSnapshot(Level level, BlockPos connector) {
        if (!canAccessOnCurrentThread(level))
            return NetworkSnapshot.disconnected();
        BlockPos origin = connector.immutable();
        synchronized (CACHE) {
            return CONNECTOR_CACHE.computeIfAbsent(level, ignored -> new HashMap<>()).computeIfAbsent(origin,
                    ignored -> NetworkDiscovery.discoverFromConnector(origin, new LevelAccess(level),
                            ModConfig.MAX_AVIONICS_NETWORK_BLOCKS.get()));
        }
    }

    public record ConnectedSignal(NetworkDevice device, AvionicsDataChannel<?> channel) {
    }

    /**
     * Returns every signal attached to a connected avionics network in snapshot order. Devices in unloaded chunks are skipped.
     */
    public static List<ConnectedSignal> connectedSignals(Level level, BlockPos origin) {
        // Off the server thread this yields a disconnected snapshot and therefore an empty list.
        NetworkSnapshot topology = snapshot(level, origin);
        if (topology.status() != NetworkStatus.CONNECTED)
            return List.of();
        List<ConnectedSignal> result = new ArrayList<>();
        for (NetworkDevice device : withJoinedTables(level, origin, topology.devices())) {
            // Device coordinates are relative to the origin: origin (10,64,10) with device
            // (1,0,-2) gives (11,64,8).
            BlockPos position = origin.offset(device.x(), device.y(), device.z());
            if (!level.hasChunkAt(position))
                continue;
            for (AvionicsDataChannel<?> channel : AvionicsEndpoints.signalsOf(level, level.getBlockEntity(position)))
                result.add(new ConnectedSignal(device, channel));
        }
        // Returned as an unmodifiable copy.
        return List.copyOf(result);
    }

    /**
     * Adds the members of every modular table among the devices. Members of the origin's own table and repeated positions
     * are skipped; the original device order is kept.
     */
    public static List<NetworkDevice> withJoinedTables(Level level, BlockPos origin, List<NetworkDevice> devices) {
        Set<BlockPos> seen = new HashSet<>();
        Set<BlockPos> own = new HashSet<>();
        // Members of the origin's own table are collected first, so a table is never joined to
        // itself.
        if (level.hasChunkAt(origin) && level.getBlockEntity(origin) instanceof ModularTableBlockEntity originTable) {
            for (ModularTableBlockEntity member : TablePanel.of(originTable).members())
                own.add(member.getBlockPos());
        }
        List<NetworkDevice> result = new ArrayList<>();
        for (NetworkDevice device : devices) {
            BlockPos point = origin.offset(device.x(), device.y(), device.z());
            // seen.add runs first, so an own-table position is still marked as seen even though it
            // is not added.
            if (seen.add(point) && !own.contains(point))
                result.add(device);
            // Table members are expanded even when the table device itself was skipped as a
            // duplicate.
            if ("modular_table".equals(device.type()) && level.hasChunkAt(point)
                    && level.getBlockEntity(point) instanceof ModularTableBlockEntity table) {
                for (ModularTableBlockEntity member : TablePanel.of(table).members()) {
                    BlockPos memberPos = member.getBlockPos();
                    // Added members get coordinates relative to the origin, and the seen set stops
                    // them from being added twice.
                    if (!own.contains(memberPos) && seen.add(memberPos))
                        result.add(new NetworkDevice("modular_table", memberPos.getX() - origin.getX(),
                                memberPos.getY() - origin.getY(), memberPos.getZ() - origin.getZ()));
                }
            }
        }
        return List.copyOf(result);
    }

    /** Attaches a peripheral and queues it for a baseline on the next flush. */
    public static void register(PeripheralEvents.Bridge peripheral, Level level) {
        // Client levels keep no peripheral state.
        if (level == null || level.isClientSide())
            return;
        synchronized (ATTACHED_PERIPHERALS) {
            ATTACHED_PERIPHERALS.computeIfAbsent(level, ignored -> new HashSet<>()).add(peripheral);
            // Queued so flushDirty calls ensureBaseline on it.
            PENDING_BASELINES.add(peripheral);
        }
    }

    public static void unregister(PeripheralEvents.Bridge peripheral, Level level) {
        synchronized (ATTACHED_PERIPHERALS) {
            // Dropped from the queue before the level check, so a peripheral unregistered before
            // the next flush never gets its baseline, whatever the level.
            PENDING_BASELINES.remove(peripheral);
            if (level == null || level.isClientSide())
                return;
            Set<PeripheralEvents.Bridge> set = ATTACHED_PERIPHERALS.get(level);
            if (set != null) {
                set.remove(peripheral);
                // Empty sets are removed so the map holds only levels that have peripherals.
                if (set.isEmpty())
                    ATTACHED_PERIPHERALS.remove(level);
            }
        }
    }

    public static void markDirty(Level level) {
        if (level == null || level.isClientSide())
            return;
        synchronized (DIRTY_LEVELS) {
            // The set collapses repeated marks into one refresh at the next flush.
            DIRTY_LEVELS.add(level);
        }
    }

    public static void clearLevel(Level level) {
        synchronized (CACHE) {
            CACHE.remove(level);
            CONNECTOR_CACHE.remove(level);
        }
        synchronized (ATTACHED_PERIPHERALS) {
            Set<PeripheralEvents.Bridge> removed = ATTACHED_PERIPHERALS.remove(level);
            // Pending baselines of this level's peripherals are cancelled too.
            if (removed != null)
                PENDING_BASELINES.removeAll(removed);
        }
        synchronized (DIRTY_LEVELS) {
            DIRTY_LEVELS.remove(level);
        }
    }

    /** Drops the caches of dirty levels, notifies their peripherals and runs pending baselines. */
    public static void flushDirty() {
        Set<Level> levels;
        synchronized (DIRTY_LEVELS) {
            // Copy and clear under the lock, so levels marked during the refreshes below are
            // handled at the next flush.
            levels = Set.copyOf(DIRTY_LEVELS);
            DIRTY_LEVELS.clear();
        }
        for (Level level : levels) {
            synchronized (CACHE) {
                // The caches are dropped before peripherals are notified, so any later snapshot
                // call rediscovers the network.
                CACHE.remove(level);
                CONNECTOR_CACHE.remove(level);
            }
            Set<PeripheralEvents.Bridge> peripherals;
            synchronized (ATTACHED_PERIPHERALS) {
                // A copy is taken so that the callbacks run outside the lock.
                peripherals = new HashSet<>(ATTACHED_PERIPHERALS.getOrDefault(level, Set.of()));
            }
            peripherals.forEach(PeripheralEvents.Bridge::refreshNetworkAndNotify);
        }
        // Peripherals registered since the last flush get their baseline now.
        Set<PeripheralEvents.Bridge> baselines;
        synchronized (ATTACHED_PERIPHERALS) {
            if (PENDING_BASELINES.isEmpty())
                return;
            baselines = Set.copyOf(PENDING_BASELINES);
            PENDING_BASELINES.clear();
        }
        // Baselines run after the refreshes. A peripheral registered during these calls waits for
        // the next flush.
        baselines.forEach(PeripheralEvents.Bridge::ensureBaseline);
    }

    /**
     * Every query checks hasChunkAt first, so unloaded positions read as null or empty and are
     * never inspected.
     */
    private record LevelAccess(Level level) implements NetworkAccess {
        @Override
        public boolean isLoaded(BlockPos pos) {
            return this.level.hasChunkAt(pos);
        }

        @Override
        public WireConnectorView wireConnector(BlockPos pos) {
            // Null unless the position is loaded and holds a wire node acting as a connector.
            if (!isLoaded(pos))
                return null;
            BlockEntity block = this.level.getBlockEntity(pos);
            return block instanceof WireNodeBlockEntity wire && wire.isConnector()
                    ? new WireConnectorView(WireNodeBlock.host(wire.getBlockState(), pos), wire.farEnds())
                    : null;
        }

        @Override
        public List<BlockPos> docked(BlockPos pos) {
            if (!isLoaded(pos))
                return List.of();
            BlockState endpoint = this.level.getBlockState(pos);
            // A table base docks only to its support, and only when that support is an avionics
            // computer.
            if (endpoint.getBlock() instanceof ModularTableBaseBlock) {
                BlockPos support = ModularTableBaseBlock.support(endpoint, pos);
                return isLoaded(support) && this.level.getBlockState(support).is(ModBlocks.AVIONICS_COMPUTER.get()) ? List.of(support) : List.of();
            }
            if (!endpoint.is(ModBlocks.AVIONICS_COMPUTER.get()))
                return List.of();
            ArrayList<BlockPos> docked = new ArrayList<>();
            // For a computer, each of the six neighbours is checked for a table base whose support
            // is this position.
            for (Direction direction : Direction.values()) {
                BlockPos candidate = pos.relative(direction);
                if (!isLoaded(candidate))
                    continue;
                BlockState state = this.level.getBlockState(candidate);
                // Table bases whose support is this computer.
                if (state.getBlock() instanceof ModularTableBaseBlock
                        && ModularTableBaseBlock.support(state, candidate).equals(pos))
                    docked.add(candidate);
            }
            return docked;
        }

        @Override
        public String endpointType(BlockPos pos) {
            // Null for unloaded positions.
            return isLoaded(pos) ? AvionicsEndpoints.typeOf(this.level.getBlockEntity(pos)) : null;
        }
    }
}
