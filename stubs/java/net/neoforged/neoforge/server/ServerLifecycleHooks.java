// Stand-in for NeoForge's ServerLifecycleHooks (host class, not the real loader): the running server, set by the host.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;
import org.jetbrains.annotations.Nullable;

public final class ServerLifecycleHooks {
    private static @Nullable MinecraftServer currentServer;

    public static @Nullable MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /** Host hook: the server that is running now (null when it stops). */
    public static void setCurrentServer(@Nullable MinecraftServer server) {
        // NeoForge has no public setter, and its own lifecycle hooks set this field.
        currentServer = server;
    }
}
