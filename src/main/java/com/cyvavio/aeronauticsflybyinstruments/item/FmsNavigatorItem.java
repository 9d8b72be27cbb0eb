/*
 * Navigator item, one per stack, that stores the UUID of an FMS module in its custom data; bind
 * sets or clears it, and a bound stack glints and shows a different tooltip. When the navigator
 * sits in a navigation table, target lookup and rendering are handed to
 * FmsRegistries.NAVIGATOR_TARGET and FmsNavigatorTableRenderer.
 */
package com.cyvavio.aeronauticsflybyinstruments.item;

import com.mojang.blaze3d.vertex.PoseStack;
import com.cyvavio.aeronauticsflybyinstruments.client.FmsNavigatorTableRenderer;
import com.cyvavio.aeronauticsflybyinstruments.fms.FmsRegistries;

import dev.simulated_team.simulated.content.blocks.nav_table.NavTableBlockEntity;
import dev.simulated_team.simulated.content.blocks.nav_table.navigation_target.RenderableNavigationTarget;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * A navigator that can be bound to an FMS module by its id and used as a navigation table target.
 */
public final class FmsNavigatorItem extends Item implements RenderableNavigationTarget {
    /**
     * Custom-data key holding the bound module's UUID; boundFmsId and bind must agree on it.
     */
    private static final String BOUND_ID = "FmsModuleId";

    public FmsNavigatorItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    /**
     * Returns null, meaning unbound, when the stack has no custom data or the key holds no UUID.
     */
    public static UUID boundFmsId(ItemStack stack) {
        CustomData custom = stack.get(DataComponents.CUSTOM_DATA);
        if (custom == null) return null;
        CompoundTag tag = custom.copyTag();
        return tag.hasUUID(BOUND_ID) ? tag.getUUID(BOUND_ID) : null;
    }

    /**
     * Passing null unbinds by removing the key; other custom-data entries are kept because the
     * existing tag is copied, edited and written back.
     */
    public static void bind(ItemStack stack, UUID id) {
        CustomData custom = stack.get(DataComponents.CUSTOM_DATA);
        CompoundTag tag = custom == null ? new CompoundTag() : custom.copyTag();
        if (id == null) {
            tag.remove(BOUND_ID);
        } else {
            tag.putUUID(BOUND_ID, id);
        }
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    @Override
    public Vec3 getTarget(NavTableBlockEntity navigationTable, ItemStack navigator) {
        // The target position comes from the registered navigator target, which receives both the
        // table and this stack.
        return FmsRegistries.NAVIGATOR_TARGET.getTarget(navigationTable, navigator);
    }

    @Override
    public void renderInNavTable(ItemStack self, NavTableBlockEntity navigationTable, BlockState navigationState,
                                 float partialTicks, PoseStack pose, MultiBufferSource buffer, int light, int overlay) {
        FmsNavigatorTableRenderer.render(self, navigationTable, partialTicks, pose, buffer, light, overlay);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // Bound navigators render with the enchantment glint; unbound ones fall back to the
        // default rule.
        return boundFmsId(stack) != null || super.isFoil(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, net.minecraft.world.item.Item.TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        UUID id = boundFmsId(stack);
        // Only the bound or unbound state is shown; the UUID itself is not written into the
        // tooltip.
        tooltip.add(Component.translatable(id == null
                ? "item.aeronautics_fly_by_instruments.fms_navigator.unbound"
                : "item.aeronautics_fly_by_instruments.fms_navigator.bound"));
    }
}
