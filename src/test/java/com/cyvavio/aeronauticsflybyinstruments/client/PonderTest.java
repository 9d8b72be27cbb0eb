/*
 * Checks that client scripts see the ponder scenes and that server scripts do not. Loading the
 * host runs the client script manager: it must report no errors, hold the mod's pack, run only
 * fbi_ponder.js and let scripts reach FbiPonderScenes. Every scene the script registers is then
 * built on a fresh ponder level and played to its end, and the registered tags are listed. A
 * server script manager, reloaded on its own, must see neither the pack nor the class.
 */
package com.cyvavio.aeronauticsflybyinstruments.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.almostreliable.ponderjs.PonderEvents;
import com.almostreliable.ponderjs.PonderRegistryEventJS;
import com.cyvavio.aeronauticsflybyinstruments.client.ponder.FbiPonderScenes;
import dev.latvian.mods.kubejs.script.ScriptManager;
import dev.latvian.mods.kubejs.script.ScriptType;
import example.ExampleHost;
import java.util.List;
import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

/** FbiPonderPlugin opens FbiPonderScenes to client scripts and loads the pack whose script registers the scenes and tags. */
class PonderTest {
    @Test
    void clientScriptRegistersThePonderScenesAndTags() {
        ExampleHost.load();
        ScriptManager client = ExampleHost.clientScripts();
        assertEquals(List.of(), client.errors());
        assertNotNull(client.pack(ExampleHost.MOD_ID), "the plugin loads the fbi_client_scripts pack");
        assertEquals(List.of(ExampleHost.MOD_ID + ":fbi_ponder.js"), client.ranScripts());
        assertTrue(client.classFilter().isAllowed(FbiPonderScenes.class));

        List<PonderRegistryEventJS.SceneEntry> scenes = PonderEvents.fireRegistry().scenes();
        // Ids are counted distinct, so several entries sharing one id count once; fifteen scenes
        // are expected.
        assertEquals(15, scenes.stream().map(PonderRegistryEventJS.SceneEntry::id).distinct().count());
        for (PonderRegistryEventJS.SceneEntry entry : scenes) {
            PonderScene scene = new PonderScene(new PonderLevel(), ResourceLocation.parse(entry.id())).build(entry.storyBoard());
            // 20 * 60 * 10 = 12000 ticks, ten minutes at 20 ticks a second, caps the playback, so
            // a scene that never ends fails the isFinished check under its id.
            scene.playToEnd(20 * 60 * 10);
            assertTrue(scene.isFinished(), entry.id());
        }
        // Tag paths in the order first registered, with repeats dropped.
        assertEquals(List.of("sensors", "network", "cockpit"), PonderEvents.fireTags().tags().stream()
                .map(tag -> ResourceLocation.parse(tag.id()).getPath()).distinct().toList());

        // Server scripts get neither the pack nor the class.
        ScriptManager server = new ScriptManager(ScriptType.SERVER);
        server.reload();
        assertFalse(server.classFilter().isAllowed(FbiPonderScenes.class));
        assertTrue(server.packs().isEmpty());
    }
}
