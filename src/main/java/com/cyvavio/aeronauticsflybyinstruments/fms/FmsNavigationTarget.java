/*
 * A navigation target that points a nav table at the waypoint selected on the FMS module bound to
 * the navigator item. It resolves only on the server, only while that module is loaded and within
 * reach of the table, and only when the waypoint lies in the table's current dimension; every
 * other case gives null.
 */
package com.cyvavio.aeronauticsflybyinstruments.fms;

import com.cyvavio.aeronauticsflybyinstruments.item.FmsNavigatorItem;

import dev.simulated_team.simulated.content.blocks.nav_table.NavTableBlockEntity;
import dev.simulated_team.simulated.content.blocks.nav_table.navigation_target.NavigationTarget;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class FmsNavigationTarget implements NavigationTarget {
    @Override
    public boolean equals(Object other) {
        // The target is stateless, so every instance is equal to every other.
        return other instanceof FmsNavigationTarget;
    }

    @Override
    public int hashCode() {
        return FmsNavigationTarget.class.hashCode();
    }

    @Override
    public Vec3 getTarget(NavTableBlockEntity navigationTable, ItemStack navigator) {
        Level level;
        try {
            // The level is fetched through reflection, and any reflection failure yields no
            // target.
            Object value = navigationTable.getClass().getMethod("getLevel").invoke(navigationTable);
            level = value instanceof Level found ? found : null;
        } catch (ReflectiveOperationException failure) {
            return null;
        }
        if (level == null || level.isClientSide) return null;
        var moduleId = FmsNavigatorItem.boundFmsId(navigator);
        if (moduleId == null) return null;
        var module = FmsModuleIndex.find(level, moduleId);
        if (module == null) return null;
        boolean sameContraption = FmsLocation.subLevel(module) != null
                && FmsLocation.subLevel(module) == navigationTable.subLevel;
        double range = FmsLocation.forBlockEntity(module)
                .distanceToSqr(navigationTable.getProjectedSelfPos());
        if (!FmsNavigatorRange.reachable(sameContraption, range)) return null;
        FmsModuleData data = module.findFmsById(moduleId).map(found -> found.data()).orElse(null);
        if (data == null) return null;
        FmsWaypoint waypoint = data.selectedWaypoint().orElse(null);
        return waypoint == null || !waypoint.dimension().equals(level.dimension().location().toString())
                ? null
                : new Vec3(waypoint.x(), waypoint.y(), waypoint.z());
    }
}
