/*
 * Names the unit's four smoothing strengths and gives each a filter weight, alpha. id() turns a
 * constant into its lowercase text, and parse() turns such text back, so the two round-trip for
 * every constant.
 */
package com.cyvavio.aeronauticsflybyinstruments.attitude;

import java.util.Locale;
import java.util.Optional;

/**
 * How strongly the attitude reference unit smooths its reading. The order is the order the screen
 * lists them in, from none to the heaviest.
 */
public enum AttitudeDamping {
    OFF(1.0),
    LOW(0.5),
    MEDIUM(0.25),
    HIGH(0.1);

    private final double alpha;

    AttitudeDamping(double alpha) {
        this.alpha = alpha;
    }

    /**
     * The id stored in NBT, sent in payloads, taken from Lua and used as the translation suffix.
     */
    public String id() {
        // Locale.ROOT keeps the id the same on every machine; under a Turkish default locale
        // MEDIUM would lowercase with a dotless i and no longer equal the text parse() builds.
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * The fraction of the gap to a new sample the filter closes each tick, in (0, 1]. OFF is 1, a
     * sample passes straight through. HIGH at 0.1 takes about 22 ticks to close 90% of a step.
     */
    public double alpha() {
        return alpha;
    }

    /**
     * Matches an id, ignoring case and surrounding spaces. Empty for null, blank or unknown text.
     */
    public static Optional<AttitudeDamping> parse(String id) {
        if (id == null || id.isBlank()) {
            return Optional.empty();
        }
        // Trimming and lowercasing first is what lets " High " or "HIGH" find HIGH; the loop
        // returns the first constant whose id is equal.
        String wanted = id.trim().toLowerCase(Locale.ROOT);
        for (AttitudeDamping damping : values()) {
            if (damping.id().equals(wanted)) {
                return Optional.of(damping);
            }
        }
        return Optional.empty();
    }
}
