// Stand-in for Create's DisplaySource (host class, not the real mod): a block's text for display links, with its config widgets and refresh rate.
package com.simibubi.create.api.behaviour.display;

import com.simibubi.create.api.registry.CreateBuiltInRegistries;
import com.simibubi.create.api.registry.SimpleRegistry;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;
import com.simibubi.create.foundation.gui.ModularGuiLineBuilder;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public abstract class DisplaySource {
    public static final List<MutableComponent> EMPTY = List.of(Component.literal(""));
    public static final MutableComponent EMPTY_LINE = Component.literal("");

    /** Sources bound to block entity types: a display link reading a block entity of the type may use these. */
    public static final SimpleRegistry.Multi<BlockEntityType<?>, DisplaySource> BY_BLOCK_ENTITY = SimpleRegistry.Multi.create();

    /** The lines shown on the target, for the link's source config and the target's size. */
    public abstract List<MutableComponent> provideText(DisplayLinkContext context, DisplayTargetStats stats);

    /** Ticks between passive refreshes of a link reading this source. */
    public int getPassiveRefreshTicks() {
        return 100;
    }

    /** Adds this source's config widgets to one of the two config lines (the first line when isFirstLine). */
    public void initConfigurationWidgets(DisplayLinkContext context, ModularGuiLineBuilder builder, boolean isFirstLine) {
    }

    /** The registry id of this source, or null while it is not registered. */
    public ResourceLocation getId() {
        try {
            return CreateBuiltInRegistries.displaySources().getKey(this);
        } catch (RuntimeException notRegistered) {
            return null;
        }
    }

    /** Suffix of the name's translation key: the registry path unless a source overrides it. */
    protected String getTranslationKey() {
        ResourceLocation id = getId();
        return id == null ? "?" : id.getPath();
    }

    /** The sources bound to the type of this block entity (empty for null). */
    public static List<DisplaySource> allOf(BlockEntity blockEntity) {
        return blockEntity == null ? List.of() : BY_BLOCK_ENTITY.get(blockEntity.getType());
    }
}
