package com.cyvavio.aeronauticsflybyinstruments.panel;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

/**
 * Display configuration for one placed Attitude Indicator instrument: whether the altitude
 * and speed tapes are shown. Both flags default on.
 */
public final class AttitudeIndicatorData {
    private boolean altitudeTape;
    private boolean speedTape;

    /** Defaults: both tapes shown. */
    public AttitudeIndicatorData() {
        this.altitudeTape = true;
        this.speedTape = true;
    }

    /** Sets only the altitude tape; the speed tape is shown. */
    public AttitudeIndicatorData(boolean altitudeTape) {
        this(altitudeTape, true);
    }

    public AttitudeIndicatorData(boolean altitudeTape, boolean speedTape) {
        this.altitudeTape = altitudeTape;
        this.speedTape = speedTape;
    }

    public boolean altitudeTape() { return this.altitudeTape; }

    public void setAltitudeTape(boolean altitudeTape) { this.altitudeTape = altitudeTape; }

    public boolean speedTape() { return this.speedTape; }

    public void setSpeedTape(boolean speedTape) { this.speedTape = speedTape; }

    /**
     * Independent copy; setters on the copy leave this instance unchanged.
     */
    public AttitudeIndicatorData copy() {
        return new AttitudeIndicatorData(this.altitudeTape, this.speedTape);
    }

    /**
     * Keys must match load(); a renamed key would make saved panels show that tape again.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("AltitudeTape", this.altitudeTape);
        tag.putBoolean("SpeedTape", this.speedTape);
        return tag;
    }

    public static AttitudeIndicatorData load(CompoundTag tag) {
        // A missing flag reads as shown.
        boolean altitude = !tag.contains("AltitudeTape", Tag.TAG_BYTE) || tag.getBoolean("AltitudeTape");
        // A flag stored under another tag type also reads as shown.
        boolean speed = !tag.contains("SpeedTape", Tag.TAG_BYTE) || tag.getBoolean("SpeedTape");
        return new AttitudeIndicatorData(altitude, speed);
    }
}
