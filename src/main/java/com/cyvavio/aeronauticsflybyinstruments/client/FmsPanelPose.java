/*
 * Works out where an FMS panel sits in the world and which way it faces, for the FMS screen's
 * airship-relative bearing. The table's local positions and normals are mapped through the pose of
 * the Sable sub-level that contains it, if there is one. FmsMountedPose does the resolving, and
 * the record keeps its position, its heading and whether that heading came from a reference unit.
 */
package com.cyvavio.aeronauticsflybyinstruments.client;

import com.cyvavio.aeronauticsflybyinstruments.fms.FmsMountedPose;
import com.cyvavio.aeronauticsflybyinstruments.panel.ModularTableBlockEntity;
import com.cyvavio.aeronauticsflybyinstruments.panel.PanelGrid;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.function.UnaryOperator;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

record FmsPanelPose(Vec3 position, double heading, boolean fromReferenceUnit) {
    /**
     * partialTick matters only on a client sub-level, whose interpolated render pose is used;
     * other sub-levels use their logical pose. A table outside any sub-level keeps identity
     * transforms, so its local coordinates are already world coordinates.
     */
    static FmsPanelPose of(ModularTableBlockEntity table, PanelGrid.Module module, float partialTick) {
        UnaryOperator<Vec3> toWorldPosition = UnaryOperator.identity();
        UnaryOperator<Vec3> toWorldNormal = UnaryOperator.identity();
        if (Sable.HELPER.getContaining(table) instanceof SubLevel subLevel) {
            Pose3dc pose = subLevel instanceof ClientSubLevel client
                    ? client.renderPose(partialTick)
                    : subLevel.logicalPose();
            toWorldPosition = pose::transformPosition;
            toWorldNormal = pose::transformNormal;
        }
        return from(FmsMountedPose.of(table, module, toWorldPosition, toWorldNormal));
    }

    static FmsPanelPose resolve(Vec3 position, Vec3 nose, Vec3 screenUp, Vec3 screenNormal) {
        return from(FmsMountedPose.resolve(position, nose, screenUp, screenNormal));
    }

    private static FmsPanelPose from(FmsMountedPose pose) {
        return new FmsPanelPose(pose.position(), pose.heading(), pose.fromReferenceUnit());
    }

    /** The panel's world pose, or null when it is not loaded or no longer holds an FMS. */
    static FmsPanelPose inWorld(BlockPos position, int column, int row) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || !(minecraft.level.getBlockEntity(position) instanceof ModularTableBlockEntity table)) {
            return null;
        }
        // A grid cell that is empty or holds any module type other than "fms" also gives null, so
        // callers must treat null as meaning there is no pose.
        PanelGrid.Module module = table.grid().at(column, row)
                .filter(found -> found.type().equals("fms"))
                .orElse(null);
        if (module == null) {
            return null;
        }
        return of(table, module, minecraft.getTimer().getGameTimeDeltaPartialTick(false));
    }
}
