// Stand-in for Ponder's TickingInstruction (host class, not the real library): a step lasting a number of ticks, counted down in remainingTicks.
package net.createmod.ponder.foundation.instruction;

import net.createmod.ponder.foundation.PonderScene;

public class TickingInstruction extends PonderInstruction {
    private final boolean blocking;
    protected int ticks;
    protected int remainingTicks;

    public TickingInstruction(boolean blocking, int ticks) {
        this.blocking = blocking;
        this.ticks = ticks;
        this.remainingTicks = ticks;
    }

    @Override
    public void reset(PonderScene scene) {
        remainingTicks = ticks;
    }

    /** Called on the first tick, before it is counted. */
    protected void firstTick(PonderScene scene) {
    }

    @Override
    public void tick(PonderScene scene) {
        if (remainingTicks == ticks) firstTick(scene);
        if (remainingTicks > 0) remainingTicks--;
    }

    @Override
    public boolean isComplete() {
        return remainingTicks <= 0;
    }

    @Override
    public boolean isBlocking() {
        return blocking;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + (blocking ? "blocking," : "") + ticks + "]";
    }
}
