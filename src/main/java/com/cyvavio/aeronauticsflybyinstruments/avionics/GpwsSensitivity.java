/*
 * Sensitivity levels that scale GPWS alert thresholds up or down by 20 percent.
 */
package com.cyvavio.aeronauticsflybyinstruments.avionics;

public enum GpwsSensitivity {
    LOW,
    NORMAL,
    HIGH;

    /**
     * HIGH raises thresholds that alert below a value and lowers thresholds that alert above one,
     * so it alerts earlier in both cases, and LOW does the opposite.
     */
    public double lowValueThresholdScale() {
        return switch (this) {
            case LOW -> 0.80;
            case NORMAL -> 1;
            case HIGH -> 1.20;
        };
    }

    public double highValueThresholdScale() {
        return switch (this) {
            case LOW -> 1.20;
            case NORMAL -> 1;
            case HIGH -> 0.80;
        };
    }
}
