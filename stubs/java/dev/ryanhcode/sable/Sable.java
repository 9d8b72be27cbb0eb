// Stand-in for Sable's entry class (host class, not the real mod): holds the sub-level helper.
package dev.ryanhcode.sable;

public final class Sable {
    /** Finds sub-levels and transforms between sub-level and world space. */
    public static final SubLevelHelper HELPER = new SubLevelHelper();
}
