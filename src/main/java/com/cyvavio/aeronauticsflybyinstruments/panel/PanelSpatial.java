/*
 * Converts table, module and block positions into world coordinates, passing each local point
 * through the logical pose of the Sable sub-level that contains the block entity, or leaving it
 * unchanged when there is none. Reach checks compare these world positions, so a panel on a moving
 * sub-level is measured where it actually is.
 */
package com.cyvavio.aeronauticsflybyinstruments.panel;

import com.cyvavio.aeronauticsflybyinstruments.block.ModularTableBaseBlock;
import com.cyvavio.aeronauticsflybyinstruments.fms.FmsLocation;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

/** Resolves panel-local module positions through Sable's moving sub-level poses. */
public final class PanelSpatial {
    private PanelSpatial() {}

    public static Vec3 moduleWorldPosition(ModularTableBlockEntity table, PanelGrid.Module module) {
        // Buzzers emit from above the panel surface
        double height = module.type().equals("buzzer") ? 0.25 + 0.1875 : 0.25;
        Direction facing = table.getBlockState().getValue(ModularTableBaseBlock.FACING);
        // Panel cells are a third of a block wide, and the point is the footprint centre; for
        // example, column 1 with width 2 gives x = (1 + 1) / 3 ≈ 0.667 before rotation by facing.
        Vec3 localPanel = PanelCoordinates.fromPanel(facing, new Vec3(
                (module.column() + module.width() / 2.0) / 3.0,
                height,
                (module.row() + module.height() / 2.0) / 3.0));
        return toWorld(table, Vec3.atLowerCornerOf(table.getBlockPos()).add(localPanel.x(), localPanel.y(), localPanel.z()));
    }

    public static Vec3 tableWorldPosition(ModularTableBlockEntity table) {
        return toWorld(table, Vec3.atCenterOf(table.getBlockPos()));
    }

    public static Vec3 entityWorldPosition(Entity entity) {
        return FmsLocation.forEntity(entity);
    }
    public static Vec3 blockWorldPosition(BlockEntity blockEntity) {
        return toWorld(blockEntity, Vec3.atCenterOf(blockEntity.getBlockPos()));
    }

    public static boolean canReach(ServerPlayer player, BlockEntity blockEntity) {
        // Reach is allowed within 8 blocks, compared squared against 64.
        return player.level() == blockEntity.getLevel()
                && entityWorldPosition(player).distanceToSqr(blockWorldPosition(blockEntity)) <= 8.0 * 8.0;
    }

    private static Vec3 toWorld(BlockEntity blockEntity, Vec3 local) {
        SubLevel subLevel = Sable.HELPER.getContaining(blockEntity);
        return subLevel == null ? local : subLevel.logicalPose().transformPosition(local);
    }
}
