// Stand-in for Ponder's SceneBuilder (host class, not the real library): records a scene's instructions (framing, idles, world and overlay steps).
package net.createmod.ponder.api.scene;

import java.util.function.Consumer;

import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.instruction.PonderInstruction;
import net.createmod.ponder.foundation.instruction.TickingInstruction;

public class SceneBuilder {
    private final PonderScene scene;
    private final WorldInstructions world;
    private final OverlayInstructions overlay;

    public SceneBuilder(PonderScene scene) {
        this.scene = scene;
        this.world = new WorldInstructions(scene);
        this.overlay = new OverlayInstructions(scene);
    }

    public PonderScene getScene() {
        return scene;
    }

    public WorldInstructions world() {
        return world;
    }

    public OverlayInstructions overlay() {
        return overlay;
    }

    /** The base plate starts at (xOffset, 0, zOffset) and is basePlateSize blocks square. */
    public void configureBasePlate(int xOffset, int zOffset, int basePlateSize) {
        scene.basePlateOffsetX = xOffset;
        scene.basePlateOffsetZ = zOffset;
        scene.basePlateSize = basePlateSize;
    }

    public void scaleSceneView(float factor) {
        scene.scaleFactor = factor;
    }

    public void setSceneOffsetY(float yOffset) {
        scene.yOffset = yOffset;
    }

    /**
     * The plate positions count as shown as soon as this step runs, while Ponder's showBasePlate
     * fades the plate into view as a section.
     */
    public void showBasePlate() {
        addInstruction(PonderInstruction.simple("showBasePlate", s -> {
            s.basePlateShown = true;
            for (int x = 0; x < s.basePlateSize; x++)
                for (int z = 0; z < s.basePlateSize; z++)
                    s.shownPositions().add(new net.minecraft.core.BlockPos(s.basePlateOffsetX + x, 0, s.basePlateOffsetZ + z));
        }));
    }

    /** Holds the scene for the given ticks. */
    public void idle(int ticks) {
        addInstruction(new TickingInstruction(true, ticks));
    }

    public void markAsFinished() {
        addInstruction(PonderInstruction.simple("markAsFinished", PonderScene::markAsFinished));
    }

    public void addInstruction(PonderInstruction instruction) {
        scene.addInstruction(instruction);
    }

    /** A one-shot step that runs the callback when the scene reaches it. */
    public void addInstruction(Consumer<PonderScene> callback) {
        addInstruction(PonderInstruction.simple("callback", callback));
    }
}
