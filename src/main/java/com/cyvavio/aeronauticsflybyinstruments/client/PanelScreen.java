/*
 * Client screen for one flight-panel cell that shows either a panel-wide status page (negative
 * column) or a single module's settings page, rebuilt from the latest server payload. `accept`
 * installs each payload and resets the local editable copies of volume and the lamp-link settings.
 * Buttons and steppers turn into `PanelActionPayload` or `ConfigureLampLinkPayload` messages that
 * carry the payload's position, column, row and interaction token. As the frequency-picker host,
 * it lets the picker screen read and change the two link slots, and every slot change resends the
 * link configuration.
 */
package com.cyvavio.aeronauticsflybyinstruments.client;

import com.cyvavio.aeronauticsflybyinstruments.network.ConfigureLampLinkPayload;
import com.cyvavio.aeronauticsflybyinstruments.network.PanelActionPayload;
import com.cyvavio.aeronauticsflybyinstruments.network.PanelScreenPayload;
import com.cyvavio.aeronauticsflybyinstruments.panel.LampIndication;
import com.cyvavio.aeronauticsflybyinstruments.sensor.SensorOutputConfig;
import com.cyvavio.ruilib.ui.UiPalette;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/** Flight Panel screen: general status or a single module page with controls. */
public final class PanelScreen extends HudScreen implements FrequencyPickerHost {

    /**
     * Prefix for every panel translation key built below.
     */
    private static final String KEY = "gui.aeronautics_fly_by_instruments.panel.";
    private static final int WIDTH = 220;

    /**
     * Replaced by `accept`; every outgoing packet takes its position, column, row and token from
     * here.
     */
    private PanelScreenPayload payload;
    private final Consumer<PanelActionPayload> sender;
    private final Consumer<ConfigureLampLinkPayload> linkSender;
    private final Runnable closeAction;
    private final Supplier<List<ItemStack>> inventory;
    private int volume;
    /**
     * Last volume known to the server; `removed` sends only when `volume` differs from it.
     */
    private int sentVolume;
    private ItemStack linkFirst;
    private ItemStack linkSecond;
    private int linkMinPower;
    private String linkColor;
    /**
     * When false, `pick` fills the first empty slot; `selectedFirst` matters only while this is
     * true.
     */
    private boolean slotSelected;
    private boolean selectedFirst;

    public PanelScreen(PanelScreenPayload payload) {
        // Both senders go to the server, and the null close action makes `onClose` fall back to
        // the standard screen close.
        this(payload, packet -> PacketDistributor.sendToServer(packet),
                packet -> PacketDistributor.sendToServer(packet), null, PanelScreen::playerItems);
    }

    /** Constructor with an injectable action sender and close action. */
    PanelScreen(PanelScreenPayload payload, Consumer<PanelActionPayload> sender, Runnable closeAction) {
        // Lamp-link packets are discarded here, so link edits are not sent anywhere.
        this(payload, sender, ignored -> {}, closeAction, PanelScreen::playerItems);
    }

    PanelScreen(PanelScreenPayload payload, Consumer<PanelActionPayload> sender,
                Consumer<ConfigureLampLinkPayload> linkSender,
                Runnable closeAction, Supplier<List<ItemStack>> inventory) {
        super(Component.translatable(KEY + "title"));
        this.sender = sender;
        this.linkSender = linkSender;
        this.closeAction = closeAction;
        this.inventory = inventory;
        // Runs before any build, so the fields are never read uninitialised.
        accept(payload);
    }

    /**
     * Matches on cell identity only (position, column, row), so a payload for the same cell with
     * new contents still matches.
     */
    boolean isFor(PanelScreenPayload other) {
        return payload.position().equals(other.position())
                && payload.column() == other.column() && payload.row() == other.row();
    }

    void accept(PanelScreenPayload updated) {
        this.payload = updated;
        // Both are set together so that closing without stepping sends no volume packet.
        this.volume = this.sentVolume = updated.volume();
        this.linkFirst = updated.linkFirst();
        this.linkSecond = updated.linkSecond();
        this.linkMinPower = updated.linkMinPower();
        this.linkColor = updated.linkColor();
    }

    /**
     * A negative column marks the panel-wide status view.
     */
    boolean general() {
        return payload.column() < 0;
    }

