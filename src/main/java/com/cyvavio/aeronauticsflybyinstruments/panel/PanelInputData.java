package com.cyvavio.aeronauticsflybyinstruments.panel;

import com.cyvavio.aeronauticsflybyinstruments.avionics.AlertChannel;
import com.cyvavio.aeronauticsflybyinstruments.sensor.SensorOutputConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

/**
 * The configuration of the three panel input modules: a latching {@code switch}, a momentary
 * {@code button} and a rotary {@code dial}.
 */
public final class PanelInputData {
    /** Module type ids. */
    public static final String SWITCH = "switch";
    public static final String BUTTON = "button";
    public static final String DIAL = "dial";

    /** The {@link SwitchAction#GPWS_INHIBIT} target meaning "every channel at once". */
    public static final String GPWS_TARGET_ALL = "all";

    /** A redstone pulse length a button may emit, in game ticks. */
    public static final int MIN_PULSE_TICKS = 5;
    /**
     * The setter clamps to this range. At 20 ticks per second that is 0.25 s to 2 s.
     */
    public static final int MAX_PULSE_TICKS = 40;

    /** A dial's number of stops. */
    public static final int MIN_DIAL_STEPS = 2;
    /**
     * The value runs 0..steps, so 15 steps gives 16 positions, one per redstone level 0..15.
     */
    public static final int MAX_DIAL_STEPS = 15;

    /** What a {@code switch} does. */
    public enum SwitchAction {
        /** Drives the redstone link while it is on. */
        REDSTONE_LINK,
        /** Inhibits GPWS alerts (one channel, or all of them). */
        GPWS_INHIBIT,
        /** Its state is only used as script input. */
        LUA_INPUT
    }

    /** What a {@code button} does when pressed. */
    public enum ButtonAction {
        /** Silences the whole panel. */
        SILENCE_PANEL,
        /** Runs the GPWS self-test. */
        GPWS_TEST,
        /** Selects the next FMS waypoint. */
        FMS_CYCLE,
        /** Clears the FMS waypoint selection. */
        FMS_CLEAR,
        /** Drives the redstone link while pressed. */
        REDSTONE_LINK_PULSE,
        /** Its press is only used as script input. */
        LUA_INPUT
    }

    /** What a {@code dial}'s setting drives. */
    public enum DialAction {
        /** Drives the redstone link. */
        REDSTONE_LINK,
        /** Sets GPWS sensitivity, mapping the stops onto the three levels. */
        GPWS_SENSITIVITY,
        /** Its position is only used as script input. */
        LUA_INPUT
    }

    /**
     * True only for the three input module ids; any other type is false.
     */
    public static boolean isInputType(String type) {
        return SWITCH.equals(type) || BUTTON.equals(type) || DIAL.equals(type);
    }

    /** Targets accepted for {@link SwitchAction#GPWS_INHIBIT}. */
    public static List<String> validGpwsTargets() {
        List<String> targets = new ArrayList<>();
        targets.add(GPWS_TARGET_ALL);
        for (AlertChannel channel : AlertChannel.values()) {
            // SENSOR_FAIL cannot be picked as a single target.
            if (channel != AlertChannel.SENSOR_FAIL) {
                targets.add(channel.id());
            }
        }
        // Rebuilt on each call and returned unmodifiable.
        return List.copyOf(targets);
    }

    /** The link frequencies this module transmits on. */
    private SensorOutputConfig.FrequencyPair frequencies = new SensorOutputConfig.FrequencyPair(
            net.minecraft.world.item.ItemStack.EMPTY, net.minecraft.world.item.ItemStack.EMPTY);
    private SwitchAction switchAction = SwitchAction.REDSTONE_LINK;
    private boolean switchOn;
    /** Drives the link with inverted logic (OFF -> power, ON -> nothing). */
    private boolean inverted;
    private String gpwsTarget = GPWS_TARGET_ALL;

    private ButtonAction buttonAction = ButtonAction.SILENCE_PANEL;
    private int pulseTicks = 10;

    private DialAction dialAction = DialAction.REDSTONE_LINK;
    private int dialSteps = 15;
    private int dialValue;

    public SensorOutputConfig.FrequencyPair frequencies() {
        return frequencies;
    }

    public SwitchAction switchAction() {
        return switchAction;
    }

    public boolean switchOn() {
        return switchOn;
    }

    public boolean inverted() {
        return inverted;
    }

    public String gpwsTarget() {
        return gpwsTarget;
    }

    public ButtonAction buttonAction() {
        return buttonAction;
    }

