// Stand-in for Create's AllItems (host class, not the real mod): the wrench and the block items of the Create blocks this mod names.
package com.simibubi.create;

import com.simibubi.create.content.equipment.wrench.WrenchItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class AllItems {
    /**
     * Only these three of Create's items are registered here, so any other Create item looked up
     * is absent.
     */
    static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, Create.ID);

    public static final DeferredHolder<Item, WrenchItem> WRENCH =
            ITEMS.register("wrench", () -> new WrenchItem(new Item.Properties().stacksTo(1)));
    public static final DeferredHolder<Item, BlockItem> REDSTONE_LINK =
            ITEMS.register("redstone_link", () -> new BlockItem(AllBlocks.REDSTONE_LINK.get(), new Item.Properties()));
    public static final DeferredHolder<Item, BlockItem> ORANGE_NIXIE_TUBE =
            ITEMS.register("orange_nixie_tube", () -> new BlockItem(AllBlocks.ORANGE_NIXIE_TUBE.get(), new Item.Properties()));

    static void register(IEventBus modBus) {
        ITEMS.register(modBus);
    }
}