    void send(String action) {
        send(action, "");
    }

    void send(String action, String indication) {
        // Apart from the action, indication, local volume and token, the arguments are fixed
        // literals on every call.
        sender.accept(new PanelActionPayload(payload.position(), payload.column(), payload.row(),
                action, "gpws", indication, 2, volume, "test", 0.5D, payload.interactionToken()));
    }

    void chooseIndication(String indication) {
        send("indication", indication);
    }

    void stepVolume(int delta) {
        // Kept within 0–100; for example, 95 plus 10 gives 100. Only the local value changes here,
        // and it reaches the server in `removed`.
        volume = Math.clamp(volume + delta, 0, 100);
    }

    void stepMinPower(int delta) {
        // Kept within 1–15; at 15, another +1 leaves the value unchanged and sends no packet.
        int next = Math.clamp(linkMinPower + delta, 1, 15);
        if (next != linkMinPower) {
            linkMinPower = next;
            sendLampLink();
        }
    }

    void toggleLinkColor() {
        // Red becomes amber; any other value, null included, becomes red.
        linkColor = "red".equals(linkColor) ? "amber" : "red";
        sendLampLink();
    }

    private void sendLampLink() {
        linkSender.accept(new ConfigureLampLinkPayload(
                payload.position(), payload.column(), payload.row(),
                linkFirst, linkSecond, linkMinPower, linkColor, payload.interactionToken()));
    }

    /** Persist pending volume once without spamming the server every time +/- is clicked. */
    @Override
    public void removed() {
        // Sends at most one volume packet per close, only from a buzzer module page. For example,
        // opening at 50 and stepping twice to 70 sends "volume" once, carrying 70.
        if (!general() && payload.moduleType().equals("buzzer") && volume != sentVolume) {
            // Updated before sending, so a repeated `removed` does not resend the same value.
            sentVolume = volume;
            send("volume");
        }
        super.removed();
    }

    @Override
    public void onClose() {
        // An injected close action replaces the default close entirely.
        if (closeAction != null) {
            closeAction.run();
        } else {
            super.onClose();
        }
    }

    @Override
    protected HudPanel build() {
        return general() ? buildGeneral() : buildModule();
    }

    private HudPanel buildGeneral() {
        UiPalette palette = HudPanel.palette();
        String status = payload.status();
        // Any status other than "ok" gets the warning colour.
        int statusColor = status.equals("ok") ? palette.success() : palette.warning();
        HudPanel panel = new HudPanel(WIDTH).accent(statusColor)
                .header(tr(KEY + "title"), tr(KEY + "status." + status))
                .row(tr(KEY + "modules"), tr(KEY + "modules_value",
                        payload.moduleCount(), payload.activeCount()))
                .row(tr(KEY + "buzzers"),
                        tr(payload.muted() ? KEY + "buzzers_muted" : KEY + "buzzers_on"),
                        payload.muted() ? palette.warning() : palette.text(), null);
        // Entries are separated by semicolons; a blank summary skips the whole "lit" section.
        List<String> lit = payload.litSummary().isBlank() ? List.of()
                : List.of(payload.litSummary().split(";"));
        if (!lit.isEmpty()) {
            panel.section(tr(KEY + "lit"));
            for (String entry : lit) { // module,column,row,indication,color
                // A limit of 5 keeps any extra commas inside the colour field; entries with fewer
                // fields are skipped.
                String[] data = entry.split(",", 5);
                if (data.length != 5) {
                    continue;
                }
                // Column and row appear 1-based; for example, "lamp,0,2,stall,red" gives the
                // lamp's module label with "1, 3" and the error colour.
                panel.row(tr(KEY + "module." + data[0]) + " "
                                + (Integer.parseInt(data[1]) + 1) + ", "
                                + (Integer.parseInt(data[2]) + 1),
                        indicationLabel(data[3]),
                        data[4].equals("red") ? palette.error() : palette.warning(), null);
            }
        }
        // The second button's label and action follow the current muted state.
        panel.buttons(List.of(tr(KEY + "test"),
                        tr(payload.muted() ? KEY + "unmute" : KEY + "mute")),
                List.of(() -> send("test"),
                        () -> send(payload.muted() ? "unmute" : "mute")));
        return panel;
    }