    public int pulseTicks() {
        return pulseTicks;
    }

    public DialAction dialAction() {
        return dialAction;
    }

    public int dialSteps() {
        return dialSteps;
    }

    public int dialValue() {
        return dialValue;
    }

    public void setFrequencies(SensorOutputConfig.FrequencyPair pair) {
        // A null pair becomes an empty one, so frequencies is never null for save, copy and
        // equals.
        this.frequencies = pair == null
                ? new SensorOutputConfig.FrequencyPair(net.minecraft.world.item.ItemStack.EMPTY,
                net.minecraft.world.item.ItemStack.EMPTY)
                : pair;
    }

    public void setSwitchAction(SwitchAction action) {
        this.switchAction = action == null ? SwitchAction.REDSTONE_LINK : action;
    }

    public void setSwitchOn(boolean on) {
        this.switchOn = on;
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    public void setGpwsTarget(String target) {
        // An unlisted target, including the SENSOR_FAIL id, falls back to "all".
        this.gpwsTarget = validGpwsTargets().contains(target) ? target : GPWS_TARGET_ALL;
    }

    public void setButtonAction(ButtonAction action) {
        this.buttonAction = action == null ? ButtonAction.SILENCE_PANEL : action;
    }

    public void setPulseTicks(int ticks) {
        this.pulseTicks = Math.clamp(ticks, MIN_PULSE_TICKS, MAX_PULSE_TICKS);
    }

    public void setDialAction(DialAction action) {
        this.dialAction = action == null ? DialAction.REDSTONE_LINK : action;
        // GPWS mode narrows the range to 0..2, so a value of 9 becomes 2. Switching back does not
        // restore 9.
        this.dialValue = Math.clamp(dialValue, 0, effectiveDialSteps());
    }

    public void setDialSteps(int steps) {
        this.dialSteps = Math.clamp(steps, MIN_DIAL_STEPS, MAX_DIAL_STEPS);
        // Shrinking the steps pulls the value in. Going from 15 to 4 steps turns 9 into 4.
        this.dialValue = Math.clamp(dialValue, 0, effectiveDialSteps());
    }

    public void setDialValue(int value) {
        this.dialValue = Math.clamp(value, 0, effectiveDialSteps());
    }

    /**
     * GPWS sensitivity is a 3-state control, so the dial is fixed to values 0..2 (LOW, NORMAL,
     * HIGH) for it.
     */
    public int effectiveDialSteps() {
        // dialSteps is kept while in GPWS mode, so the stop count returns when the action changes
        // back.
        return dialAction == DialAction.GPWS_SENSITIVITY ? 2 : Math.clamp(dialSteps, MIN_DIAL_STEPS,
                MAX_DIAL_STEPS);
    }

    /** Whether this module, of the given type, transmits on its link frequencies. */
    public boolean transmitsLink(String moduleType) {
        if (!frequencies.enabled()) {
            // No frequencies set: nothing is transmitted.
            return false;
        }
        return switch (moduleType) {
            case SWITCH -> switchAction == SwitchAction.REDSTONE_LINK;
            case BUTTON -> buttonAction == ButtonAction.REDSTONE_LINK_PULSE;
            case DIAL -> dialAction == DialAction.REDSTONE_LINK;
            default -> false;
        };
    }

    /** The link power this module currently transmits, as a vanilla 0..15 redstone level. */
    public int transmittedPower(String moduleType, boolean buttonPressed) {
        return switch (moduleType) {
            // Inversion flips the output: off and inverted gives 15, on and inverted gives 0.
            case SWITCH -> switchAction == SwitchAction.REDSTONE_LINK && (switchOn ^ inverted)
                    ? 15 : 0;
            case BUTTON -> buttonAction == ButtonAction.REDSTONE_LINK_PULSE && buttonPressed
                    ? 15 : 0;
            case DIAL -> dialAction == DialAction.REDSTONE_LINK
                    ? Math.clamp((int) Math.round(dialValue * 15.0 / Math.max(1, effectiveDialSteps())),
                    0, 15)
                    : 0;
            default -> 0;
        };
    }

    public PanelInputData copy() {
        PanelInputData copy = new PanelInputData();
        // A new pair is built from the same two stacks, so the copy does not share the pair
        // object.
        copy.frequencies = new SensorOutputConfig.FrequencyPair(frequencies.first(),
                frequencies.second());
        copy.switchAction = switchAction;
        copy.switchOn = switchOn;
        copy.inverted = inverted;
        copy.gpwsTarget = gpwsTarget;
        copy.buttonAction = buttonAction;
        copy.pulseTicks = pulseTicks;
        copy.dialAction = dialAction;
        copy.dialSteps = dialSteps;
        copy.dialValue = dialValue;
        return copy;
    }

    public CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // Empty stacks are not written. readStack turns a missing key back into EMPTY.
        if (!frequencies.first().isEmpty()) {
            tag.put("FrequencyA", frequencies.first().save(registries));
        }
        if (!frequencies.second().isEmpty()) {
            tag.put("FrequencyB", frequencies.second().save(registries));
        }
        // Enums are stored by name. Renaming a constant makes older saves fall back to the
        // default.
        tag.putString("SwitchAction", switchAction.name());
        tag.putBoolean("SwitchOn", switchOn);
        tag.putBoolean("Inverted", inverted);
        tag.putString("GpwsTarget", gpwsTarget);
        tag.putString("ButtonAction", buttonAction.name());
        tag.putInt("PulseTicks", pulseTicks);
        tag.putString("DialAction", dialAction.name());
        tag.putInt("DialSteps", dialSteps);
        tag.putInt("DialValue", dialValue);
        return tag;
    }

