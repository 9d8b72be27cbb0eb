// Stand-in for Create's TooltipModifier (host interface, not the real mod): per-item tooltip additions, registered by item.
package com.simibubi.create.foundation.item;

import com.simibubi.create.api.registry.SimpleRegistry;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;

public interface TooltipModifier {
    SimpleRegistry<Item, TooltipModifier> REGISTRY = SimpleRegistry.create();

    /**
     * Adds to an item's tooltip (the list starts with the item's name); {@code detailed} is true
     * while the description key (shift) is held. The host's tooltip code calls it.
     */
    void modify(List<Component> tooltip, boolean detailed);
}
