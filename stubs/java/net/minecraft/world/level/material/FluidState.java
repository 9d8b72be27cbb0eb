// Stand-in for Minecraft's FluidState (host class, not the real game): the fluid in a block position (a full source here).
package net.minecraft.world.level.material;

public final class FluidState {
    private final Fluid type;

    FluidState(Fluid type) {
        this.type = type;
    }

    public Fluid getType() {
        return type;
    }

    public boolean is(Fluid fluid) {
        return type == fluid;
    }

    public boolean isEmpty() {
        return type.isEmpty();
    }

    /**
     * Every non-empty state is a full source here, while Minecraft also has flowing states.
     */
    public boolean isSource() {
        return !isEmpty();
    }

    public int getAmount() {
        return isEmpty() ? 0 : 8;
    }

    public float getOwnHeight() {
        return getAmount() / 9.0F;
    }

    @Override
    public String toString() {
        return type + (isSource() ? "[source]" : "");
    }
}
