// Stand-in for NeoForge's IPayloadContext (host interface, not the real loader): the receiving side's view of a payload.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.entity.player.Player;

/**
 * NeoForge's interface has many more methods, such as reply and disconnect.
 */
public interface IPayloadContext {
    /** On the server: the sending ServerPlayer. On the client: the local player. */
    Player player();

    /** The stand-in host runs everything on one thread, so the work runs at once. */
    default CompletableFuture<Void> enqueueWork(Runnable work) {
        try {
            work.run();
            return CompletableFuture.completedFuture(null);
        } catch (RuntimeException e) {
            return CompletableFuture.failedFuture(e);
        }
    }
}
