/*
 * Client-side editor for one panel input cell's configuration. It keeps the last packet from the
 * server and a working copy of that packet's data. Each mutator edits the working copy and then,
 * through apply(), sends the whole data set together with the packet's position, column, row and
 * interaction token. build() redraws the HUD from the working data and the current module type.
 * The screen also hosts the frequency picker, which reads and changes the same working data and
 * the same slot-selection fields.
 */
package com.cyvavio.aeronauticsflybyinstruments.client;

import com.cyvavio.aeronauticsflybyinstruments.network.ConfigurePanelInputPayload;
import com.cyvavio.aeronauticsflybyinstruments.network.PanelInputScreenPayload;
import com.cyvavio.aeronauticsflybyinstruments.panel.PanelInputData;
import com.cyvavio.aeronauticsflybyinstruments.sensor.SensorOutputConfig;
import com.cyvavio.ruilib.ui.UiPalette;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * GUI of one Avionics Panel Input cell (switch, button or dial). The player
 * picks the cell's mode and fine-tunes its values, and every change is
 * synchronized to the server immediately. Server-authoritative cell state
 * (switch position, button pressed) arrives as a refreshed packet.
 */
public final class PanelInputScreen extends HudScreen implements FrequencyPickerHost {
    /**
     * Prefix joined with suffixes to build this screen's translation keys; PANEL_KEY serves
     * strings shared with the panel itself.
     */
    private static final String KEY = "gui.aeronautics_fly_by_instruments.panel_input.";
    private static final String PANEL_KEY = "gui.aeronautics_fly_by_instruments.panel.";
    private static final int WIDTH = 220;

    /**
     * The public constructor sets this to send packets to the server and sets the inventory source
     * to a copy of the local player's items, while the package-private constructor accepts both
     * from its caller.
     */
    private final Consumer<ConfigurePanelInputPayload> sender;
    private final Supplier<List<ItemStack>> inventory;

    /**
     * Last accepted packet; every outgoing packet takes its position, column, row and interaction
     * token from here, and build() reads the module type and the button state from it.
     */
    private PanelInputScreenPayload payload;
    /** Working copy of the payload's data; every mutator sends it to the server. */
    private PanelInputData data;

    /** Which link slot the next picked frequency fills. */
    private boolean slotSelected;
    /**
     * Only means something while slotSelected is true: true targets the first link slot, false the
     * second.
     */
    private boolean selectedFirst;

    public PanelInputScreen(PanelInputScreenPayload payload) {
        this(payload, p -> PacketDistributor.sendToServer(p), PanelInputScreen::playerItems);
    }

    PanelInputScreen(PanelInputScreenPayload payload, Consumer<ConfigurePanelInputPayload> sender,
                     Supplier<List<ItemStack>> inventory) {
        super(Component.translatable(KEY + "title"));
        this.sender = sender;
        this.inventory = inventory;
        // Must run before anything reads payload or data, since build() and every mutator
        // dereference both.
        accept(payload);
    }

    /** Same panel cell as the given packet (position, column and row). */
    boolean isFor(PanelInputScreenPayload other) {
        // Only position, column and row are compared; module type and data are ignored.
        return payload.position().equals(other.position())
                && payload.column() == other.column()
                && payload.row() == other.row();
    }

    /** Adopt a freshly opened/server-refreshed packet. */
    void accept(PanelInputScreenPayload updated) {
        this.payload = updated;
        // Any local edits not yet sent are discarded, but the slot-selection fields are kept.
        this.data = updated.data().copy();
    }

    PanelInputData data() {
        // Callers receive the result of copy() rather than the working field.
        return data.copy();
    }

    // --- value mutators -------------------------------------------------------

    void chooseSwitchAction(PanelInputData.SwitchAction action) {
        // Choosing the mode that is already active returns early, so no packet is sent.
        if (data.switchAction() == action) {
            return;
        }
        data.setSwitchAction(action);
        apply();
    }

    void toggleInverted() {
        // Each call flips the flag and sends a packet.
        data.setInverted(!data.inverted());
        apply();
    }

