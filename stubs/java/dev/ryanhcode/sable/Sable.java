// Stand-in for Sable's entry class (host class, not the real mod): holds the sub-level helper.
package dev.ryanhcode.sable;

public final class Sable {
    public static final String MOD_ID = "sable";

    /** Finds sub-levels and transforms between sub-level and world space. */
    public static final SubLevelHelper HELPER = new SubLevelHelper();

    private Sable() {
    }
}
