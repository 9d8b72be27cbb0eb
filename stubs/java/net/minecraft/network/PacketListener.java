// Stand-in for Minecraft's PacketListener (host class, not the real game): the side that handles received packets.
package net.minecraft.network;

/**
 * Empty, while the game's interface declares methods.
 */
public interface PacketListener {
}
