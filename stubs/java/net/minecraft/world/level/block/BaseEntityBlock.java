// Stand-in for Minecraft's BaseEntityBlock (host class, not the real game): block with a block entity and ticker helper.
package net.minecraft.world.level.block;

/**
 * Lacks the game's static createTickerHelper.
 */
public abstract class BaseEntityBlock extends Block implements EntityBlock {
    protected BaseEntityBlock(Properties properties) {
        super(properties);
    }
}
