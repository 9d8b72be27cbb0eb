// Stand-in for Simulated's RenderableNavigationTarget (host interface, not the real mod): a navigation target that draws itself on the table.
package dev.simulated_team.simulated.content.blocks.nav_table.navigation_target;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.simulated_team.simulated.content.blocks.nav_table.NavTableBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public interface RenderableNavigationTarget extends NavigationTarget {
    void renderInNavTable(ItemStack self, NavTableBlockEntity navigationTable, BlockState navigationState,
                          float partialTicks, PoseStack pose, MultiBufferSource buffer, int light, int overlay);
}
