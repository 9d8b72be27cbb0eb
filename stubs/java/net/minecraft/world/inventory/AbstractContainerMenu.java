// Stand-in for Minecraft's AbstractContainerMenu (host class, not the real game): an open container (synced, nothing shown).
package net.minecraft.world.inventory;

/**
 * Holds no slots, carried item or menu type, unlike the game's menu.
 */
public abstract class AbstractContainerMenu {
    public final int containerId;
    private int broadcasts;

    protected AbstractContainerMenu(int containerId) {
        this.containerId = containerId;
    }

    /** Sends changed slots to the client; the stand-in only counts the calls. */
    public void broadcastChanges() {
        broadcasts++;
    }
}
