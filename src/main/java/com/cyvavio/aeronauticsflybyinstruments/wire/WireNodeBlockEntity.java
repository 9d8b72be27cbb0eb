/*
 * Stores the routes held at one node as an unmodifiable list that is replaced, never edited, on
 * each change. Each add or remove goes through changed(), which drops the render cache, marks the
 * entity dirty and, on the server, sends a block update and marks the avionics network dirty. On
 * load, the client registers the node in ClientWireIndex and drops it again on removal or chunk
 * unload, while the server asks WireMaintenance to validate a non-empty route list later. Routes
 * persist through a codec under "Routes", and the same tag is what clients receive.
 */
package com.cyvavio.aeronauticsflybyinstruments.wire;

import com.mojang.serialization.Codec;
import com.cyvavio.aeronauticsflybyinstruments.avionics.AvionicsNetworkManager;
import com.cyvavio.aeronauticsflybyinstruments.block.ModBlocks;
import com.simibubi.create.api.contraption.transformable.TransformableBlockEntity;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.content.contraptions.StructureTransform;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The wires passing through, or starting at, one node.
 *
 * <p>Each {@link WireRoute} is stored on every node it touches, with offsets relative to that
 * node.
 */
public final class WireNodeBlockEntity extends BlockEntity implements TransformableBlockEntity, IHaveGoggleInformation {

    /**
     * Serialises the whole route list as one NBT list.
     */
    private static final Codec<List<WireRoute>> ROUTES = WireRoute.CODEC.listOf();

    /**
     * Reassigned rather than modified, so a list returned by routes() stays the same even if the
     * node changes afterwards.
     */
    private List<WireRoute> routes = List.of();

    /** Cached render data, cleared whenever the routes change. */
    @Nullable
    public Object renderCache;

