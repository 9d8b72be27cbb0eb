// Stand-in for Minecraft's ServerGamePacketListenerImpl (host class, not the real game): a player's connection; clientbound packets reach the client.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final List<Packet<?>> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /**
     * Sends a clientbound packet. Every packet is logged (sentPackets()); when the client's player is this player,
     * a sound packet is played by the client's sound manager as the game's client does.
     */
    public void send(Packet<?> packet) {
        // Unlike the game, which writes packets to the network, this stub keeps them in a list and
        // hands only sound packets straight to the client.
        sent.add(packet);
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || minecraft.player == null || !minecraft.player.getUUID().equals(player.getUUID())) return;
        if (packet instanceof ClientboundSoundPacket sound) {
            minecraft.getSoundManager().play(new SimpleSoundInstance(sound.getSound().value(), sound.getSource(),
                    sound.getVolume(), sound.getPitch(), RandomSource.create(sound.getSeed()),
                    sound.getX(), sound.getY(), sound.getZ()));
        }
    }

    public List<Packet<?>> sentPackets() {
        return List.copyOf(sent);
    }

    public void clearSentPackets() {
        sent.clear();
    }
}
