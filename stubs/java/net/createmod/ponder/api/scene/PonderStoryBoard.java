// Stand-in for Ponder's PonderStoryBoard (host interface, not the real library): a function that writes one scene's instructions.
package net.createmod.ponder.api.scene;

@FunctionalInterface
public interface PonderStoryBoard {
    void program(SceneBuilder scene, SceneBuildingUtil util);
}
