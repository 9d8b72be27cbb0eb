// Stand-in for Create's AllBlockEntityTypes (host class, not the real mod): the block entity types of the Create blocks this mod names.
package com.simibubi.create;

import com.simibubi.create.content.redstone.nixieTube.NixieTubeBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class AllBlockEntityTypes {
    static final DeferredRegister<BlockEntityType<?>> TYPES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, Create.ID);

    /**
     * Only the orange nixie tube is a valid block here; Create also lists its dyed nixie tubes.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<NixieTubeBlockEntity>> NIXIE_TUBE =
            TYPES.register("nixie_tube", () -> BlockEntityType.Builder.of(
                    (pos, state) -> new NixieTubeBlockEntity(AllBlockEntityTypes.NIXIE_TUBE.get(), pos, state),
                    AllBlocks.ORANGE_NIXIE_TUBE.get()).build(null));

    static void register(IEventBus modBus) {
        TYPES.register(modBus);
    }
}
