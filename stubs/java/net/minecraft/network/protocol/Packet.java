// Stand-in for Minecraft's Packet (host class, not the real game): a message sent to the other side and handled by its listener.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
    /** Runs the packet on the receiving listener; the stand-in packets carry data only, so by default nothing. */
    default void handle(T listener) {
    }
}
