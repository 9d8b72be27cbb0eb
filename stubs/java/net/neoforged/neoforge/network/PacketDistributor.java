// Stand-in for NeoForge's PacketDistributor (host class, not the real loader): sends payloads between the stand-in
// client and server. Each payload is encoded with its registered StreamCodec into a Netty buffer, decoded again, and
// the decoded copy is handed to the handler registered for the other side. Every sent payload is logged for tests.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import org.jetbrains.annotations.Nullable;

public final class PacketDistributor {
    /** Chunk radius within which a player counts as tracking a chunk (the default server view distance). */
    private static final int VIEW_DISTANCE = 10;

    /** One sent payload: its direction, the receiving player's id for clientbound ones, and the payload as sent. */
    public record Sent(boolean toServer, @Nullable UUID target, CustomPacketPayload payload) {
    }

    /**
     * NeoForge's PacketDistributor keeps no such log, and it has no sentLog or clearLog.
     */
    private static final List<Sent> LOG = new ArrayList<>();

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        sendOneToServer(payload);
        for (CustomPacketPayload more : payloads) {
            sendOneToServer(more);
        }
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        sendOneToPlayer(player, payload);
        for (CustomPacketPayload more : payloads) {
            sendOneToPlayer(player, more);
        }
    }

    /** Sends to every player in the level whose position is within view distance of the chunk. */
    public static void sendToPlayersTrackingChunk(ServerLevel level, ChunkPos chunkPos, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // Receivers are chosen by a square of chunk distance around each player's position,
        // whereas NeoForge sends to the players that the server's chunk map reports as tracking
        // the chunk.
        for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
            if (player.level() != level) {
                continue;
            }
            int chunkX = (int) Math.floor(player.getX()) >> 4;
            int chunkZ = (int) Math.floor(player.getZ()) >> 4;
            if (Math.abs(chunkX - chunkPos.x) <= VIEW_DISTANCE && Math.abs(chunkZ - chunkPos.z) <= VIEW_DISTANCE) {
                sendToPlayer(player, payload, payloads);
            }
        }
    }

    /** Every payload sent so far, both directions, in order. */
    public static List<CustomPacketPayload> sentLog() {
        synchronized (LOG) {
            return LOG.stream().map(Sent::payload).toList();
        }
    }

    public static void clearLog() {
        synchronized (LOG) {
            LOG.clear();
        }
    }

    private static void log(Sent sent) {
        synchronized (LOG) {
            LOG.add(sent);
        }
    }

    private static void sendOneToServer(CustomPacketPayload payload) {
        NetworkRegistry.Entry<?> entry = entryFor(payload);
        if (entry.serverHandler() == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " may not be sent to the server");
        }
        log(new Sent(true, null, payload));
        CustomPacketPayload copy = roundTrip(entry, payload);
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        Player sender = localPlayer();
        // With no running server or no local player, the payload is dropped silently after it is
        // logged, whereas NeoForge sends it over the client's connection.
        if (server == null || sender == null) {
            return;
        }
        ServerPlayer serverPlayer = server.getPlayerList().getPlayer(sender.getUUID());
        if (serverPlayer == null) {
            return;
        }
        // The handler runs at once on the calling thread, with no network hop between client and
        // server, unlike NeoForge.
        handle(entry.serverHandler(), copy, new Context(serverPlayer, true));
    }

    private static void sendOneToPlayer(ServerPlayer target, CustomPacketPayload payload) {
        NetworkRegistry.Entry<?> entry = entryFor(payload);
        if (entry.clientHandler() == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " may not be sent to the client");
        }
        log(new Sent(false, target.getUUID(), payload));
        CustomPacketPayload copy = roundTrip(entry, payload);
        Player local = localPlayer();
        // Only the one stand-in client receives, and only what is addressed to its player.
        if (local == null || !local.getUUID().equals(target.getUUID())) {
            return;
        }
        handle(entry.clientHandler(), copy, new Context(local, false));
    }

    private static @Nullable Player localPlayer() {
        if (FMLEnvironment.dist != Dist.CLIENT) {
            return null;
        }
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft == null ? null : minecraft.player;
        return player;
    }

    private static NetworkRegistry.Entry<?> entryFor(CustomPacketPayload payload) {
        NetworkRegistry.Entry<?> entry = NetworkRegistry.get(payload.type().id());
        if (entry == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered");
        }
        return entry;
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void handle(IPayloadHandler<T> handler, CustomPacketPayload payload, IPayloadContext context) {
        handler.handle((T) payload, context);
    }

    /** Encodes the payload with the registered codec and decodes it again, as the wire would. */
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> T roundTrip(NetworkRegistry.Entry<T> entry, CustomPacketPayload payload) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess());
        try {
            entry.codec().encode(buffer, (T) payload);
            T decoded = entry.codec().decode(buffer);
            if (buffer.readableBytes() > 0) {
                throw new DecoderException("Payload " + entry.type().id() + " was larger than expected, found "
                        + buffer.readableBytes() + " bytes extra");
            }
            return decoded;
        } finally {
            buffer.release();
        }
    }

    private static RegistryAccess registryAccess() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server != null ? server.registryAccess() : RegistryAccess.EMPTY;
    }

    private record Context(Player player, boolean isServerbound) implements IPayloadContext {
    }
}
