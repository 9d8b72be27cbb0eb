// Stand-in for Minecraft's Level (host class, not the real game): block states and block entities by position, updates, redstone, time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Not abstract here (the game's is): a plain level usable on either side. The server side is ServerLevel;
 * the client's ClientLevel extends this with isClientSide = true.
 */
public class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

    /** A dropped item stack and where it was dropped. */
    public record Drop(Vec3 position, ItemStack stack) {
    }

    /** A sound played through playSound (recorded for tests; the server also sends it to nearby players). */
    public record PlayedSound(@Nullable Player except, Vec3 position, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    private record ScheduledTick(BlockPos pos, @Nullable Block block, @Nullable Fluid fluid, long dueTime, long order) {
    }

    public final boolean isClientSide;
    public final RandomSource random;
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Set<Long> unloadedChunks = new HashSet<>();
    private final Set<Long> seenChunks = new HashSet<>();
    private final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    private final List<Drop> drops = new ArrayList<>();
    private final List<PlayedSound> sounds = new ArrayList<>();
    private final Set<BlockPos> changedBlockEntities = new HashSet<>();
    private long gameTime;
    private long dayTime;
    private long subTickCount;

    public Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this(dimension, isClientSide, DimensionType.OVERWORLD);
    }

    public Level(ResourceKey<Level> dimension, boolean isClientSide, DimensionType dimensionType) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.dimensionType = dimensionType;
        // Seeded from the dimension id, so every run repeats the same rolls; the game's level
        // random is created unseeded.
        this.random = RandomSource.create(dimension.location().hashCode());
    }

    // ---------------------------------------------------------------- identity and time

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public DimensionType dimensionType() {
        return dimensionType;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    @Override
    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    @Override
    public long nextSubTickCount() {
        return subTickCount++;
    }

    @Nullable
    public MinecraftServer getServer() {
        return null;
    }

    /** Players in this level (none for a plain level; ServerLevel and ClientLevel list theirs). */
    public List<? extends Player> players() {
        return List.of();
    }

    /** The registries the level's data is read and written with (the static built-in ones here). */
    public net.minecraft.core.RegistryAccess registryAccess() {
        return net.minecraft.core.RegistryAccess.EMPTY;
    }

    // ---------------------------------------------------------------- chunks

    @Override
    public boolean hasChunk(int chunkX, int chunkZ) {
        return !unloadedChunks.contains(ChunkPos.asLong(chunkX, chunkZ));
    }

    public LevelChunk getChunk(int chunkX, int chunkZ) {
        // Builds a new LevelChunk view on every call; the game hands back the loaded chunk object
        // itself.
        return new LevelChunk(this, new ChunkPos(chunkX, chunkZ));
    }

    /** Chunks that hold blocks or that were loaded explicitly. */
    public List<ChunkPos> knownChunks() {
        return seenChunks.stream().map(ChunkPos::new).toList();
    }

    /** Loads a chunk (all chunks start loaded); posts ChunkEvent.Load and runs onLoad of its block entities. */
    public void loadChunk(ChunkPos pos) {
        if (!unloadedChunks.remove(pos.toLong())) return;
        LevelChunk chunk = getChunk(pos.x, pos.z);
        for (BlockEntity be : chunk.getBlockEntities().values()) {
            be.clearRemoved();
            be.onLoad();
        }
        NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, this, false));
    }

    /**
     * Unloads a chunk: posts ChunkEvent.Unload (its block entities are still there), then runs
     * onChunkUnloaded on them. Blocks stay stored so the chunk can be loaded again.
     */
    public void unloadChunk(ChunkPos pos) {
        if (unloadedChunks.contains(pos.toLong())) return;
        LevelChunk chunk = getChunk(pos.x, pos.z);
        NeoForge.EVENT_BUS.post(new ChunkEvent.Unload(chunk, this));
        for (BlockEntity be : chunk.getBlockEntities().values()) {
            be.onChunkUnloaded();
            be.setRemoved();
        }
        unloadedChunks.add(pos.toLong());
    }

    private void noteChunk(BlockPos pos) {
        long key = ChunkPos.asLong(pos);
        if (seenChunks.add(key) && !isClientSide) {
            NeoForge.EVENT_BUS.post(new ChunkEvent.Load(getChunk(pos.getX() >> 4, pos.getZ() >> 4), this, true));
        }
    }

    // ---------------------------------------------------------------- block states

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Outside the build height this answers plain air; the game's Level answers void air
        // there.
        if (isOutsideBuildHeight(pos)) return Blocks.AIR.defaultBlockState();
        BlockState state = states.get(pos);
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    /**
     * Sets a block as the game does: stores the state, runs the old state's onRemove (server) and the new
     * state's onPlace (server), creates/keeps/removes the block entity, tells clients (UPDATE_CLIENTS),
     * notifies neighbours (UPDATE_NEIGHBORS: NeighborNotifyEvent + neighborChanged) and updates neighbour
     * shapes (unless UPDATE_KNOWN_SHAPE).
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        noteChunk(pos);
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        boolean moving = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        storeState(pos, state);

        if (!isClientSide) {
            old.onRemove(this, pos, state, moving);
        } else if (!old.is(state.getBlock()) && old.hasBlockEntity()) {
            removeBlockEntity(pos);
        }
        // This compares whole states. The game stops here only when onRemove left a different
        // block, so a change of properties alone still goes on to onPlace.
        if (getBlockState(pos) != state) {
            // onRemove replaced the block itself.
            return false;
        }
        if (!isClientSide && (flags & Block.UPDATE_SKIP_ON_PLACE) == 0) {
            state.onPlace(this, pos, old, moving);
        }
        if (getBlockState(pos) == state) {
            syncBlockEntity(pos, state);
        }
        afterStateStored(pos, old, state);

        if ((flags & Block.UPDATE_CLIENTS) != 0 && !isClientSide) {
            sendBlockUpdated(pos, old, state, flags);
        }
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) {
            // The game also calls updateNeighbourForOutputSignal here on the server when the new
            // state has an analog output signal, which updates comparators; this stub does not.
            blockUpdated(pos, old.getBlock());
        }
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
            // Only the direct neighbour shapes are updated here; the game also runs
            // updateIndirectNeighbourShapes of the old and new states, which redstone wire relies
            // on.
            updateNeighbourShapes(pos, state, flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS), recursionLeft - 1);
        }
        return true;
    }

    /** Hook for ServerLevel (client mirror). */
    protected void afterStateStored(BlockPos pos, BlockState old, BlockState state) {
    }

    protected void storeState(BlockPos pos, BlockState state) {
        if (state.isAir() && state.is(Blocks.AIR)) {
            states.remove(pos);
        } else {
            states.put(pos, state);
        }
    }

    /** Creates the block entity for an EntityBlock state, updates its state, or replaces it if its type no longer fits. */
    protected void syncBlockEntity(BlockPos pos, BlockState state) {
        if (!state.hasBlockEntity()) {
            if (blockEntities.containsKey(pos)) removeBlockEntity(pos);
            return;
        }
        BlockEntity existing = blockEntities.get(pos);
        if (existing != null && existing.getType().isValid(state)) {
            existing.setBlockState(state);
            return;
        }
        if (existing != null) removeBlockEntity(pos);
        BlockEntity created = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
        if (created != null) setBlockEntity(created);
    }

    /** Updates the shapes of the six neighbours after a change at pos (updateShape; air results break them). */
    protected void updateNeighbourShapes(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        // This walks west, east, down, up, north, south; the game updates neighbour shapes in
        // BlockBehaviour.UPDATE_SHAPE_ORDER (west, east, north, south, down, up), so chained shape
        // updates can land in another order here.
        for (Direction direction : UPDATE_ORDER) {
            BlockPos neighborPos = pos.relative(direction);
            BlockState neighbor = getBlockState(neighborPos);
            if (neighbor.isAir() && neighbor.is(Blocks.AIR)) continue;
            BlockState updated = neighbor.updateShape(direction.getOpposite(), state, this, neighborPos, pos);
            updateOrDestroy(neighbor, updated, neighborPos, flags, recursionLeft);
        }
    }

    private void updateOrDestroy(BlockState old, BlockState updated, BlockPos pos, int flags, int recursionLeft) {
        if (updated == old) return;
        if (updated.isAir()) {
            if (!isClientSide) destroyBlock(pos, (flags & Block.UPDATE_SUPPRESS_DROPS) == 0, null, recursionLeft);
        } else {
            setBlock(pos, updated, flags & ~Block.UPDATE_SUPPRESS_DROPS, recursionLeft);
        }
    }

    /** Breaks the block: its drops (if asked) are spawned as dropped items, then it turns to air. */
    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity entity, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock && !isClientSide) {
            Block.dropResources(state, this, pos, getBlockEntity(pos));
        }
        // This always leaves air; the game sets the old fluid state's legacy block, so a
        // waterlogged block leaves water behind, and it passes the breaking entity to
        // dropResources.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL, recursionLeft);
    }

    // ---------------------------------------------------------------- block entities

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** All block entities of the level, in creation order (a copy). */
    public List<BlockEntity> blockEntitiesSnapshot() {
        return List.copyOf(blockEntities.values());
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos().immutable();
        BlockState state = getBlockState(pos);
        if (!state.hasBlockEntity()) return;
        BlockEntity previous = blockEntities.put(pos, blockEntity);
        if (previous != null && previous != blockEntity) previous.setRemoved();
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        if (hasChunkAt(pos)) blockEntity.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) removed.setRemoved();
    }

    /** Called by BlockEntity.setChanged: the chunk must be saved. */
    public void blockEntityChanged(BlockPos pos) {
        changedBlockEntities.add(pos.immutable());
    }

    /** Runs every loaded block entity's ticker (from its block's getTicker for this level). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tickBlockEntities() {
        for (BlockEntity be : blockEntitiesSnapshot()) {
            if (be.isRemoved() || blockEntities.get(be.getBlockPos()) != be || !hasChunkAt(be.getBlockPos())) continue;
            BlockState state = getBlockState(be.getBlockPos());
            if (!(state.getBlock() instanceof EntityBlock entityBlock) || !be.getType().isValid(state)) continue;
            BlockEntityTicker ticker = entityBlock.getTicker(this, state, be.getType());
            if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
        }
    }

    // ---------------------------------------------------------------- scheduled ticks

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        scheduledTicks.add(new ScheduledTick(pos.immutable(), block, null, gameTime + delay, nextSubTickCount()));
    }

    @Override
    public void scheduleTick(BlockPos pos, Fluid fluid, int delay) {
        scheduledTicks.add(new ScheduledTick(pos.immutable(), null, fluid, gameTime + delay, nextSubTickCount()));
    }

    /** Runs the block ticks that are due (the block must still be there); fluid ticks are dropped (no fluid flow here). */
    protected void runScheduledTicks(ServerLevel level) {
        List<ScheduledTick> due = new ArrayList<>();
        scheduledTicks.removeIf(t -> {
            if (t.dueTime <= gameTime) {
                due.add(t);
                return true;
            }
            return false;
        });
        due.sort((a, b) -> a.dueTime != b.dueTime ? Long.compare(a.dueTime, b.dueTime) : Long.compare(a.order, b.order));
        for (ScheduledTick tick : due) {
            if (tick.block == null) continue;
            BlockState state = getBlockState(tick.pos);
            if (state.is(tick.block)) state.tick(level, tick.pos, random);
        }
    }

    // ---------------------------------------------------------------- updates and clients

    /** Tells clients the block changed: the server level hands it to its client mirror (ServerLevel). */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** NeoForge: a block changed, so its neighbours are told (updateNeighborsAt). */
    public void blockUpdated(BlockPos pos, Block block) {
        updateNeighborsAt(pos, block);
    }

    private static final Direction[] UPDATE_ORDER = {
            Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};

    /**
     * Posts NeighborNotifyEvent (NeoForge; canceling skips the notification) and runs neighborChanged on the six
     * neighbours, in the game's order.
     */
    public void updateNeighborsAt(BlockPos pos, Block block) {
        EnumSet<Direction> sides = EnumSet.allOf(Direction.class);
        BlockEvent.NeighborNotifyEvent event = new BlockEvent.NeighborNotifyEvent(this, pos, getBlockState(pos), sides, false);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return;
        // Neighbours are told at once, recursing straight into their handlers; the game's server
        // sends this through a collecting neighbour updater that queues nested updates and caps
        // how many chain.
        for (Direction direction : UPDATE_ORDER) {
            if (sides.contains(direction)) neighborChanged(pos.relative(direction), block, pos);
        }
    }

    public void neighborChanged(BlockPos pos, Block neighborBlock, BlockPos neighborPos) {
        if (isClientSide) return;
        getBlockState(pos).handleNeighborChanged(this, pos, neighborBlock, neighborPos, false);
    }

    // ---------------------------------------------------------------- redstone

    /** Weak power the block at pos emits toward direction's opposite (a conductor also passes on the direct power it receives). */
    public int getSignal(BlockPos pos, Direction direction) {
        BlockState state = getBlockState(pos);
        int signal = state.getSignal(this, pos, direction);
        return state.isRedstoneConductor(this, pos) ? Math.max(signal, getDirectSignalTo(pos)) : signal;
    }

    public int getDirectSignal(BlockPos pos, Direction direction) {
        return getBlockState(pos).getDirectSignal(this, pos, direction);
    }

    /** The strongest direct power reaching pos from its six neighbours. */
    public int getDirectSignalTo(BlockPos pos) {
        int best = 0;
        for (Direction direction : Direction.values()) {
            best = Math.max(best, getDirectSignal(pos.relative(direction), direction));
            if (best >= 15) return 15;
        }
        return best;
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction direction : Direction.values()) {
            if (getSignal(pos.relative(direction), direction) > 0) return true;
        }
        return false;
    }

    public int getBestNeighborSignal(BlockPos pos) {
        int best = 0;
        for (Direction direction : Direction.values()) {
            best = Math.max(best, getSignal(pos.relative(direction), direction));
            if (best >= 15) return 15;
        }
        return best;
    }

    // ---------------------------------------------------------------- drops and sounds

    /** Dropped items (Containers.dropItemStack / Block.popResource), in order. */
    public List<ItemStack> droppedItems() {
        return drops.stream().map(Drop::stack).toList();
    }

    public void clearDrops() {
        drops.clear();
    }

    public void addDrop(Vec3 position, ItemStack stack) {
        if (!stack.isEmpty()) drops.add(new Drop(position, stack));
    }

    public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
        sounds.add(new PlayedSound(except, new Vec3(x, y, z), sound, source, volume, pitch));
    }

    // ---------------------------------------------------------------- misc

    public Collection<BlockPos> storedPositions() {
        return List.copyOf(states.keySet());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension.location() + "]";
    }
}
