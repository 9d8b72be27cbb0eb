// Stand-in for Create's ModularGuiLineBuilder (host class, not the real mod): collects the config widgets of one line of a display link's screen, bound to keys of the source config.
package com.simibubi.create.foundation.gui;

import com.simibubi.create.foundation.gui.widget.Label;
import com.simibubi.create.foundation.gui.widget.ScrollInput;
import com.simibubi.create.foundation.gui.widget.SelectionScrollInput;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * Each added input is recorded with its label, position and NBT key, for the screen to show and to
 * bind to the source config.
 */
public class ModularGuiLineBuilder {
    /** One recorded widget: its input, label, position and config key. */
    public record Entry(String dataKey, int x, int width, ScrollInput input, Label label) {
    }

    private final List<Entry> entries = new ArrayList<>();

    public ModularGuiLineBuilder addSelectionScrollInput(int x, int width,
                                                         BiConsumer<SelectionScrollInput, Label> inputTransform,
                                                         String dataKey) {
        SelectionScrollInput input = new SelectionScrollInput();
        Label label = new Label(x + 5, width - 10);
        inputTransform.accept(input, label);
        entries.add(new Entry(dataKey, x, width, input, label));
        return this;
    }
}
