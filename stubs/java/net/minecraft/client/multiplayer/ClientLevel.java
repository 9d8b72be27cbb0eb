// Stand-in for Minecraft's ClientLevel (host class, not the real game): the client's copy of a level (isClientSide true), with the day-light darkening the client computes.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    /** Fraction of the day (0 at noon, 0.5 at midnight), as the game's sun angle goes. */
    public float getTimeOfDay(float partialTick) {
        // Always uses the level's day time; the game uses a dimension's fixed time instead where
        // the dimension has one.
        double day = (getDayTime() % 24000L) / 24000.0 - 0.25;
        day -= Math.floor(day);
        double eased = 0.5 - Math.cos(day * Math.PI) / 2.0;
        return (float) ((day * 2.0 + eased) / 3.0);
    }

    /** Sky brightness factor: 1.0 at full day, 0.2 at night (no weather in the stand-in). */
    public float getSkyDarken(float partialTick) {
        float angle = getTimeOfDay(partialTick);
        float dark = 1.0F - ((float) Math.cos(angle * Math.PI * 2.0) * 2.0F + 0.2F);
        dark = Math.clamp(dark, 0.0F, 1.0F);
        dark = 1.0F - dark;
        return dark * 0.8F + 0.2F;
    }
}
