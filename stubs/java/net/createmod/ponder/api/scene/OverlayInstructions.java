// Stand-in for Ponder's overlay instructions (host class, not the real library): captions, input hints, lines and outlines shown for a number of ticks.
package net.createmod.ponder.api.scene;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.InputElementBuilder;
import net.createmod.ponder.api.element.TextElementBuilder;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.instruction.TickingInstruction;
import net.minecraft.world.phys.Vec3;

public class OverlayInstructions {
    /** A line or outline overlay (as logged). */
    public record Shape(String kind, PonderPalette color, Object from, Object to, int duration) {
    }

    private final PonderScene scene;

    OverlayInstructions(PonderScene scene) {
        this.scene = scene;
    }

    /** Shows {@code what} (logged when the step starts) for the given ticks, without holding the scene. */
    private void show(Object what, int duration) {
        scene.addInstruction(new TickingInstruction(false, duration) {
            @Override
            protected void firstTick(PonderScene s) {
                s.overlayLog().add(what);
            }

            @Override
            public String toString() {
                return "overlay " + what;
            }
        });
    }

    public TextElementBuilder showText(int duration) {
        TextElementBuilder builder = new TextElementBuilder(duration);
        show(builder.caption(), duration);
        return builder;
    }

    public InputElementBuilder showControls(Vec3 sceneSpace, Pointing direction, int duration) {
        InputElementBuilder builder = new InputElementBuilder(sceneSpace, direction, duration);
        show(builder.hint(), duration);
        return builder;
    }

    public void showLine(PonderPalette color, Vec3 start, Vec3 end, int duration) {
        show(new Shape("line", color, start, end, duration), duration);
    }

    public void showBigLine(PonderPalette color, Vec3 start, Vec3 end, int duration) {
        show(new Shape("bigLine", color, start, end, duration), duration);
    }

    public void showOutline(PonderPalette color, Object slot, Selection selection, int duration) {
        show(new Shape("outline", color, slot, selection, duration), duration);
    }
}
