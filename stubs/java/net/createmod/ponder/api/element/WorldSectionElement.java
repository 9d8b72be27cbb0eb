// Stand-in for Ponder's WorldSectionElement (host class, not the real library): a shown part of the scene's world, with its animation offset.
package net.createmod.ponder.api.element;

import net.createmod.ponder.api.scene.Selection;
import net.minecraft.world.phys.Vec3;

public class WorldSectionElement implements PonderElement {
    private final Selection section;
    private Vec3 offset = Vec3.ZERO;

    public WorldSectionElement(Selection section) {
        this.section = section;
    }

    public void move(Vec3 by) {
        offset = offset.add(by);
    }
}
