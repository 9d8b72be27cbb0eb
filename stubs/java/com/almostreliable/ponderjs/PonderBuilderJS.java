// Stand-in for PonderJS's scene builder (host class, not the real mod): adds scenes for one set of items.
package com.almostreliable.ponderjs;

import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Ingredient;

public class PonderBuilderJS {
    private final PonderRegistryEventJS event;
    private final Ingredient items;

    PonderBuilderJS(PonderRegistryEventJS event, Ingredient items) {
        this.event = event;
        this.items = items;
    }

    /** A scene with this id and title, built on the given schematic by the storyboard. */
    public PonderBuilderJS scene(String id, String title, ResourceLocation structure, PonderStoryBoard storyBoard) {
        if (id == null || id.isBlank()) throw new IllegalArgumentException("Scene id must not be empty");
        event.add(new PonderRegistryEventJS.SceneEntry(items, id, title, structure, storyBoard));
        return this;
    }
}
