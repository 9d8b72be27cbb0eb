/*
 * Holds crew GPWS settings: a sensitivity, NORMAL by default, and a set of inhibited alert
 * channels. The setters report whether anything changed. save and load persist both under the
 * "Sensitivity" and "Inhibited" NBT keys. Thresholds come from the static envelope, which depends
 * only on channel and phase, and rule simply delegates to it.
 */
package com.cyvavio.aeronauticsflybyinstruments.avionics;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/** Crew-selectable GPWS settings: sensitivity and inhibited alert channels. */
public final class GpwsConfiguration {
    private GpwsSensitivity sensitivity = GpwsSensitivity.NORMAL;
    private final EnumSet<AlertChannel> inhibited = EnumSet.noneOf(AlertChannel.class);

    public GpwsSensitivity sensitivity() {
        return sensitivity;
    }

    public boolean inhibited(AlertChannel channel) {
        return this.inhibited.contains(channel);
    }

    public Set<AlertChannel> inhibitedChannels() {
        // Returned as an immutable copy, so callers cannot change the stored set.
        return Set.copyOf(this.inhibited);
    }

    /** Returns true only if the stored value changed. */
    public boolean setSensitivity(GpwsSensitivity value) {
        // Null is ignored and reported as no change.
        if (value == null || this.sensitivity == value)
            return false;
        this.sensitivity = value;
        return true;
    }

    /**
     * SENSOR_FAIL cannot be inhibited; every other channel can.
     */
    public static boolean inhibitable(AlertChannel channel) {
        return channel != null && channel != AlertChannel.SENSOR_FAIL;
    }

    /** @return whether the stored value changed. Sensor faults are outside crew authority and always report false. */
    public boolean setInhibited(AlertChannel channel, boolean value) {
        if (!inhibitable(channel))
            return false;
        // EnumSet add and remove return whether the set changed, which becomes the result.
        return value ? this.inhibited.add(channel) : this.inhibited.remove(channel);
    }

    public GpwsRule rule(AlertChannel channel, FlightPhase phase) {
        return envelope(channel, phase);
    }

    public void save(CompoundTag tag) {
        tag.putString("Sensitivity", this.sensitivity.name());
        ListTag list = new ListTag();
        this.inhibited.forEach(channel -> list.add(StringTag.valueOf(channel.name())));
        tag.put("Inhibited", list);
    }

    /** Missing or corrupt fields fall back to the defaults. */
    public static GpwsConfiguration load(CompoundTag tag) {
        GpwsConfiguration config = new GpwsConfiguration();
        parse(GpwsSensitivity.class, tag.getString("Sensitivity")).ifPresent(config::setSensitivity);
        // Reads only as a list of strings. A list with another element type reads as empty.
        ListTag list = tag.getList("Inhibited", Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++)
            parse(AlertChannel.class, list.getString(i)).ifPresent(channel -> config.setInhibited(channel, true));
        return config;
    }

    private static <E extends Enum<E>> Optional<E> parse(Class<E> type, String name) {
        try {
            // Matching ignores case: "sink_rate" parses as SINK_RATE. An unknown or missing name
            // leaves the default in place.
            return Optional.of(Enum.valueOf(type, name.toUpperCase(Locale.ROOT)));
        } catch (IllegalArgumentException invalid) {
            return Optional.empty();
        }
    }

    /**
     * Alert thresholds for a channel in the given flight phase.
     */
    public static GpwsRule envelope(AlertChannel channel, FlightPhase phase) {
        // Values a channel does not set stay 0.0. Every channel shares hysteresis 10 and hold 2.
        double caution = 0.0, warning = 0.0, cautionBelow = 0.0;
        double hysteresis = 10.0;
        int hold = 2;
        switch (channel) {
            case TERRAIN -> {
                // TERRAIN cautions at 8 during APPROACH and at 32 otherwise, with no warning
                // value.
                caution = phase == FlightPhase.APPROACH ? 8 : 32;
            }
            case PULL_UP -> {
                warning = 8;
                cautionBelow = 2;
            }
            case SINK_RATE -> {
                caution = 6;
                warning = 12;
            }
            case DONT_SINK -> {
                warning = 4;
            }
            case TOO_LOW -> {
                // TOO_LOW uses caution 3 and warning 1 during APPROACH, and caution 8 and warning
                // 3 in any other phase.
                caution = phase == FlightPhase.APPROACH ? 3 : 8;
                warning = phase == FlightPhase.APPROACH ? 1 : 3;
            }
            case BANK_ANGLE -> {
                caution = 30;
                warning = 45;
            }
            // Any channel not listed, such as SENSOR_FAIL, gets all-zero thresholds with
            // hysteresis 10 and hold 2.
            default -> {
            }
        }
        return new GpwsRule(caution, warning, cautionBelow, hysteresis, hold);
    }
}
