/*
 * Item for the basic lamp module, plus the shared place routine that the other module items call
 * with their own type string.
 */
package com.cyvavio.aeronauticsflybyinstruments.item;

import com.cyvavio.aeronauticsflybyinstruments.panel.ModularTableBlockEntity;
import com.cyvavio.aeronauticsflybyinstruments.panel.TableInteraction;
import com.cyvavio.aeronauticsflybyinstruments.panel.TablePanel;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public final class LampModuleItem extends Item {
    public LampModuleItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        return place(context, "lamp");
    }

    /**
     * Checks run in order and stop at the first failure: the placement rule for the type, a
     * modular table at the clicked block (PASS otherwise, so normal block use goes on), an exposed
     * grid cell under the click, a held module of the same type, and free space for its width and
     * height.
     */
    static InteractionResult place(UseOnContext context, String type) {
        if (!TableInteraction.validPlacement(context, type)) return InteractionResult.FAIL;
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        if (!(level.getBlockEntity(pos) instanceof ModularTableBlockEntity table)) return InteractionResult.PASS;
        TableInteraction.Target target = TableInteraction.target(table, context.getClickedFace(), context.getClickLocation());
        if (!target.exposed()) return InteractionResult.FAIL;
        TableInteraction.HeldModule held = TableInteraction.heldModule(context.getPlayer()).orElse(null);
        if (held == null || !held.type().equals(type)) return InteractionResult.FAIL;
        int column = target.column();
        int row = target.row();
        if (!TablePanel.canFit(table, column, row, held.width(), held.height())) return InteractionResult.FAIL;
        // Only the server changes the table and the inventory; the client returns success without
        // placing, so the arm swings.
        if (!level.isClientSide) {
            // FMS modules carry the data stored on the held stack into the table; other types pass
            // null.
            boolean placed = table.placeRotated(type, column, row, held.rotation(),
                    type.equals("fms") ? FmsModuleItem.load(context.getItemInHand()) : null,
                    context.getHorizontalDirection());
            if (!placed) return InteractionResult.FAIL;
            // One item is removed only after placement succeeded, and the menu is rebroadcast so
            // the client sees the new count.
            context.getItemInHand().consume(1, context.getPlayer());
            context.getPlayer().getInventory().setChanged();
            context.getPlayer().containerMenu.broadcastChanges();
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
