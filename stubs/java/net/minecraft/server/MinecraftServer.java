// Stand-in for Minecraft's MinecraftServer (host class, not the real game): holds the levels and players and runs server ticks.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** A plain class here: `new MinecraftServer()`, then addLevel(...) and tickServer() as the host drives it. */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private int tickCount;

    public MinecraftServer() {
    }

    /** Adds a level (the first one is the overworld unless OVERWORLD is added) and posts LevelEvent.Load. */
    public ServerLevel addLevel(ServerLevel level) {
        levels.put(level.dimension(), level);
        NeoForge.EVENT_BUS.post(new LevelEvent.Load(level));
        return level;
    }

    /** Unloads a level: its chunks unload (ChunkEvent.Unload, onChunkUnloaded), then LevelEvent.Unload. */
    public void removeLevel(ServerLevel level) {
        if (levels.remove(level.dimension()) == null) return;
        level.unloadAll();
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
    }

    public Iterable<ServerLevel> getAllLevels() {
        return List.copyOf(levels.values());
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public RegistryAccess registryAccess() {
        // Always the built-in registries here; Minecraft's server returns its layered registries,
        // which also hold data-pack contents.
        return RegistryAccess.BUILT_IN;
    }

    /** The stand-in runs everything on the calling thread. */
    public boolean isSameThread() {
        return true;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** One server tick: ServerTickEvent.Pre, every level ticks (time, scheduled ticks, block entities), ServerTickEvent.Post. */
    public void tickServer() {
        // Unlike Minecraft's tickServer(BooleanSupplier), this takes no time budget and never
        // autosaves; it also does not tick functions, connections or the player list.
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (ServerLevel level : new ArrayList<>(levels.values())) {
            level.tick();
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** Stops the server: every level unloads (see removeLevel). */
    public void stopServer() {
        for (ServerLevel level : new ArrayList<>(levels.values())) removeLevel(level);
    }
}
