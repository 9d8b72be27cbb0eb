// Stand-in for NeoForge's payload registry (host class, not the real loader): every payload type registered through
// PayloadRegistrar, with its codec, version and the handler for each direction.
package net.neoforged.neoforge.network.registration;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import org.jetbrains.annotations.Nullable;

public final class NetworkRegistry {
    /** A registered payload type; a handler is null when the payload may not travel that way. */
    public record Entry<T extends CustomPacketPayload>(
            CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            String version,
            @Nullable IPayloadHandler<T> serverHandler,
            @Nullable IPayloadHandler<T> clientHandler) {
    }

    /**
     * The version is only stored here, whereas NeoForge compares payload versions with the other
     * side when a connection is made.
     */
    private static final Map<ResourceLocation, Entry<?>> ENTRIES = new LinkedHashMap<>();

    static synchronized <T extends CustomPacketPayload> void register(Entry<T> entry) {
        ResourceLocation id = entry.type().id();
        if (ENTRIES.containsKey(id)) {
            throw new IllegalStateException("Payload " + id + " is already registered");
        }
        ENTRIES.put(id, entry);
    }

    /** All registered payload types by id, in registration order. */
    public static synchronized Map<ResourceLocation, Entry<?>> registered() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(ENTRIES));
    }

    public static synchronized @Nullable Entry<?> get(ResourceLocation id) {
        return ENTRIES.get(id);
    }
}
