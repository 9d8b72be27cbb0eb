// Stand-in for Minecraft's ServerLevel (host class, not the real game): the server's level; ticks, players, sounds and the client mirror.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    @Nullable
    private Level clientMirror;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    /** The players of the server that are in this level. */
    @Override
    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers().stream().filter(p -> p.level() == this).toList();
    }

    // ---------------------------------------------------------------- client mirror

    /**
     * Mirrors this level into a client level: every block change is copied there (no onPlace/onRemove on the
     * client; its block entities are created and removed to match) and sendBlockUpdated hands the server block
     * entity's update tag to the client block entity (handleUpdateTag). Blocks already present are copied now.
     */
    public void setClientMirror(@Nullable Level clientLevel) {
        this.clientMirror = clientLevel;
        if (clientLevel == null) return;
        for (BlockPos pos : storedPositions()) {
            mirrorState(pos, getBlockState(pos));
            pushUpdateTag(pos);
        }
    }

    @Override
    protected void afterStateStored(BlockPos pos, BlockState old, BlockState state) {
        if (clientMirror != null) mirrorState(pos, getBlockState(pos));
    }

    private void mirrorState(BlockPos pos, BlockState state) {
        Level client = clientMirror;
        if (client == null || client.getBlockState(pos) == state) return;
        client.setBlock(pos, state, 0x10 | 0x400, 0);
    }

    private void pushUpdateTag(BlockPos pos) {
        Level client = clientMirror;
        BlockEntity serverBe = getBlockEntity(pos);
        if (client == null || serverBe == null) return;
        BlockEntity clientBe = client.getBlockEntity(pos);
        if (clientBe != null && clientBe.getType() == serverBe.getType()) {
            clientBe.handleUpdateTag(serverBe.getUpdateTag(registryAccess()), client.registryAccess());
        }
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        if (clientMirror == null) return;
        mirrorState(pos, getBlockState(pos));
        pushUpdateTag(pos);
    }

    // ---------------------------------------------------------------- ticking and unloading

    /** One level tick: game time +1, due scheduled block ticks, then every block entity ticker. */
    public void tick() {
        // The game's tick also runs weather, entities, chunks and much else; only these steps run
        // here.
        setGameTime(getGameTime() + 1);
        // Day time advances every tick in this stub, while in the game it stops when the
        // daylight-cycle game rule is off.
        setDayTime(getDayTime() + 1);
        runScheduledTicks(this);
        tickBlockEntities();
    }

    /** Unloads every chunk that holds blocks (ChunkEvent.Unload, then onChunkUnloaded/setRemoved of its block entities). */
    public void unloadAll() {
        for (ChunkPos chunk : knownChunks()) unloadChunk(chunk);
    }

    // ---------------------------------------------------------------- sounds

    /** Records the sound and sends it to the players within hearing range except the given one (ClientboundSoundPacket). */
    @Override
    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
        super.playSound(except, x, y, z, sound, source, volume, pitch);
        // The range is 16 times the volume, never less than 16, which matches variable-range
        // sounds in the game, but the event's own range is not consulted here.
        double range = 16.0 * Math.max(volume, 1.0F);
        long seed = random.nextLong();
        for (ServerPlayer player : players()) {
            if (player == except) continue;
            if (player.distanceToSqr(x, y, z) >= range * range) continue;
            player.connection.send(new ClientboundSoundPacket(Holder.direct(sound), source, x, y, z, volume, pitch, seed));
        }
    }
}
