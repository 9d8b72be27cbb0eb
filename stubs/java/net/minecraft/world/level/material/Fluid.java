// Stand-in for Minecraft's Fluid (host class, not the real game): a fluid type and its source state.
package net.minecraft.world.level.material;

import net.minecraft.world.level.LevelReader;

public class Fluid {
    private final String name;
    private final int tickDelay;
    private final FluidState source;

    public Fluid(String name, int tickDelay) {
        this.name = name;
        this.tickDelay = tickDelay;
        this.source = new FluidState(this);
    }

    public FluidState defaultFluidState() {
        return source;
    }

    /**
     * Ignores falling, unlike Minecraft, whose source state carries the falling flag.
     */
    public FluidState getSource(boolean falling) {
        return source;
    }

    public int getTickDelay(LevelReader level) {
        return tickDelay;
    }

    public boolean isEmpty() {
        return this == Fluids.EMPTY;
    }

    @Override
    public String toString() {
        return "Fluid{" + name + "}";
    }
}
