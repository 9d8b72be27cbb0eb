// Stand-in for PonderJS's tag event (host class, not the real mod): scripts create Ponder tags; the event records them.
package com.almostreliable.ponderjs;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Ingredient;

public class PonderItemTagEventJS {
    /** One created tag: id, icon item, title, description and the items in it. */
    public record TagEntry(String id, Item icon, String title, String description, Ingredient items) {
    }

    private final List<TagEntry> tags = new ArrayList<>();

    public void createTag(String id, Item icon, String title, String description, Ingredient items) {
        if (id == null || id.isBlank()) throw new IllegalArgumentException("Tag id must not be empty");
        tags.add(new TagEntry(id, icon, title, description, items));
    }

    /** Every tag created through this event, in order. */
    public List<TagEntry> tags() {
        return List.copyOf(tags);
    }
}