    void stepGpwsTarget(int delta) {
        List<String> targets = PanelInputData.validGpwsTargets();
        int idx = targets.indexOf(data.gpwsTarget());
        // If the current target is missing from the list (index -1), the step resets to the first
        // entry whatever the delta is. Otherwise floorMod wraps around: with 4 targets at index 0
        // and delta -1, floorMod(-1, 4) gives 3, the last entry.
        int next = idx < 0 ? 0 : Math.floorMod(idx + delta, targets.size());
        data.setGpwsTarget(targets.get(next));
        apply();
    }

    void chooseButtonAction(PanelInputData.ButtonAction action) {
        if (data.buttonAction() == action) {
            return;
        }
        data.setButtonAction(action);
        apply();
    }

    void stepPulseTicks(int delta) {
        // The step is clamped to the allowed range. Pressing past a bound leaves the value
        // unchanged, and the early return then skips the packet.
        int next = Math.clamp(data.pulseTicks() + delta, PanelInputData.MIN_PULSE_TICKS, PanelInputData.MAX_PULSE_TICKS);
        if (next == data.pulseTicks()) {
            return;
        }
        data.setPulseTicks(next);
        apply();
    }

    void chooseDialAction(PanelInputData.DialAction action) {
        if (data.dialAction() == action) {
            return;
        }
        data.setDialAction(action);
        apply();
    }

    void stepDialSteps(int delta) {
        // Same clamp-then-skip rule as the pulse stepper, using the dial step bounds.
        int next = Math.clamp(data.dialSteps() + delta, PanelInputData.MIN_DIAL_STEPS, PanelInputData.MAX_DIAL_STEPS);
        if (next == data.dialSteps()) {
            return;
        }
        data.setDialSteps(next);
        apply();
    }

    private void apply() {
        // Sends a full snapshot rather than a delta, so the server receives every field on each
        // change.
        sender.accept(new ConfigurePanelInputPayload(payload.position(), payload.column(),
                payload.row(), data, payload.interactionToken()));
    }

    // --- build ---------------------------------------------------------------

    @Override
    protected HudPanel build() {
        // Column and row are shown 1-based: column 0, row 2 becomes "1, 3" after the module name.
        String title = tr(PANEL_KEY + "module." + payload.moduleType())
                + " " + (payload.column() + 1) + ", " + (payload.row() + 1);
        HudPanel panel = new HudPanel(WIDTH).header(title, stateMeta());
        // Each builder reads the current working data, so rebuilding after a mutation shows the
        // new mode's controls.
        switch (payload.moduleType()) {
            case "switch" -> buildSwitch(panel);
            case "button" -> buildButton(panel);
            case "dial" -> buildDial(panel);
            default -> {
                // Unknown module id: header only.
            }
        }
        return panel;
    }

    /** Live server state shown as header meta: switch position, button press, dial value. */
    private String stateMeta() {
        return switch (payload.moduleType()) {
            // Switch state comes from the working data, but button state comes from the packet, so
            // only a server refresh changes it.
            case "switch" -> tr(PANEL_KEY + (data.switchOn() ? "state_on" : "state_off"));
            case "button" -> tr(PANEL_KEY
                    + (payload.buttonPressed() ? "state_on" : "state_off"));
            // Shows the dial value against effectiveDialSteps(), which can differ from the
            // configured dialSteps shown in the stepper.
            case "dial" -> data.dialValue() + " / " + data.effectiveDialSteps();
            default -> "";
        };
    }

    private void buildSwitch(HudPanel panel) {
        panel.section(tr(KEY + "mode"));
        for (PanelInputData.SwitchAction action : PanelInputData.SwitchAction.values()) {
            // Lowercasing with Locale.ROOT keeps the key stable under locales that lowercase
            // letters differently.
            panel.choice(tr(KEY + "switch." + action.name().toLowerCase(Locale.ROOT)),
                    "", data.switchAction() == action, true, () -> chooseSwitchAction(action));
        }
        if (data.switchAction() == PanelInputData.SwitchAction.REDSTONE_LINK) {
            addLinkSection(panel);
            // Both arrows call the same toggle because the value has only two states.
            panel.stepper(tr(KEY + "inverted"), tr(KEY + "bool." + data.inverted()),
                    this::toggleInverted, this::toggleInverted);
        } else if (data.switchAction() == PanelInputData.SwitchAction.GPWS_INHIBIT) {
            panel.section(tr(KEY + "gpws_section"));
            panel.stepper(tr(KEY + "target"), gpwsTargetLabel(data.gpwsTarget()),
                    () -> stepGpwsTarget(-1), () -> stepGpwsTarget(1));
        } else {
            panel.note(tr(KEY + "lua_note"));
        }
    }

