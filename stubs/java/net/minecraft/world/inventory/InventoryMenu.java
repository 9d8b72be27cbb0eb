// Stand-in for Minecraft's InventoryMenu (host class, not the real game): the player's own inventory menu.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public class InventoryMenu extends AbstractContainerMenu {
    public static final ResourceLocation BLOCK_ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");

    public final Player owner;

    /**
     * No slots are built, unlike the game's inventory menu.
     */
    public InventoryMenu(Player owner) {
        super(0);
        this.owner = owner;
    }
}
