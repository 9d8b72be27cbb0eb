/*
 * Holds one alert channel's thresholds, hysteresis percentage and confirmation count; the compact
 * constructor rejects any value outside its range with an exception.
 */
package com.cyvavio.aeronauticsflybyinstruments.avionics;

public record GpwsRule(double cautionThreshold, double warningThreshold, double secondaryWarningThreshold,
                       double hysteresisPercent, int confirmationSamples) {
    public GpwsRule {
        if (!validThreshold(cautionThreshold) || !validThreshold(warningThreshold)
                || !validThreshold(secondaryWarningThreshold)
                || !Double.isFinite(hysteresisPercent) || hysteresisPercent < 0.0D
                || hysteresisPercent > 90.0D || confirmationSamples < 1
                || confirmationSamples > 20) {
            throw new IllegalArgumentException("Invalid GPWS rule");
        }
    }

    /**
     * Thresholds must be finite and between 0 and 4096; zero is allowed, and the engine's checks
     * treat it as disabling that level.
     */
    private static boolean validThreshold(double value) {
        return Double.isFinite(value) && value >= 0.0D
                && value <= 4096.0D;
    }
}
