/*
 * A KubeJS plugin that, for client scripts only, exposes FbiPonderScenes to scripts. Before client
 * scripts run, it also loads an extra script pack from a folder inside this mod's own file.
 */
package com.cyvavio.aeronauticsflybyinstruments.client.ponder;

import dev.latvian.mods.kubejs.plugin.ClassFilter;
import dev.latvian.mods.kubejs.plugin.KubeJSPlugin;
import dev.latvian.mods.kubejs.script.ScriptManager;
import dev.latvian.mods.kubejs.script.ScriptType;

import net.neoforged.fml.ModList;
import net.neoforged.neoforgespi.locating.IModFile;

public final class FbiPonderPlugin implements KubeJSPlugin {
    @Override
    public void registerClasses(ClassFilter filter) {
        if (filter.scriptType == ScriptType.CLIENT) filter.allow(FbiPonderScenes.class);
    }

    @Override
    public void beforeScriptsLoaded(ScriptManager manager) {
        if (manager.scriptType != ScriptType.CLIENT) return;
        // Scripts are looked up inside this mod's own file, so they ship with the mod rather than
        // living in the game's script folder.
        IModFile modFile = ModList.get().getModFileById("aeronautics_fly_by_instruments").getFile();
        manager.loadPackFromDirectory(modFile.findResource("fbi_client_scripts"), "aeronautics_fly_by_instruments", false);
    }
}
