/*
 * Writes PanelInputData in this order: frequency pair, switch action name, switch-on and inverted
 * flags, GPWS target, button action name, pulse ticks, dial action name, dial steps and dial
 * value. decode reads the same order into a new PanelInputData through its setters.
 */
package com.cyvavio.aeronauticsflybyinstruments.network;

import com.cyvavio.aeronauticsflybyinstruments.panel.PanelInputData;

import io.netty.buffer.ByteBuf;

import static net.minecraft.network.codec.ByteBufCodecs.BOOL;
import static net.minecraft.network.codec.ByteBufCodecs.STRING_UTF8;
import static net.minecraft.network.codec.ByteBufCodecs.VAR_INT;

/** Compact wire codec for panel input configuration. */
final class PanelInputWire {

    private PanelInputWire() {
    }

    static void encode(ByteBuf buf, PanelInputData data) {
        FrequencyWire.writePair(buf, data.frequencies());
        // Enums are sent by name rather than ordinal, so renaming a constant changes what the
        // receiver accepts.
        STRING_UTF8.encode(buf, data.switchAction().name());
        BOOL.encode(buf, data.switchOn());
        BOOL.encode(buf, data.inverted());
        STRING_UTF8.encode(buf, data.gpwsTarget());
        STRING_UTF8.encode(buf, data.buttonAction().name());
        VAR_INT.encode(buf, data.pulseTicks());
        STRING_UTF8.encode(buf, data.dialAction().name());
        VAR_INT.encode(buf, data.dialSteps());
        VAR_INT.encode(buf, data.dialValue());
    }

    static PanelInputData decode(ByteBuf buf) {
        PanelInputData data = new PanelInputData();
        data.setFrequencies(FrequencyWire.readPair(buf));
        try {
            // The string is consumed before valueOf runs, so an unknown name keeps the buffer
            // aligned. The field then keeps whatever value the new PanelInputData holds.
            data.setSwitchAction(PanelInputData.SwitchAction.valueOf(STRING_UTF8.decode(buf)));
        } catch (IllegalArgumentException ignored) {
        }
        data.setSwitchOn(BOOL.decode(buf));
        data.setInverted(BOOL.decode(buf));
        data.setGpwsTarget(STRING_UTF8.decode(buf));
        try {
            // The same rule applies to the button action: an unknown name is skipped without
            // shifting later reads.
            data.setButtonAction(PanelInputData.ButtonAction.valueOf(STRING_UTF8.decode(buf)));
        } catch (IllegalArgumentException ignored) {
        }
        data.setPulseTicks(VAR_INT.decode(buf));
        try {
            // The same rule applies to the dial action: an unknown name is skipped without
            // shifting later reads.
            data.setDialAction(PanelInputData.DialAction.valueOf(STRING_UTF8.decode(buf)));
        } catch (IllegalArgumentException ignored) {
        }
        // Steps and value are handed to the setters exactly as read, after the dial action,
        // matching encode.
        data.setDialSteps(VAR_INT.decode(buf));
        data.setDialValue(VAR_INT.decode(buf));
        return data;
    }
}