    private void buildButton(HudPanel panel) {
        panel.section(tr(KEY + "action"));
        for (PanelInputData.ButtonAction action : PanelInputData.ButtonAction.values()) {
            panel.choice(tr(KEY + "button." + action.name().toLowerCase(Locale.ROOT)),
                    "", data.buttonAction() == action, true, () -> chooseButtonAction(action));
        }
        if (data.buttonAction() == PanelInputData.ButtonAction.REDSTONE_LINK_PULSE) {
            addLinkSection(panel);
            // Each arrow press moves the pulse length by 5 ticks before clamping.
            panel.stepper(tr(KEY + "pulse"), tr(KEY + "ticks", data.pulseTicks()),
                    () -> stepPulseTicks(-5), () -> stepPulseTicks(5));
        } else if (data.buttonAction() == PanelInputData.ButtonAction.LUA_INPUT) {
            panel.note(tr(KEY + "lua_note"));
        }
    }

    private void buildDial(HudPanel panel) {
        panel.section(tr(KEY + "mode"));
        for (PanelInputData.DialAction action : PanelInputData.DialAction.values()) {
            panel.choice(tr(KEY + "dial." + action.name().toLowerCase(Locale.ROOT)),
                    "", data.dialAction() == action, true, () -> chooseDialAction(action));
        }
        if (data.dialAction() == PanelInputData.DialAction.REDSTONE_LINK) {
            addLinkSection(panel);
            // The link and Lua dial modes both expose the step count. The remaining mode only
            // shows a fixed sensitivity row.
            panel.stepper(tr(KEY + "steps"), String.valueOf(data.dialSteps()),
                    () -> stepDialSteps(-1), () -> stepDialSteps(1));
        } else if (data.dialAction() == PanelInputData.DialAction.LUA_INPUT) {
            panel.section(tr(KEY + "dial_section"));
            panel.stepper(tr(KEY + "steps"), String.valueOf(data.dialSteps()),
                    () -> stepDialSteps(-1), () -> stepDialSteps(1));
            panel.note(tr(KEY + "lua_note"));
        } else {
            panel.section(tr(KEY + "dial_section"));
            panel.row(tr(KEY + "sensitivity"), tr(KEY + "sensitivity_positions"));
        }
    }

    /** Link section: the shared two-slot frequency control plus its status and tooltip. */
    private void addLinkSection(HudPanel panel) {
        panel.section(tr(PANEL_KEY + "indication.redstone_link"));
        SensorOutputConfig.FrequencyPair pair = data.frequencies();
        String slotTooltip = tr("gui.aeronautics_fly_by_instruments.sensor_output.slot_tooltip");
        // Clicking a slot opens the picker aimed at that slot, and the clear action empties it;
        // the status text and colour come from linkStatusKey().
        panel.items(tr("gui.aeronautics_fly_by_instruments.sensor_output.link"),
                List.of(new HudPanel.Slot(pair.first(), -6409164, false,
                                () -> openPicker(true), () -> clearSlot(true), slotTooltip),
                        new HudPanel.Slot(pair.second(), -13349474, false,
                                () -> openPicker(false), () -> clearSlot(false), slotTooltip)),
                tr(linkStatusKey()), linkStatusColor());
        panel.tooltip(tr(KEY + "link_tooltip"));
    }

    private void openPicker(boolean first) {
        // The selection is set before the screen switch, so the picker opens with that slot
        // already targeted. If minecraft is still null, only the selection changes.
        slotSelected = true;
        selectedFirst = first;
        if (minecraft != null) {
            minecraft.setScreen(new FrequencyPickerScreen(this));
        }
    }

    private int linkStatusColor() {
        UiPalette palette = HudPanel.palette();
        String key = linkStatusKey();
        // The colour follows the status key's suffix: a full link is success, "link_unset" is
        // muted, and anything else (the incomplete status) is a warning.
        if (key.endsWith("status.link")) {
            return palette.success();
        }
        return key.endsWith("link_unset") ? palette.mutedText() : palette.warning();
    }

