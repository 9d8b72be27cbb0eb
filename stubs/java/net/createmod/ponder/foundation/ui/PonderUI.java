// Stand-in for Ponder's PonderUI (host class, not the real library): the Ponder screen; while open it plays its scene one step per screen tick (drawing nothing).
package net.createmod.ponder.foundation.ui;

import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class PonderUI extends Screen {
    private final PonderScene scene;

    public PonderUI(PonderScene scene) {
        super(Component.literal(scene == null || scene.getTitle().isEmpty() ? "Ponder" : scene.getTitle()));
        this.scene = scene;
    }

    @Override
    public void tick() {
        super.tick();
        if (scene != null) scene.tick();
    }
}
