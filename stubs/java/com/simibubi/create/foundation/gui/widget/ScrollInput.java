// Stand-in for Create's ScrollInput (host class, not the real mod): a value scrolled within [min, max), with a title.
package com.simibubi.create.foundation.gui.widget;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public class ScrollInput {
    protected int min;
    protected int max = 1;
    protected int state;
    protected Component title = Component.literal("");
    protected Consumer<Integer> onScroll;

    public ScrollInput withRange(int min, int max) {
        this.min = min;
        this.max = max;
        setState(state);
        return this;
    }

    public ScrollInput titled(Component title) {
        this.title = title;
        return this;
    }

    public ScrollInput calling(Consumer<Integer> onScroll) {
        this.onScroll = onScroll;
        return this;
    }

    public ScrollInput setState(int state) {
        this.state = Math.max(min, Math.min(max - 1, state));
        return this;
    }

    public int getState() {
        return state;
    }

    public Component getTitle() {
        return title;
    }

    /** One mouse-wheel step (positive scrolls up); clamps to the range and reports the new state. */
    public void scroll(int delta) {
        setState(state + delta);
        if (onScroll != null) onScroll.accept(state);
    }
}
