/*
 * Handles right-clicks on modular tables and maps a hit point onto the table's grid of cells and
 * placed modules. `onRightClick` swallows off-hand clicks made with module items or wrenches. For
 * main-hand clicks it calls `target` and `claimsClick`, and when the table claims the click it
 * forces block use instead of item use. `moduleType`, `heldModule` and `validPlacement` identify
 * module items and their rotated footprints for placement code.
 */
package com.cyvavio.aeronauticsflybyinstruments.panel;

import com.cyvavio.aeronauticsflybyinstruments.block.ModularTableBaseBlock;
import com.cyvavio.aeronauticsflybyinstruments.item.AttitudeIndicatorModuleItem;
import com.cyvavio.aeronauticsflybyinstruments.item.ButtonModuleItem;
import com.cyvavio.aeronauticsflybyinstruments.item.BuzzerModuleItem;
import com.cyvavio.aeronauticsflybyinstruments.item.DialModuleItem;
import com.cyvavio.aeronauticsflybyinstruments.item.FmsModuleItem;
import com.cyvavio.aeronauticsflybyinstruments.item.LampModule2x1Item;
import com.cyvavio.aeronauticsflybyinstruments.item.LampModuleItem;
import com.cyvavio.aeronauticsflybyinstruments.item.SwitchModuleItem;
import com.cyvavio.aeronauticsflybyinstruments.network.PanelNetwork;
import com.simibubi.create.content.redstone.displayLink.ClickToLinkBlockItem;

