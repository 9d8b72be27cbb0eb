// Stand-in for Create's ItemDescription (host class, not the real mod): the "hold shift" summary an item shows under its name, from its translation keys.
package com.simibubi.create.foundation.item;

import java.util.ArrayList;
import java.util.List;

import net.createmod.catnip.lang.FontHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;

/**
 * The lines are: collapsed, the hint {@code create.tooltip.holdForDescription}; expanded,
 * {@code <item description id>.tooltip.summary} in the palette's primary colour.
 */
public record ItemDescription(List<Component> linesOnShift, List<Component> linesOffShift) {
    public static final String HOLD_FOR_DESCRIPTION = "create.tooltip.holdForDescription";

    public static ItemDescription create(Item item, FontHelper.Palette palette) {
        String base = item.getDescriptionId();
        List<Component> on = new ArrayList<>();
        on.add(Component.translatable(HOLD_FOR_DESCRIPTION).withStyle(palette.primary()));
        // Create also reads the condition, behaviour and control keys and wraps long lines; this
        // stub adds only the summary line, unwrapped.
        on.add(Component.translatable(base + ".tooltip.summary").withStyle(palette.primary()));
        List<Component> off = List.of(Component.translatable(HOLD_FOR_DESCRIPTION).withStyle(palette.primary()));
        return new ItemDescription(List.copyOf(on), off);
    }

    public List<Component> getCurrentLines(boolean detailed) {
        return detailed ? linesOnShift : linesOffShift;
    }

    /** The tooltip modifier that inserts an item's description right after its name. */
    public static class Modifier implements TooltipModifier {
        protected final Item item;
        protected final FontHelper.Palette palette;
        private ItemDescription description;

        public Modifier(Item item, FontHelper.Palette palette) {
            this.item = item;
            this.palette = palette;
        }

        public ItemDescription description() {
            if (description == null) description = ItemDescription.create(item, palette);
            return description;
        }

        @Override
        public void modify(List<Component> tooltip, boolean detailed) {
            List<Component> lines = description().getCurrentLines(detailed);
            tooltip.addAll(Math.min(1, tooltip.size()), lines);
        }
    }
}
