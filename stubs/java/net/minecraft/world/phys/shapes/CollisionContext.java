// Stand-in for Minecraft's CollisionContext (host class, not the real game): who is colliding, for shape lookups.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    CollisionContext EMPTY = new CollisionContext() {
    };

    static CollisionContext empty() {
        return EMPTY;
    }
}
