// Stand-in for Create's AllBlocks (host class, not the real mod): the Create blocks this mod names, registered under "create".
package com.simibubi.create;

import com.simibubi.create.content.redstone.displayLink.DisplayLinkBlock;
import com.simibubi.create.content.redstone.link.RedstoneLinkBlock;
import com.simibubi.create.content.redstone.nixieTube.NixieTubeBlock;

import java.util.function.Function;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class AllBlocks {
    static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, Create.ID);

    public static final Entry<DisplayLinkBlock> DISPLAY_LINK = block("display_link", DisplayLinkBlock::new);
    public static final Entry<RedstoneLinkBlock> REDSTONE_LINK = block("redstone_link", RedstoneLinkBlock::new);
    public static final Entry<NixieTubeBlock> ORANGE_NIXIE_TUBE = block("orange_nixie_tube", NixieTubeBlock::new);

    private static <T extends Block> Entry<T> block(String name, Function<BlockBehaviour.Properties, T> factory) {
        // Every block here gets default properties; Create builds each block with its own
        // properties through Registrate.
        return new Entry<>(BLOCKS.register(name, () -> factory.apply(BlockBehaviour.Properties.of())));
    }

    static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
    }

    /** A registered Create block (Registrate's BlockEntry in the real mod). */
    public static final class Entry<T extends Block> {
        private final DeferredHolder<Block, T> holder;

        Entry(DeferredHolder<Block, T> holder) {
            this.holder = holder;
        }

        public T get() {
            return holder.get();
        }

        public BlockState getDefaultState() {
            return get().defaultBlockState();
        }
    }
}
