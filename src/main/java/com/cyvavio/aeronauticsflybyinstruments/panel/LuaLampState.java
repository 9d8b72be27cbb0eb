/*
 * Immutable script-set lamp state whose compact constructor fills a null colour or blink, clamps
 * intensity and forces the unlit form. renderIntensity applies the blink pattern at a given game
 * time. save and load round-trip the state through NBT by enum names, defaulting absent or unknown
 * entries.
 */
package com.cyvavio.aeronauticsflybyinstruments.panel;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

/**
 * Script-driven lamp state: lit flag, colour, intensity (0..15) and blink mode.
 * An unlit state always has zero intensity and solid blink.
 */
public record LuaLampState(
        boolean lit,
        LampIndication.Color color,
        int intensity,
        BlinkMode blink) {

    public enum BlinkMode {
        SOLID, SLOW, FAST;

        public String id() { return name().toLowerCase(Locale.ROOT); }

        /**
         * floorMod keeps the phase positive for negative times: SLOW is on for ticks 0..9 of each
         * 20 and FAST for 0..4 of each 10, so at -3 SLOW sees 17 and is off.
         */
        public boolean visibleAt(long gameTime) {
            return switch (this) {
                case SOLID -> true;
                case SLOW -> Math.floorMod(gameTime, 20L) < 10L;
                case FAST -> Math.floorMod(gameTime, 10L) < 5L;
            };
        }

        /**
         * Case-insensitive match on the lowercase ids; null or unknown text gives empty rather
         * than a default.
         */
        public static Optional<BlinkMode> parse(String value) {
            if (value == null) return Optional.empty();
            return switch (value.toLowerCase(Locale.ROOT)) {
                case "solid" -> Optional.of(SOLID);
                case "slow" -> Optional.of(SLOW);
                case "fast" -> Optional.of(FAST);
                default -> Optional.empty();
            };
        }
    }

    public static final LuaLampState OFF = new LuaLampState(
            false, LampIndication.Color.AMBER, 0, BlinkMode.SOLID);

    public LuaLampState {
        color = color == null ? LampIndication.Color.AMBER : color;
        blink = blink == null ? BlinkMode.SOLID : blink;
        // Clamping runs before the lit check, so lit with intensity -3 clamps to 0 and the state
        // becomes unlit.
        intensity = Math.clamp(intensity, 0, 15);
        lit = lit && intensity > 0;
        if (!lit) {
            intensity = 0;
            blink = BlinkMode.SOLID;
        }
    }

    public int renderIntensity(long gameTime) {
        return lit && intensity > 0 && blink.visibleAt(gameTime) ? intensity : 0;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("Lit", lit);
        tag.putString("Color", color.name());
        tag.putInt("Intensity", intensity);
        // Blink is saved by enum name, not by id(), matching the valueOf in load.
        tag.putString("Blink", blink.name());
        return tag;
    }

    public static LuaLampState load(CompoundTag tag) {
        boolean lit = tag.getBoolean("Lit");
        LampIndication.Color color = LampIndication.Color.AMBER;
        if (tag.contains("Color", Tag.TAG_STRING)) {
            try {
                color = LampIndication.Color.valueOf(tag.getString("Color"));
            } catch (IllegalArgumentException ignored) {
                color = LampIndication.Color.AMBER;
            }
        }
        int intensity = tag.contains("Intensity", Tag.TAG_INT)
                ? tag.getInt("Intensity") : lit ? 15 : 0;
        BlinkMode blink = BlinkMode.SOLID;
        if (tag.contains("Blink", Tag.TAG_STRING)) {
            try {
                blink = BlinkMode.valueOf(tag.getString("Blink"));
            } catch (IllegalArgumentException ignored) {
                blink = BlinkMode.SOLID;
            }
        }
        return new LuaLampState(lit, color, intensity, blink);
    }
}
