// Stand-in for Minecraft's Packet (host class, not the real game): a message sent to the other side and handled by its listener.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

/**
 * Empty here, whereas Minecraft's Packet declares type() and handle(listener), which every packet
 * implements.
 */
public interface Packet<T extends PacketListener> {
}
