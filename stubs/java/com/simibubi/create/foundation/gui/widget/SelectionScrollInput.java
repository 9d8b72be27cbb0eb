// Stand-in for Create's SelectionScrollInput (host class, not the real mod): a scroll input that picks one of a list of labelled options.
package com.simibubi.create.foundation.gui.widget;

import java.util.List;

import net.minecraft.network.chat.Component;

public class SelectionScrollInput extends ScrollInput {
    private List<? extends Component> options = List.of();

    public ScrollInput forOptions(List<? extends Component> options) {
        this.options = List.copyOf(options);
        return withRange(0, Math.max(1, options.size()));
    }

    public List<? extends Component> getOptions() {
        return options;
    }

    /** The label of the selected option (empty when there are no options). */
    public Component getSelected() {
        return options.isEmpty() ? Component.literal("") : options.get(getState());
    }
}
