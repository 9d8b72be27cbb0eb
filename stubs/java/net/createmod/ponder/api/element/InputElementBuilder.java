// Stand-in for Ponder's InputElementBuilder (host class, not the real library): configures an input hint (click, scroll, held item, sneak) shown in a scene.
package net.createmod.ponder.api.element;

import net.createmod.catnip.math.Pointing;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class InputElementBuilder {
    /** What the hint shows (read by tests and the scene log). */
    public static final class Hint {
        public final Vec3 position;
        public final Pointing pointing;
        public final int duration;
        /**
         * leftClick and ctrl have no setter in this stub, unlike Ponder's builder, which offers
         * leftClick() and whileCTRL().
         */
        public boolean rightClick, leftClick, scroll, sneaking, ctrl;
        public ItemStack item = ItemStack.EMPTY;

        Hint(Vec3 position, Pointing pointing, int duration) {
            this.position = position;
            this.pointing = pointing;
            this.duration = duration;
        }

        @Override
        public String toString() {
            return "Input[" + position + "," + pointing + "," + duration + (rightClick ? ",right" : "")
                    + (leftClick ? ",left" : "") + (scroll ? ",scroll" : "") + (sneaking ? ",sneak" : "")
                    + (item.isEmpty() ? "" : "," + item) + "]";
        }
    }

    private final Hint hint;

    public InputElementBuilder(Vec3 position, Pointing pointing, int duration) {
        this.hint = new Hint(position, pointing, duration);
    }

    public Hint hint() {
        return hint;
    }

    public InputElementBuilder rightClick() {
        hint.rightClick = true;
        return this;
    }

    public InputElementBuilder scroll() {
        hint.scroll = true;
        return this;
    }

    public InputElementBuilder whileSneaking() {
        hint.sneaking = true;
        return this;
    }

    public InputElementBuilder withItem(ItemStack stack) {
        hint.item = stack == null ? ItemStack.EMPTY : stack;
        return this;
    }
}
