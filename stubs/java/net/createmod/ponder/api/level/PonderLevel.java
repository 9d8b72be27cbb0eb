// Stand-in for Ponder's PonderLevel (host class, not the real library): the small client-side level a Ponder scene plays in.
package net.createmod.ponder.api.level;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class PonderLevel extends Level {
    public static final ResourceKey<Level> PONDER = ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("ponder", "ponder"));

    public PonderLevel() {
        super(PONDER, true);
    }
}