    public static PanelInputData load(CompoundTag tag, HolderLookup.Provider registries) {
        PanelInputData data = new PanelInputData();
        net.minecraft.world.item.ItemStack first = readStack(tag, "FrequencyA", registries);
        net.minecraft.world.item.ItemStack second = readStack(tag, "FrequencyB", registries);
        data.setFrequencies(new SensorOutputConfig.FrequencyPair(first, second));
        // A missing key or an unknown name keeps the default action.
        if (tag.contains("SwitchAction", Tag.TAG_STRING)) {
            try {
                data.setSwitchAction(SwitchAction.valueOf(tag.getString("SwitchAction")));
            } catch (IllegalArgumentException ignored) {
            }
        }
        // A missing key reads as false.
        data.setSwitchOn(tag.getBoolean("SwitchOn"));
        data.setInverted(tag.getBoolean("Inverted"));
        if (tag.contains("GpwsTarget", Tag.TAG_STRING)) {
            data.setGpwsTarget(tag.getString("GpwsTarget"));
        }
        if (tag.contains("ButtonAction", Tag.TAG_STRING)) {
            try {
                data.setButtonAction(ButtonAction.valueOf(tag.getString("ButtonAction")));
            } catch (IllegalArgumentException ignored) {
            }
        }
        if (tag.contains("PulseTicks", Tag.TAG_INT)) {
            data.setPulseTicks(tag.getInt("PulseTicks"));
        }
        if (tag.contains("DialAction", Tag.TAG_STRING)) {
            try {
                data.setDialAction(DialAction.valueOf(tag.getString("DialAction")));
            } catch (IllegalArgumentException ignored) {
            }
        }
        if (tag.contains("DialSteps", Tag.TAG_INT)) {
            data.setDialSteps(tag.getInt("DialSteps"));
        }
        // The value is loaded after action and steps, so it is clamped against the final range.
        if (tag.contains("DialValue", Tag.TAG_INT)) {
            data.setDialValue(tag.getInt("DialValue"));
        }
        return data;
    }

    private static net.minecraft.world.item.ItemStack readStack(CompoundTag tag, String key,
            HolderLookup.Provider registries) {
        // A missing key, a non-compound value or an unparsable stack all yield EMPTY.
        if (!tag.contains(key, Tag.TAG_COMPOUND)) {
            return net.minecraft.world.item.ItemStack.EMPTY;
        }
        return net.minecraft.world.item.ItemStack.parse(registries,
                tag.getCompound(key)).orElse(net.minecraft.world.item.ItemStack.EMPTY);
    }

    @Override
    public boolean equals(Object other) {
        // Frequencies are compared with sameIdentity rather than equals.
        return other instanceof PanelInputData data
                && switchAction == data.switchAction && switchOn == data.switchOn
                && inverted == data.inverted && Objects.equals(gpwsTarget, data.gpwsTarget)
                && buttonAction == data.buttonAction && pulseTicks == data.pulseTicks
                && dialAction == data.dialAction && dialSteps == data.dialSteps
                && dialValue == data.dialValue
                && frequencies.sameIdentity(data.frequencies);
    }

    @Override
    public int hashCode() {
        // Frequencies are left out. Equal objects still hash alike, since equals only adds a
        // condition on them.
        return Objects.hash(switchAction, switchOn, inverted, gpwsTarget, buttonAction, pulseTicks,
                dialAction, dialSteps, dialValue);
    }
}
