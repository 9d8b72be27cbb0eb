// Stand-in for Minecraft's TooltipFlag (host interface, not the real game): whether advanced tooltips are shown.
package net.minecraft.world.item;

/**
 * Has no NORMAL or ADVANCED constants or getters, unlike the game.
 */
public interface TooltipFlag {
    record Default(boolean advanced, boolean creative) implements TooltipFlag {
    }
}
