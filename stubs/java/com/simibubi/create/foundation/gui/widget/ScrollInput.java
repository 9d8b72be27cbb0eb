// Stand-in for Create's ScrollInput (host class, not the real mod): a value scrolled within [min, max), with a title.
package com.simibubi.create.foundation.gui.widget;

import net.minecraft.network.chat.Component;

public class ScrollInput {
    protected int min;
    protected int max = 1;
    protected int state;
    protected Component title = Component.literal("");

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

    public ScrollInput setState(int state) {
        this.state = Math.max(min, Math.min(max - 1, state));
        return this;
    }
}
