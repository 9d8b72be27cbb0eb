// Stand-in for Create's SelectionScrollInput (host class, not the real mod): a scroll input that picks one of a list of labelled options.
package com.simibubi.create.foundation.gui.widget;

import java.util.List;

import net.minecraft.network.chat.Component;

public class SelectionScrollInput extends ScrollInput {
    private List<? extends Component> options = List.of();

    public ScrollInput forOptions(List<? extends Component> options) {
        this.options = List.copyOf(options);
        // With no options the range is still 0 to 1 here; Create sets max to the option count.
        return withRange(0, Math.max(1, options.size()));
    }
}
