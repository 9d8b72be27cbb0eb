// Stand-in for KubeJS's KubeJSPlugin (host interface, not the real mod): hooks a mod offers to KubeJS, listed in kubejs.plugins.txt.
package dev.latvian.mods.kubejs.plugin;

import dev.latvian.mods.kubejs.script.BindingRegistry;
import dev.latvian.mods.kubejs.script.ScriptManager;

public interface KubeJSPlugin {
    /** Once, after every plugin has been created. */
    default void init() {
    }

    /** Per script manager: which classes its scripts may load with Java.loadClass. */
    default void registerClasses(ClassFilter filter) {
    }

    /** Per script manager: global names its scripts see. */
    default void registerBindings(BindingRegistry bindings) {
    }

    /** Per script manager, before its script packs run: plugins may add packs here. */
    default void beforeScriptsLoaded(ScriptManager manager) {
    }

    /** Per script manager, after its scripts ran. */
    default void afterScriptsLoaded(ScriptManager manager) {
    }
}
