/*
 * Routes NeoForge world events to the avionics network cache and to wire maintenance. Block
 * placement, breaking, neighbor updates and chunk loads or unloads only mark a level's network
 * dirty; the marks are flushed once per server tick, after wire maintenance has run for every
 * level. Unloading a chunk also notifies the radar altimeters and terrain scanners inside it, and
 * unloading a level clears that level's network and wire state.
 */
package com.cyvavio.aeronauticsflybyinstruments.avionics;

import com.cyvavio.aeronauticsflybyinstruments.sensor.RadarAltimeterBlockEntity;
import com.cyvavio.aeronauticsflybyinstruments.sensor.TerrainScannerBlockEntity;
import com.cyvavio.aeronauticsflybyinstruments.wire.WireMaintenance;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Event bridge for the avionics network cache, wire maintenance and sensor unloading. */
@EventBusSubscriber(modid = "aeronautics_fly_by_instruments")
public final class AvionicsNetworkEvents {
    private AvionicsNetworkEvents() {}

    @SubscribeEvent
    public static void onNeighborNotify(BlockEvent.NeighborNotifyEvent event) {
        // Event levels are LevelAccessor values; only those that are a real Level can be marked.
        if (event.getLevel() instanceof Level level) AvionicsNetworkManager.markDirty(level);
    }

    @SubscribeEvent
    public static void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        if (event.getLevel() instanceof Level level) AvionicsNetworkManager.markDirty(level);
    }

    @SubscribeEvent
    public static void onBlockBroken(BlockEvent.BreakEvent event) {
        // The breaking player's level is used, so no type check is needed here.
        AvionicsNetworkManager.markDirty(event.getPlayer().level());
    }

    @SubscribeEvent
    public static void onChunkLoaded(ChunkEvent.Load event) {
        if (event.getLevel() instanceof Level level) AvionicsNetworkManager.markDirty(level);
    }

    @SubscribeEvent
    public static void onChunkUnloaded(ChunkEvent.Unload event) {
        if (event.getLevel() instanceof Level level) AvionicsNetworkManager.markDirty(level);
        // Only a LevelChunk exposes block entities to notify; other chunk kinds only mark the
        // level dirty.
        if (!(event.getChunk() instanceof LevelChunk chunk)) return;
        // Notify the sensors in the unloaded chunk.
        for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
            // Each block entity gets at most one notification, as radar altimeter or as terrain
            // scanner.
            if (blockEntity instanceof RadarAltimeterBlockEntity sensor) sensor.onChunkUnloaded();
            else if (blockEntity instanceof TerrainScannerBlockEntity scanner) scanner.onChunkUnloaded();
        }
    }

    @SubscribeEvent
    public static void onLevelUnloaded(LevelEvent.Unload event) {
        if (event.getLevel() instanceof Level level) {
            // Both per-level caches are cleared together when the level goes away.
            AvionicsNetworkManager.clearLevel(level);
            WireMaintenance.clearLevel(level);
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Wire maintenance runs for every level before the flush, so any dirty marks set during
        // maintenance are handled in the same tick.
        for (ServerLevel level : event.getServer().getAllLevels()) {
            WireMaintenance.tick(level);
        }
        // A single flush per tick after the server's work handles all levels marked during that
        // tick together.
        AvionicsNetworkManager.flushDirty();
    }
}
