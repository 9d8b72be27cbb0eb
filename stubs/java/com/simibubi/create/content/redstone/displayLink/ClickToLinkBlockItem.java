// Stand-in for Create's ClickToLinkBlockItem (host class, not the real mod): a block item (the display link's) that is first clicked on the block to link to.
package com.simibubi.create.content.redstone.displayLink;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Nothing is overridden here: unlike Create, clicking a block with this item stores no link
 * position.
 */
public class ClickToLinkBlockItem extends BlockItem {
    public ClickToLinkBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }
}
