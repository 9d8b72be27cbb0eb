/*
 * Replaces each buzzer sound the client is about to play with a FollowingBuzzer. onPlaySound
 * resolves the original to learn its volume, and locate finds the modular table behind the heard
 * position. Each tick the follower re-reads that table and moves to the anchor's local position
 * carried through the table's current sub-level pose. It stops if the level changed or the table
 * is gone. Without an anchor it stays at the heard spot.
 */
package com.cyvavio.aeronauticsflybyinstruments.client;

import com.cyvavio.aeronauticsflybyinstruments.panel.ModularTableBlockEntity;
import com.cyvavio.aeronauticsflybyinstruments.sound.ModSounds;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Client half of PanelAudio. The server sends each buzzer sound with its gain already scaled by
 * the listener's distance, at the module's world position at that moment. Here the sound is
 * swapped for one that is not attenuated again and that follows the module: its position is kept
 * in the table's own frame and carried through the current sub-level transform every tick.
 */
public final class BuzzerAudio {
    private BuzzerAudio() {
    }

    public static void onPlaySound(PlaySoundEvent event) {
        SoundInstance sound = event.getSound();
        // Our own follower comes through here too when it starts; it is left alone.
        if (sound == null || sound instanceof FollowingBuzzer
                || !ModSounds.BUZZER.getId().equals(sound.getLocation())) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        // locate and the follower both read block entities from this level, so nothing is replaced
        // without one.
        if (minecraft.level == null) {
            return;
        }
        // The volume is only known once the sound is resolved against its definition.
        sound.resolve(minecraft.getSoundManager());
        Vec3 heard = new Vec3(sound.getX(), sound.getY(), sound.getZ());
        // locate may return null; the follower then plays at the heard position and never moves.
        event.setSound(new FollowingBuzzer(minecraft.level, locate(minecraft, heard), heard,
                sound.getSource(), sound.getVolume(), sound.getPitch()));
    }

    /**
     * Finds the table the buzzer is on. A table in the static world sits right at the heard
     * position. A table on a sub-level is looked for on the listener's own vessel, the usual case
     * of a crew hearing its panel; the heard position is taken back into that vessel's frame. Null
     * when neither holds a table there, and the sound then stays where it was heard.
     */
    @Nullable
    static Anchor locate(Minecraft minecraft, Vec3 heard) {
        Level level = minecraft.level;
        // BlockPos.containing floors each coordinate, so a heard position of (3.5, -0.2, 7.9)
        // looks in block (3, -1, 7).
        BlockPos direct = BlockPos.containing(heard);
        // A table found here that sits on a sub-level falls through to the vessel check instead of
        // being anchored in world coordinates.
        if (level.getBlockEntity(direct) instanceof ModularTableBlockEntity table
                && Sable.HELPER.getContaining(table) == null) {
            return new Anchor(direct, heard);
        }
        if (minecraft.player != null && Sable.HELPER.getContaining(minecraft.player) instanceof SubLevel vessel) {
            // The vessel's logical pose maps its local frame to the world, so undoing it gives the
            // table's coordinates within the vessel.
            Vec3 local = toLocal(vessel.logicalPose(), heard);
            BlockPos pos = BlockPos.containing(local);
            if (level.getBlockEntity(pos) instanceof ModularTableBlockEntity) {
                return new Anchor(pos, local);
            }
        }
        return null;
    }

    /**
     * The inverse of pose.transformPosition for a rigid pose, built from its forward transforms:
     * the images of the unit axes are the rotation's columns, and projecting the offset from the
     * pose origin onto them undoes the rotation. Dividing by their squared length also undoes a
     * uniform scale.
     */
    static Vec3 toLocal(Pose3dc pose, Vec3 world) {
        Vec3 offset = world.subtract(pose.transformPosition(Vec3.ZERO));
        Vec3 axisX = pose.transformNormal(new Vec3(1.0, 0.0, 0.0));
        Vec3 axisY = pose.transformNormal(new Vec3(0.0, 1.0, 0.0));
        Vec3 axisZ = pose.transformNormal(new Vec3(0.0, 0.0, 1.0));
        // With a pose that only translates by (10, 0, 0), each axis image is a unit vector and
        // world (12, 1, 0) gives local (2, 1, 0). If the axis images have length 2, an offset (4,
        // 0, 0) dots to 8 with (2, 0, 0), and 8 / 4 gives 2 again.
        return new Vec3(offset.dot(axisX) / axisX.lengthSqr(),
                offset.dot(axisY) / axisY.lengthSqr(),
                offset.dot(axisZ) / axisZ.lengthSqr());
    }

    /** The table holding the buzzer and the sound's position in that table's frame. */
    record Anchor(BlockPos table, Vec3 local) {
    }

    /**
     * The buzzer sound as played: the server's gain and pitch, no further attenuation, and a
     * position that follows the anchor until its table is gone.
     */
    static final class FollowingBuzzer extends AbstractTickableSoundInstance {
        private final Level level;
        @Nullable
        private final Anchor anchor;

        FollowingBuzzer(Level level, @Nullable Anchor anchor, Vec3 heard, SoundSource source, float volume, float pitch) {
            super(ModSounds.BUZZER.get(), source, RandomSource.create());
            this.level = level;
            this.anchor = anchor;
            this.volume = volume;
            this.pitch = pitch;
            // The gain already carries the distance, so the engine must not lower it again.
            this.attenuation = SoundInstance.Attenuation.NONE;
            // Starting at the heard position makes the sound begin where the server put it, before
            // any tick moves it.
            this.x = heard.x;
            this.y = heard.y;
            this.z = heard.z;
        }

        @Nullable
        Anchor anchor() {
            return anchor;
        }

        @Override
        public void tick() {
            // Without an anchor the position set in the constructor never changes.
            if (anchor == null) {
                return;
            }
            // Leaving the level, or the table being broken, ends the sound.
            if (Minecraft.getInstance().level != level
                    || !(level.getBlockEntity(anchor.table()) instanceof ModularTableBlockEntity table)) {
                stop();
                return;
            }
            // A static-world table keeps its anchor in world coordinates, so local is used as is;
            // on a sub-level the current pose moves it with the vessel every tick.
            Vec3 world = Sable.HELPER.getContaining(table) instanceof SubLevel vessel
                    ? vessel.logicalPose().transformPosition(anchor.local())
                    : anchor.local();
            x = world.x;
            y = world.y;
            z = world.z;
        }
    }
}
