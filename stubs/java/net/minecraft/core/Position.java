// Stand-in for Minecraft's Position (host class, not the real game): a point with double coordinates.
package net.minecraft.core;

public interface Position {
    double x();

    double y();

    double z();
}
