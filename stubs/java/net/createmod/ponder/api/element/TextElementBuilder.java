// Stand-in for Ponder's TextElementBuilder (host class, not the real library): configures a caption shown in a scene.
package net.createmod.ponder.api.element;

import net.createmod.ponder.api.PonderPalette;
import net.minecraft.world.phys.Vec3;

/**
 * Each setter here only fills a Caption that the scene's overlay log records, and nothing is
 * drawn, unlike Ponder, whose builder configures a text window shown in the scene.
 */
public class TextElementBuilder {
    /** What the caption shows (read by tests and the scene log). */
    public static final class Caption {
        public final int duration;
        public String text = "";
        public Vec3 pointAt;
        public boolean nearTarget, keyFrame;
        public PonderPalette color = PonderPalette.WHITE;

        Caption(int duration) {
            this.duration = duration;
        }

        @Override
        public String toString() {
            return "Text[" + text + "," + color + "," + duration + (pointAt == null ? "" : "," + pointAt) + "]";
        }
    }

    private final Caption caption;

    public TextElementBuilder(int duration) {
        this.caption = new Caption(duration);
    }

    public Caption caption() {
        return caption;
    }

    public TextElementBuilder text(String text) {
        caption.text = text;
        return this;
    }

    public TextElementBuilder pointAt(Vec3 vec) {
        caption.pointAt = vec;
        return this;
    }

    public TextElementBuilder placeNearTarget() {
        caption.nearTarget = true;
        return this;
    }

    public TextElementBuilder colored(PonderPalette color) {
        caption.color = color;
        return this;
    }

    public TextElementBuilder attachKeyFrame() {
        caption.keyFrame = true;
        return this;
    }
}