    private static String gpwsTargetLabel(String target) {
        // "all" has its own label, and any other target is looked up under the avionics computer's
        // function keys.
        return "all".equals(target)
                ? tr(KEY + "target.all")
                : tr("gui.aeronautics_fly_by_instruments.avionics_computer.function." + target);
    }

    // --- FrequencyPickerHost --------------------------------------------------

    @Override
    public Screen parentScreen() {
        // The picker uses this screen as its parent.
        return this;
    }

    @Override
    public String channelLabel() {
        return tr(PANEL_KEY + "module." + payload.moduleType());
    }

    @Override
    public SensorOutputConfig.FrequencyPair frequencies() {
        return data.frequencies();
    }

    @Override
    public boolean selected(boolean first) {
        // True only when a selection exists and it is on the asked side.
        return slotSelected && selectedFirst == first;
    }

    @Override
    public void selectSlot(boolean first) {
        // Clicking the slot that is already selected clears the selection; clicking the other slot
        // moves the selection there.
        if (selected(first)) {
            slotSelected = false;
        } else {
            slotSelected = true;
            selectedFirst = first;
        }
    }

    @Override
    public void clearSlot(boolean first) {
        SensorOutputConfig.FrequencyPair pair = data.frequencies();
        // Clearing an empty slot does nothing and sends no packet.
        if ((first ? pair.first() : pair.second()).isEmpty()) {
            return;
        }
        data.setFrequencies(new SensorOutputConfig.FrequencyPair(
                first ? ItemStack.EMPTY : pair.first(),
                first ? pair.second() : ItemStack.EMPTY));
        apply();
    }

    @Override
    public void pick(ItemStack stack) {
        // An empty stack is ignored before any slot is touched.
        if (stack.isEmpty()) {
            return;
        }
        SensorOutputConfig.FrequencyPair pair = data.frequencies();
        // Intended slot: the selection, else the first empty one; a full pair with
        // no selection refuses.
        boolean first;
        if (slotSelected) {
            first = selectedFirst;
        } else if (pair.first().isEmpty()) {
            first = true;
        } else if (pair.second().isEmpty()) {
            first = false;
        } else {
            return;
        }
        data.setFrequencies(new SensorOutputConfig.FrequencyPair(
                first ? stack : pair.first(), first ? pair.second() : stack));
        SensorOutputConfig.FrequencyPair updated = data.frequencies();
        // If the other slot is still empty, the selection moves to it so the next pick fills it;
        // otherwise the selection clears. Example: both slots empty and nothing selected, so the
        // first slot gets the stack and the selection moves to the second. The next pick then
        // fills the second slot and clears the selection.
        boolean otherFilled = first ? !updated.second().isEmpty() : !updated.first().isEmpty();
        if (otherFilled) {
            slotSelected = false;
        } else {
            slotSelected = true;
            selectedFirst = !first;
        }
        apply();
    }

    @Override
    public void dropFrequency(boolean first, ItemStack stack) {
        // Forcing the selection means a drop overwrites whatever the target slot holds. If the
        // dropped stack is empty, pick() returns early, but the selection change stays.
        slotSelected = true;
        selectedFirst = first;
        pick(stack);
    }

    @Override
    public String linkStatusKey() {
        SensorOutputConfig.FrequencyPair pair = data.frequencies();
        // pair.enabled() alone decides the linked status. Failing that, two empty slots count as
        // unset and any other combination counts as incomplete.
        if (pair.enabled()) {
            return "gui.aeronautics_fly_by_instruments.sensor_output.status.link";
        }
        if (pair.first().isEmpty() && pair.second().isEmpty()) {
            return PANEL_KEY + "link_unset";
        }
        return "gui.aeronautics_fly_by_instruments.sensor_output.status.incomplete";
    }

    @Override
    public List<ItemStack> inventory() {
        return inventory.get();
    }

    private static List<ItemStack> playerItems() {
        LocalPlayer player = Minecraft.getInstance().player;
        // With no local player the picker gets an empty list; otherwise it gets an unmodifiable
        // copy of the main inventory items.
        return player == null ? List.of() : List.copyOf(player.getInventory().items);
    }
}
