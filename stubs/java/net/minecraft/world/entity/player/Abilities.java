// Stand-in for Minecraft's Abilities (host class, not the real game): what a player may do (creative build, flight).
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean instabuild;
    public boolean mayBuild = true;
}
