/*
 * Plays a panel module's alert buzzer by sending one sound packet to each player within earshot.
 * play finds the module's current world position through PanelSpatial, takes an audible radius
 * from the volume, and picks a pitch from the severity. Each player closer than that radius then
 * gets a packet with a gain that PanelAlertLogic works out from the volume and that player's
 * distance.
 */
package com.cyvavio.aeronauticsflybyinstruments.sound;

import com.cyvavio.aeronauticsflybyinstruments.panel.ModularTableBlockEntity;
import com.cyvavio.aeronauticsflybyinstruments.panel.PanelAlertLogic;
import com.cyvavio.aeronauticsflybyinstruments.panel.PanelGrid;
import com.cyvavio.aeronauticsflybyinstruments.panel.PanelSpatial;

import net.minecraft.core.Holder;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/** Local buzzer playback following the module through the current sub-level transform. */
public final class PanelAudio {
    private PanelAudio() {}

    public static void play(
            ServerLevel level,
            ModularTableBlockEntity table,
            PanelGrid.Module module,
            int severity,
            int volumePercent
    ) {
        // A volume outside 1..100 or a severity outside 1..3 plays nothing, so a volume of 0 mutes
        // the buzzer.
        if (volumePercent < 1 || volumePercent > 100 || severity < 1 || severity > 3) return;

        Vec3 position = PanelSpatial.moduleWorldPosition(table, module);
        double radius = PanelAlertLogic.audibleRadius(volumePercent);
        // Higher severity raises the pitch; the guard above means default is reached only by
        // severity 3.
        float pitch = switch (severity) {
            case 1 -> 0.75F;
            case 2 -> 1.0F;
            default -> 1.25F;
        };
        for (ServerPlayer player : level.players()) {
            double distance = PanelSpatial.entityWorldPosition(player).distanceTo(position);
            // Players exactly at the radius are skipped as well.
            if (distance >= radius) continue;
            float gain = PanelAlertLogic.audibleGain(volumePercent, distance);
            // A packet per player, not one level sound, lets each player get their own
            // distance-based gain; a fresh random seed is drawn for each packet.
            player.connection.send(new ClientboundSoundPacket(
                    Holder.direct(ModSounds.BUZZER.get()),
                    SoundSource.BLOCKS,
                    position.x,
                    position.y,
                    position.z,
                    gain,
                    pitch,
                    level.random.nextLong()
            ));
        }
    }
}
