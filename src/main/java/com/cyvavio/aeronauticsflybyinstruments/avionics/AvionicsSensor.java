/*
 * Immutable record of one sensor: its type, role, position, status, optional reading, unit and
 * issue. The constants give the string values for status and issue, and the compact constructor
 * rejects null in every reference component.
 */
package com.cyvavio.aeronauticsflybyinstruments.avionics;

import java.util.Objects;
import java.util.OptionalDouble;

/**
 * One discovered avionics sensor and its current health.
 */
public record AvionicsSensor(String type, String role, int x, int y, int z, String status, OptionalDouble value, String unit, String issue) {
    public static final String OK = "ok", STALE = "stale", FAILED = "failed", UNLOADED = "unloaded", OTHER_SUBLEVEL = "other_sublevel";
    public static final String ISSUE_NONE = "", ISSUE_NO_READING = "no_reading", ISSUE_NARROW_APERTURE = "narrow_aperture", ISSUE_NO_SIDE = "no_side",
            ISSUE_PARTIAL_COVERAGE = "partial_coverage";

    public AvionicsSensor {
        Objects.requireNonNull(type, "type");
        Objects.requireNonNull(role, "role");
        Objects.requireNonNull(status, "status");
        Objects.requireNonNull(value, "value");
        Objects.requireNonNull(unit, "unit");
        Objects.requireNonNull(issue, "issue");
    }

    /** Compares identity, position and health, ignoring the numeric value and unit. */
    public boolean sameIdentityAndHealth(AvionicsSensor other) {
        // Two sensors whose readings differ, for example 12.0 and 15.0 m, still match if type,
        // role, position, status and issue agree.
        return other != null && this.type.equals(other.type) && this.role.equals(other.role)
                && this.x == other.x && this.y == other.y && this.z == other.z && this.status.equals(other.status)
                && this.issue.equals(other.issue);
    }
}
