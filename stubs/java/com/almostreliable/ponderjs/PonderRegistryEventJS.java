// Stand-in for PonderJS's registry event (host class, not the real mod): scripts add Ponder scenes for items; the event records them.
package com.almostreliable.ponderjs;

import java.util.ArrayList;
import java.util.List;

import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Ingredient;

public class PonderRegistryEventJS {
    /** One registered scene: the items it is shown for, its id, title, schematic and storyboard. */
    public record SceneEntry(Ingredient items, String id, String title, ResourceLocation structure,
                             PonderStoryBoard storyBoard) {
    }

    private final List<SceneEntry> scenes = new ArrayList<>();

    /** Starts scenes shown for these items. */
    public PonderBuilderJS create(Ingredient items) {
        return new PonderBuilderJS(this, items);
    }

    void add(SceneEntry entry) {
        scenes.add(entry);
    }

    /** Every scene registered through this event, in order. */
    public List<SceneEntry> scenes() {
        return List.copyOf(scenes);
    }
}
