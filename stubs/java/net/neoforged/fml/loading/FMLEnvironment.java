// Stand-in for FML's FMLEnvironment (host class, not the real loader): the running side and production flag, set by the host.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /** Physical side; the host sets it before constructing the mod. */
    public static Dist dist = Dist.CLIENT;
    /** False in a development run. The host sets it before constructing the mod. */
    public static boolean production = true;
}
