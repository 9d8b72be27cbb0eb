// Stand-in for Ponder's PonderInstruction (host class, not the real library): one step of a scene; blocking steps hold back the following ones until complete.
package net.createmod.ponder.foundation.instruction;

import java.util.function.Consumer;

import net.createmod.ponder.foundation.PonderScene;

public abstract class PonderInstruction {
    public boolean isBlocking() {
        return false;
    }

    /** Called when the scene schedules this instruction (before its first tick). */
    public void reset(PonderScene scene) {
    }

    public abstract boolean isComplete();

    public abstract void tick(PonderScene scene);

    /** A step that runs once, on its first tick, and is then complete. */
    public static PonderInstruction simple(String description, Consumer<PonderScene> callback) {
        return new PonderInstruction() {
            private boolean done;

            @Override
            public void reset(PonderScene scene) {
                done = false;
            }

            @Override
            public boolean isComplete() {
                return done;
            }

            @Override
            public void tick(PonderScene scene) {
                callback.accept(scene);
                done = true;
            }

            @Override
            public String toString() {
                return description;
            }
        };
    }
}
