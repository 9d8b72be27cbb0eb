// Stand-in for Minecraft's FluidState (host class, not the real game): the fluid in a block position.
package net.minecraft.world.level.material;

public final class FluidState {
    private final Fluid type;
    private final int amount;
    private final boolean source;

    FluidState(Fluid type, int amount, boolean source) {
        this.type = type;
        this.amount = amount;
        this.source = source;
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

    public boolean isSource() {
        return source && !isEmpty();
    }

    public int getAmount() {
        return isEmpty() ? 0 : amount;
    }

    public float getOwnHeight() {
        return getAmount() / 9.0F;
    }

    @Override
    public String toString() {
        return type + (isSource() ? "[source]" : "[" + amount + "]");
    }
}
