// Stand-in for FML's IConfigSpec (host interface, not the real loader): a config spec the host can load and unload.
package net.neoforged.fml.config;

import java.util.Map;

public interface IConfigSpec {
    /** Loads the given values by path; a missing or invalid value takes its default. */
    void load(Map<String, ?> values);

    void unload();

    boolean isLoaded();
}
