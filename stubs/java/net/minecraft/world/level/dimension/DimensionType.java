// Stand-in for Minecraft's DimensionType (host record, not the real game): the few dimension facts the mod reads.
package net.minecraft.world.level.dimension;

public record DimensionType(boolean hasSkyLight, boolean hasCeiling, int minY, int height) {
    public static final DimensionType OVERWORLD = new DimensionType(true, false, -64, 384);
}
