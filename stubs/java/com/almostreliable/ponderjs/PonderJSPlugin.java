// Stand-in for PonderJS's KubeJS plugin (host class, not the real mod): binds "Ponder" for client scripts.
package com.almostreliable.ponderjs;

import dev.latvian.mods.kubejs.plugin.KubeJSPlugin;
import dev.latvian.mods.kubejs.script.BindingRegistry;
import dev.latvian.mods.kubejs.script.ScriptType;

public class PonderJSPlugin implements KubeJSPlugin {
    @Override
    public void registerBindings(BindingRegistry bindings) {
        if (bindings.type() != ScriptType.CLIENT) return;
        // Client scripts run again from the start, so the handlers of an earlier run go.
        PonderEvents.clearHandlers();
        bindings.add("Ponder", PonderEvents.INSTANCE);
    }
}
