// Stand-in for Minecraft's PathComputationType (host enum, not the real game): kind of mob path being computed.
package net.minecraft.world.level.pathfinder;

public enum PathComputationType {
    LAND,
    WATER,
    AIR
}
