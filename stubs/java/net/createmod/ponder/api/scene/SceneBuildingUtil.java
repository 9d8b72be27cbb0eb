// Stand-in for Ponder's SceneBuildingUtil (host class, not the real library): selection and position helpers handed to a storyboard.
package net.createmod.ponder.api.scene;

import java.util.function.IntSupplier;

public class SceneBuildingUtil {
    /**
     * This stub offers only select(); Ponder's SceneBuildingUtil also offers vector() and grid().
     */
    private final SelectionUtil select;

    /** sceneSize gives the base plate size (read at each call, so configureBasePlate may change it). */
    public SceneBuildingUtil(IntSupplier sceneSize) {
        this.select = new SelectionUtil(sceneSize);
    }

    public SelectionUtil select() {
        return select;
    }
}
