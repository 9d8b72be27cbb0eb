// Stand-in for Create's IHaveGoggleInformation (host interface, not the real mod): a block entity that adds lines to the goggle overlay.
package com.simibubi.create.api.equipment.goggles;

import java.util.List;

import net.minecraft.network.chat.Component;

public interface IHaveGoggleInformation {
    /**
     * Adds this block's lines to the goggle tooltip; returns true when lines were added (the
     * overlay is shown only then).
     */
    default boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        return false;
    }
}