    private HudPanel buildModule() {
        boolean buzzer = payload.moduleType().equals("buzzer");
        boolean active = payload.activeCount() > 0;
        String current = payload.indication();
        String title = tr(KEY + "module." + payload.moduleType()) + " "
                + (payload.column() + 1) + ", " + (payload.row() + 1);
        HudPanel panel = new HudPanel(WIDTH)
                .accent(colorOf(current, linkColor))
                .header(title, tr(KEY + (active ? "state_on" : "state_off")));

        panel.section(tr(KEY + (buzzer ? "sounds_when" : "lights_when")));
        // This row is drawn only for the "test" indication and has no action.
        if (current.equals("test")) { // self-test indication, shown selected but not choosable
            panel.choice(tr(KEY + "indication.test"), tr(KEY + "lua"), true, true, null);
        }
        for (String choice : LampIndication.choices(buzzer
                ? "buzzer" : "lamp")) {
            // The single-function heading appears only before the first entry of
            // `LampIndication.functions()`.
            if (choice.startsWith("function:") && choice.equals(LampIndication.functions().getFirst())) {
                panel.section(tr(KEY + "single_function"));
            } else if (choice.equals("redstone_link")) {
                panel.section(tr(KEY + "external"));
            }
            boolean available = LampIndication.available(choice);
            // Unavailable choices say "soon"; available lamp choices show their colour, and buzzer
            // choices show nothing.
            String note = !available ? tr(KEY + "soon")
                    : (!buzzer ? colorNote(choice) : "");
            panel.choice(indicationLabel(choice), note, choice.equals(current), available,
                    () -> chooseIndication(choice));
        }
        if (!buzzer && current.equals("lua")) {
            panel.section(tr(KEY + "indication.lua"));
            panel.note(tr(KEY + "lua_lamp_note"));
        }
        // Link settings are shown only while the lamp is actually on redstone_link.
        if (!buzzer && current.equals("redstone_link")) {
            panel.section(tr(KEY + "indication.redstone_link"));
            String slotTooltip = tr("gui.aeronautics_fly_by_instruments.sensor_output.slot_tooltip");
            panel.items(tr("gui.aeronautics_fly_by_instruments.sensor_output.link"),
                    List.of(
                            new HudPanel.Slot(linkFirst, 0xFF9E3434, false,
                                    () -> openPicker(true),
                                    () -> clearSlot(true), slotTooltip),
                            new HudPanel.Slot(linkSecond, 0xFF344D9E, false,
                                    () -> openPicker(false),
                                    () -> clearSlot(false), slotTooltip)),
                    tr(linkStatusKey()), linkStatusColor());
            panel.tooltip(tr(KEY + "link_frequency_tooltip"));
            panel.stepper(tr(KEY + "min_power"), String.valueOf(linkMinPower),
                    () -> stepMinPower(-1), () -> stepMinPower(1));
            // Both arrows toggle because there are only two colours.
            panel.stepper(tr(KEY + "color_label"), tr(KEY + "color." + linkColor),
                    this::toggleLinkColor, this::toggleLinkColor);
        }
        if (buzzer) {
            panel.section(tr(KEY + "sound"));
            // Steps in tens; the result is sent only when the screen is removed.
            panel.stepper(tr(KEY + "volume"), volume + "%",
                    () -> stepVolume(-10), () -> stepVolume(10));
            panel.buttons(List.of(tr(KEY + "test_sound")), List.of(() -> send("test_buzzer")));
        }
        return panel;
    }

    private void openPicker(boolean first) {
        slotSelected = true;
        selectedFirst = first;
        // The selection is recorded even when no client is attached yet, so a later picker sees
        // it.
        if (minecraft != null) {
            minecraft.setScreen(new FrequencyPickerScreen(this));
        }
    }


    private int linkStatusColor() {
        UiPalette palette = HudPanel.palette();
        String key = linkStatusKey();
        // The colour is derived from the status key's suffix: a full link gives success, no link
        // gives muted text, a partial link gives warning.
        if (key.endsWith("status.link")) {
            return palette.success();
        }
        return key.endsWith("link_unset") ? palette.mutedText() : palette.warning();
    }

