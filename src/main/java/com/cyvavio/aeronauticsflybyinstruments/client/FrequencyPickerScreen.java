/*
 * Builds the frequency-picker panel for one sensor channel and sends every edit to a host.
 * HudScreen calls build on every frame, so the panel always shows the host's current pair,
 * selection and link status. The two link slots accept drops, and the inventory slots below them
 * do not. This lets HudScreen's drag logic carry an inventory item onto a link slot. SensorHost
 * forwards each host call to the parent sensor output screen, with the channel added.
 */
package com.cyvavio.aeronauticsflybyinstruments.client;

import com.cyvavio.aeronauticsflybyinstruments.sensor.SensorOutputConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/// Picker that edits one channel's [SensorOutputConfig.FrequencyPair] through a [FrequencyPickerHost], drawn by the [HudScreen] shell as a [HudPanel].
public final class FrequencyPickerScreen extends HudScreen {
    private static final String GUI = "gui.aeronautics_fly_by_instruments.sensor_output.";
    private static final int WIDTH = 185;
    private static final int HOTBAR = 9;

    private final FrequencyPickerHost host;

    FrequencyPickerScreen(SensorOutputConfigScreen parent, SensorOutputConfig.Channel channel) {
        // Wraps the parent screen and channel in a SensorHost so that the picker always works
        // through the host interface.
        this(new SensorHost(parent, channel));
    }

    FrequencyPickerScreen(FrequencyPickerHost host) {
        super(Component.translatable(GUI + "picker"));
        this.host = host;
    }

    /// Screen to close back to.
    Screen parentScreen() {
        return host.parentScreen();
    }

    @Override
    protected HudPanel build() {
        // This is read again on every build, so an edit made through the host shows on the next
        // frame.
        SensorOutputConfig.FrequencyPair pair = host.frequencies();
        String slotTooltip = tr(GUI + "picker_slot_tooltip");
        // The boolean passed to each host call picks the pair's slot: true is the first frequency
        // and false is the second.
        HudPanel panel = new HudPanel(WIDTH)
                .header(tr(GUI + "picker"), host.channelLabel())
                .items(tr(GUI + "link"),
                        List.of(
                                new HudPanel.Slot(pair.first(), -6409164, host.selected(true),
                                        () -> host.selectSlot(true),
                                        () -> host.clearSlot(true), slotTooltip,
                                        cursor -> host.dropFrequency(true, cursor)),
                                new HudPanel.Slot(pair.second(), -13349474, host.selected(false),
                                        () -> host.selectSlot(false),
                                        () -> host.clearSlot(false), slotTooltip,
                                        cursor -> host.dropFrequency(false, cursor))),
                        tr(host.linkStatusKey()),
                        HudPanel.palette().mutedText());
        panel.tooltip(tr(GUI + "frequency_picker_tooltip"));

        // The player's items, hotbar last like any inventory screen.
        List<ItemStack> items = host.inventory();
        panel.section(tr(GUI + "inventory"));
        // The rows after the hotbar are drawn first, from index 9 to the end. With 36 items this
        // gives 27 cells, and the hotbar grid below holds indices 0 to 8. With fewer than 10 items
        // this loop draws no cells.
        panel.grid(slots(items, HOTBAR, items.size()), HOTBAR);
        // The min keeps a short list in bounds. With 5 items, only indices 0 to 4 are drawn.
        panel.grid(slots(items, 0, Math.min(HOTBAR, items.size())), HOTBAR);

        // The cast gives the method reference a Runnable target type inside List.of. Done leads to
        // onClose, which returns to the host's parent screen.
        panel.buttons(List.of(tr(GUI + "done")), List.of(((Runnable) this::onClose)));
        return panel;
    }

    private List<HudPanel.Slot> slots(List<ItemStack> items, int from, int to) {
        List<HudPanel.Slot> result = new ArrayList<>();
        for (int index = from; index < to; index++) {
            // One of each: the slot shows the item, not the quantity.
            ItemStack stack = items.get(index).copyWithCount(1);
            // Empty cells get no action, so clicking one does nothing. HudScreen also refuses to
            // start a drag from an empty stack.
            result.add(new HudPanel.Slot(stack, 0, false, stack.isEmpty() ? null : () -> host.pick(stack), null, ""));
        }
        return result;
    }

    @Override
    public void onClose() {
        // A Screen's minecraft field is only set once the screen is initialised, so closing it
        // before then is a no-op.
        if (minecraft != null)
            minecraft.setScreen(host.parentScreen());
    }

    /// Frequency picking for a real sensor, delegating back to the sensor output screen.
    private record SensorHost(SensorOutputConfigScreen parent, SensorOutputConfig.Channel channel) implements FrequencyPickerHost {
        @Override
        public Screen parentScreen() {
            return parent;
        }

        @Override
        public String channelLabel() {
            return parent.channelLabel(channel);
        }

        /**
         * The pair is read from the parent's config each time, so the config state stays with the
         * parent screen and is never cached here.
         */
        @Override
        public SensorOutputConfig.FrequencyPair frequencies() {
            return parent.config().frequencies(channel);
        }

        @Override
        public boolean selected(boolean first) {
            return parent.selected(channel, first);
        }

        @Override
        public void selectSlot(boolean first) {
            parent.selectSlot(channel, first);
        }

        @Override
        public void clearSlot(boolean first) {
            parent.clearSlot(channel, first);
        }

        @Override
        public void pick(ItemStack stack) {
            parent.pick(channel, stack);
        }

        @Override
        public void dropFrequency(boolean first, ItemStack stack) {
            parent.dropFrequency(channel, first, stack);
        }

        @Override
        public String linkStatusKey() {
            return parent.linkStatusKey(channel);
        }

        @Override
        public List<ItemStack> inventory() {
            return parent.inventory();
        }
    }
}
