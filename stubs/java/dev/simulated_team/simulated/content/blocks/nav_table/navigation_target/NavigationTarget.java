// Stand-in for Simulated's NavigationTarget (host interface, not the real mod): what a held item makes a navigation table point at.
package dev.simulated_team.simulated.content.blocks.nav_table.navigation_target;

import dev.simulated_team.simulated.content.blocks.nav_table.NavTableBlockEntity;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public interface NavigationTarget {
    /** The world position the table should point at, or null for no target. */
    @Nullable
    Vec3 getTarget(NavTableBlockEntity navigationTable, ItemStack navigator);
}