import java.util.Optional;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/** Click handling and target geometry for module placement and removal. */
public final class TableInteraction {
    private TableInteraction() {}
    public static void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        // Clicks into unloaded chunks are left untouched.
        if (!event.getLevel().hasChunkAt(event.getPos())) return;
        if (!(event.getLevel().getBlockEntity(event.getPos()) instanceof ModularTableBlockEntity table)) return;
        Player player = event.getEntity();
        // Cancelling the off-hand click with a sided success stops the off-hand module or wrench
        // from acting on the table.
        if (event.getHand() == InteractionHand.OFF_HAND
                && (isModule(player.getOffhandItem()) || ModularTableBaseBlock.isCreateWrench(player.getOffhandItem()))) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.sidedSuccess(event.getLevel().isClientSide));
        } else if (event.getHand() == InteractionHand.MAIN_HAND
                && claimsClick(player.getMainHandItem(), target(table, event.getHitVec().getDirection(), event.getHitVec().getLocation()))) {
            event.setUseBlock(TriState.TRUE);
            event.setUseItem(TriState.FALSE);
        }
    }
    public static boolean claimsClick(ItemStack held, Target target) {
        // Wrenches and click-to-link items are never claimed, so their own behaviour runs. An
        // empty hand claims any interactive target, while a held item claims the click only when
        // it lands on a placed module.
        if (ModularTableBaseBlock.isCreateWrench(held) || held.getItem() instanceof ClickToLinkBlockItem) return false;
        return held.isEmpty() ? target.interactive() : target.module() != null;
    }

    public record Target(int column, int row, TablePanel.Placed module, boolean exposed) {
        /**
         * A target is interactive when the hit lands on the exposed panel face or on a placed
         * module.
         */
        public boolean interactive() { return exposed || module != null; }
    }

    public record HeldModule(String type, int width, int height, int rotation) {}

    public static Optional<HeldModule> heldModule(Player player) {
        if (player == null) return Optional.empty();
        return moduleType(player.getMainHandItem()).map(type -> {
            // Rotation comes from `PanelNetwork` per player and type, and the width and height are
            // the footprint after that rotation.
            int rotation = PanelNetwork.heldRotation(player, type);
            var size = ModuleRotation.footprint(type, rotation);
            return new HeldModule(type, size.width(), size.height(), rotation);
        });
    }

    public static Optional<String> moduleType(ItemStack stack) {
        if (stack.isEmpty()) return Optional.empty();
        Item item = stack.getItem();
        // Maps each known module item class to its type string; any other item yields an empty
        // result.
        String type = item instanceof LampModuleItem ? "lamp"
                : item instanceof LampModule2x1Item ? "lamp_2x1"
                : item instanceof BuzzerModuleItem ? "buzzer"
                : item instanceof FmsModuleItem ? "fms"
                : item instanceof AttitudeIndicatorModuleItem ? "attitude_indicator"
                : item instanceof SwitchModuleItem ? "switch"
                : item instanceof ButtonModuleItem ? "button"
                : item instanceof DialModuleItem ? "dial" : null;
        return Optional.ofNullable(type);
    }
    public static boolean isModule(ItemStack stack) {
        return moduleType(stack).isPresent();
    }
    public static boolean validPlacement(UseOnContext context, String type) {
        Player player = context.getPlayer();
        ItemStack stack = context.getItemInHand();
        // Placement requires the main hand, that exact stack object in the main hand, build
        // permission, and a type equal to the requested one.
        if (player == null || context.getHand() != InteractionHand.MAIN_HAND
                || stack.isEmpty() || stack != player.getMainHandItem() || !player.mayBuild()) return false;
        return moduleType(stack).filter(type::equals).isPresent();
    }

    public static Target target(ModularTableBlockEntity table, Direction hitFace, Vec3 worldHit) {
        Direction facing = table.getBlockState().getValue(ModularTableBaseBlock.FACING);
        Vec3 localWorld = worldHit.subtract(Vec3.atLowerCornerOf(table.getBlockPos()));
        Vec3 hit = PanelCoordinates.toPanel(facing, localWorld);
        // A non-finite panel-space coordinate yields cell (-1, -1) with no module and not exposed.
        if (!Double.isFinite(hit.x()) || !Double.isFinite(hit.y()) || !Double.isFinite(hit.z()))
            return new Target(-1, -1, null, false);
        for (var placed : TablePanel.covering(table)) {
            var module = placed.module();
            // Each module's hit box is inset 0.06 from its cell edges; for example, column 0 with
            // width 1 spans x from 0.06 to about 0.273.
            double minX = placed.column() / 3.0 + 0.06;
            double minZ = placed.row() / 3.0 + 0.06;
            double maxX = (placed.column() + module.width()) / 3.0 - 0.06;
            double maxZ = (placed.row() + module.height()) / 3.0 - 0.06;
            double top = PanelCoordinates.moduleTop(module.type(), facing);
            // The hit must lie just above the 0.25 surface and no higher than the module's top,
            // with 1e-7 tolerance on every bound. The first matching module wins, and it counts as
            // exposed only when the face hit was the panel face.
            if (hit.y() > 0.2500001 && hit.y() <= top + 0.0000001
                    && hit.x() >= minX - 0.0000001 && hit.x() <= maxX + 0.0000001
                    && hit.z() >= minZ - 0.0000001 && hit.z() <= maxZ + 0.0000001) {
                return new Target(placed.column(), placed.row(), placed, hitFace == facing);
            }
        }
        int column = PanelCoordinates.cell(hit.x()), row = PanelCoordinates.cell(hit.z());
        // Without a module hit, the cell counts as exposed only on the panel face, at non-negative
        // indices, and with y between about 0.25 and 0.5. The local module is looked up only in
        // that case.
        boolean exposed = hitFace == facing && column >= 0 && row >= 0
                && hit.y() >= 0.2499999 && hit.y() <= 0.5 + 0.0000001;
        return new Target(column, row, exposed ? TablePanel.localAt(table, column, row).orElse(null) : null, exposed);
    }
    public static boolean canReach(ServerPlayer player, ModularTableBlockEntity table) {
        // Unlike `PanelSpatial.canReach`, this also requires the table's chunk to be loaded, and
        // it measures distance to the table centre.
        return player.level() == table.getLevel()
                && player.level().hasChunkAt(table.getBlockPos())
                && PanelSpatial.entityWorldPosition(player)
                .distanceToSqr(PanelSpatial.tableWorldPosition(table)) <= 8.0 * 8.0;
    }
}
