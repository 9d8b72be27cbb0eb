// Stand-in for Minecraft's LocalPlayer (host class, not the real game): the client's own player in its ClientLevel.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, String name, UUID id) {
        super(level, name, id);
    }
}