    public WireNodeBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.WIRE_NODE_ENTITY.get(), pos, state);
    }

    // ---------- routes ----------

    /** Whether this node is a connector rather than a support. */
    public boolean isConnector() {
        // Decided by the current block rather than stored data, so it follows the block state.
        return getBlockState().getBlock() instanceof WireConnectorBlock;
    }

    public List<WireRoute> routes() {
        return routes;
    }

    public boolean hasRoute(UUID id) {
        return routes.stream().anyMatch(route -> route.id().equals(id));
    }

    /** Connectors hold four routes, supports three. */
    public int capacity() {
        // isFull compares with >=, so a list already above capacity also counts as full.
        return isConnector() ? 4 : 3;
    }

    public boolean isFull() {
        return routes.size() >= capacity();
    }

    /** Lanes already taken by routes through this node. */
    public List<Integer> usedLanes() {
        // One entry per route with an anchor at offset zero; two routes on the same lane give
        // duplicate entries.
        List<Integer> used = new ArrayList<>();
        for (WireRoute route : routes) {
            WireAnchor self = route.self();
            if (self != null)
                used.add(self.lane());
        }
        return used;
    }

    /** World positions of the other ends of routes that start or end at this node. */
    public List<BlockPos> farEnds() {
        // Example: a node at (10, 64, 10) whose route ends at offset (3, 0, -2) reports (13, 64,
        // 8). Routes that only pass through this node add nothing.
        List<BlockPos> farEnds = new ArrayList<>();
        for (WireRoute route : routes) {
            BlockPos farEnd = route.farEnd();
            if (farEnd != null)
                farEnds.add(worldPosition.offset(farEnd));
        }
        return farEnds;
    }

    // ---------- mutation ----------

    public void addRoute(WireRoute route) {
        // A duplicate id is ignored. Capacity is not checked here, so callers must check isFull
        // first.
        if (hasRoute(route.id()))
            return;
        List<WireRoute> updated = new ArrayList<>(routes);
        updated.add(route);
        routes = List.copyOf(updated);
        changed();
    }

    /** @return {@code true} if the route was here to remove */
    public boolean removeRoute(UUID id) {
        List<WireRoute> updated = routes.stream().filter(route -> !route.id().equals(id)).toList();
        // An unchanged size means no route had that id; otherwise every route with the id has been
        // filtered out.
        if (updated.size() == routes.size())
            return false;
        routes = updated;
        changed();
        return true;
    }

    /** Drops any route that reaches for a loaded neighbour that no longer holds it. */
    void validateRoutes() {
        // Runs only on the server. The enhanced for keeps the list it started with, so removeRoute
        // replacing the field does not break the iteration.
        if (level == null || level.isClientSide)
            return;
        for (WireRoute route : routes)
            for (WireAnchor anchor : route.anchors()) {
                if (anchor.offset().equals(BlockPos.ZERO))
                    continue;
                BlockPos neighbour = worldPosition.offset(anchor.offset());
                // An unloaded neighbour cannot be checked, so the route is kept.
                if (!level.isLoaded(neighbour))
                    continue;
                if (level.getBlockEntity(neighbour) instanceof WireNodeBlockEntity other && other.hasRoute(route.id()))
                    continue;
                removeRoute(route.id());
                // The route is gone; the remaining anchors of that route need no check.
                break;
            }
    }

    private void changed() {
        renderCache = null;
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
            // Only the server sends the block update and marks the avionics network dirty, so
            // route changes reach clients and the network.
            AvionicsNetworkManager.markDirty(level);
        }
    }

    // ---------- lifecycle ----------

    @Override
    public void onLoad() {
        super.onLoad();
        if (level == null)
            return;
        // Clients index the node for rendering, and servers schedule a check only when there are
        // routes to check.
        if (level.isClientSide)
            ClientWireIndex.add(this);
        else if (!routes.isEmpty())
            WireMaintenance.validateLater(level, worldPosition);
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // Unregistering here and in onChunkUnloaded keeps ClientWireIndex from holding entities
        // that are no longer in the world.
        if (level != null && level.isClientSide)
            ClientWireIndex.remove(this);
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        if (level != null && level.isClientSide)
            ClientWireIndex.remove(this);
    }

    // ---------- persistence ----------

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Throws if the routes cannot be encoded.
        tag.put("Routes", ROUTES.encodeStart(NbtOps.INSTANCE, routes).getOrThrow());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing or unparsable tag yields an empty list rather than an error.
        routes = tag.contains("Routes")
                ? ROUTES.parse(NbtOps.INSTANCE, tag.get("Routes")).result().map(List::copyOf).orElse(List.of())
                : List.of();
        renderCache = null;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The full save is the sync tag, so clients get the routes for rendering and tooltips.
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    // ---------- Create ----------

    @Override
    public void transform(BlockEntity blockEntity, StructureTransform transform) {
        // Offsets are relative, so each one goes through applyWithoutOffset. Unlike changed(),
        // this sends no block update and does not mark the network dirty.
        routes = routes.stream().map(route -> route.transformed(transform::applyWithoutOffset)).toList();
        renderCache = null;
        setChanged();
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        String prefix = "goggles.aeronautics_fly_by_instruments.wire.";
        tooltip.add(Component.literal("    ")
                .append(Component.translatable(prefix + (isConnector() ? "connector" : "support"))));
        tooltip.add(Component.literal("    ")
                .append(Component.translatable(prefix + (isConnector() ? "wires" : "lanes"),
                        routes.size(), capacity())
                        .withStyle(ChatFormatting.GRAY)));

        // Example: routes of 3.0 and 4.5 blocks show "7.5"; Locale.ROOT keeps the decimal point
        // regardless of the player's locale.
        double length = routes.stream().mapToDouble(WireRoute::length).sum();
        if (!routes.isEmpty())
            tooltip.add(Component.literal("    ")
                    .append(Component.translatable(prefix + "length", String.format(Locale.ROOT, "%.1f", length))
                            .withStyle(ChatFormatting.DARK_GRAY)));
        // Returning true shows these lines even when the node has no routes.
        return true;
    }
}