    private String colorNote(String indication) {
        if (indication.equals("redstone_link")) {
            return tr(KEY + "color." + linkColor);
        }
        // Function and Lua indications show severity-based colour; other indications map red to
        // red and everything else to amber.
        return indication.startsWith("function:") || indication.equals("lua")
                ? tr(KEY + "color.by_severity")
                : tr(KEY + "color." + (LampIndication.color(indication, 0) == LampIndication.Color.RED
                ? "red" : "amber"));
    }

    private static int colorOf(String indication, String linkColor) {
        UiPalette palette = HudPanel.palette();
        if ("redstone_link".equals(indication)) {
            // A redstone link uses the configured link colour instead of the indication's own
            // colour.
            return "red".equals(linkColor) ? palette.error() : palette.warning();
        }
        return LampIndication.color(indication, 0) == LampIndication.Color.RED
                ? palette.error() : palette.warning();
    }

    static String indicationLabel(String indication) {
        // The "function:" prefix is stripped and the rest is looked up under the avionics computer
        // function keys.
        if (indication.startsWith("function:")) { // single-function lamp
            return tr("gui.aeronautics_fly_by_instruments.avionics_computer.function."
                    + indication.substring("function:".length()));
        }
        return tr(KEY + "indication." + indication);
    }

    @Override
    public Screen parentScreen() { return this; }

    @Override
    public String channelLabel() { return tr(KEY + "indication.redstone_link"); }

    @Override
    public SensorOutputConfig.FrequencyPair frequencies() {
        return new SensorOutputConfig.FrequencyPair(linkFirst, linkSecond);
    }

    @Override
    public boolean selected(boolean first) { return slotSelected && selectedFirst == first; }

    @Override
    public void selectSlot(boolean first) {
        // Selecting the slot that is already selected deselects it.
        if (selected(first)) {
            slotSelected = false;
        } else {
            slotSelected = true;
            selectedFirst = first;
        }
    }

    @Override
    public void clearSlot(boolean first) {
        // Clearing an empty slot does nothing and sends no packet.
        if ((first ? linkFirst : linkSecond).isEmpty()) {
            return;
        }
        if (first) {
            linkFirst = ItemStack.EMPTY;
        } else {
            linkSecond = ItemStack.EMPTY;
        }
        sendLampLink();
    }

    @Override
    public void pick(ItemStack stack) {
        if (stack.isEmpty()) {
            return;
        }
        // Target slot: the selected one; otherwise the first empty slot. If both are filled and
        // none is selected, the pick is ignored.
        boolean first;
        if (slotSelected) {
            first = selectedFirst;
        } else if (linkFirst.isEmpty()) {
            first = true;
        } else if (linkSecond.isEmpty()) {
            first = false;
        } else {
            return;
        }
        if (first) {
            // Only a single item is stored, whatever the stack count.
            linkFirst = stack.copyWithCount(1);
        } else {
            linkSecond = stack.copyWithCount(1);
        }
        // After a fill, selection moves to the other slot if that slot is empty. Starting with
        // both empty, the first pick fills slot one and selects slot two; the next pick fills slot
        // two and clears the selection.
        if ((first ? linkSecond : linkFirst).isEmpty()) {
            slotSelected = true;
            selectedFirst = !first;
        } else {
            slotSelected = false;
        }
        sendLampLink();
    }

    @Override
    public void dropFrequency(boolean first, ItemStack stack) {
        // A drop always targets the given slot, even when that slot is filled.
        slotSelected = true;
        selectedFirst = first;
        pick(stack);
    }

    @Override
    public String linkStatusKey() {
        // Both slots filled means linked, neither means unset, and exactly one means incomplete.
        if (!linkFirst.isEmpty() && !linkSecond.isEmpty()) {
            return "gui.aeronautics_fly_by_instruments.sensor_output.status.link";
        }
        if (linkFirst.isEmpty() && linkSecond.isEmpty()) {
            return KEY + "link_unset";
        }
        return "gui.aeronautics_fly_by_instruments.sensor_output.status.incomplete";
    }

    @Override
    public List<ItemStack> inventory() { return inventory.get(); }

    private static List<ItemStack> playerItems() {
        LocalPlayer player = Minecraft.getInstance().player;
        // Snapshot of the main inventory items, or an empty list when no player exists.
        return player == null ? List.of() : List.copyOf(player.getInventory().items);
    }
}
