/*
 * Checks the client HUD layers by reading back the text a rendered frame draws. The server player
 * does the placing (table, switch, connector, a wire started on it), while the client player's
 * held item and the client's hit result decide what the HUD shows. The module label needs a wrench
 * in the client hand and an aim at a module. The wire preview needs the started wire stack in the
 * client hand and changes with the aim. Key V toggles the wiring view, whose title takes the
 * preview's place until V is pressed again.
 */
package com.cyvavio.aeronauticsflybyinstruments.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvavio.aeronauticsflybyinstruments.block.ModBlocks;
import com.simibubi.create.AllItems;
import example.ExampleHost;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The HUD paints the module label (wrench aimed at a module), the wire preview and the wiring view. */
class HudTest {
    private static final BlockPos FLOOR = new BlockPos(-4200, 70, 4200);

    private static List<String> hud() {
        // Renders a fresh frame on every call, so each assertion and its failure message see the
        // state at that moment.
        return Minecraft.getInstance().renderHud().drawnText();
    }

    @Test
    void hudLayersPaintTheirText() {
        ExampleHost host = new ExampleHost();
        Minecraft minecraft = Minecraft.getInstance();
        // Two stone blocks side by side: the table goes on the first, the wire connector on the
        // second.
        for (int x = 0; x <= 1; x++) host.level.setBlock(FLOOR.offset(x, 0, 0), Blocks.STONE.defaultBlockState(), 3);
        // Both the server and the client player are moved, since the actions run on the server
        // player and the HUD reads the client one.
        host.player.setPos(Vec3.atCenterOf(FLOOR.above(2)));
        host.localPlayer.setPos(Vec3.atCenterOf(FLOOR.above(2)));
        // The label layer is registered under the mod's namespace with this path.
        assertTrue(RegisterGuiLayersEvent.layers().containsKey(
                ResourceLocation.fromNamespaceAndPath(ExampleHost.MOD_ID, "module_config_label")));

        // A wrench aimed at a switch on a table shows the switch's settings.
        BlockPos table = FLOOR.above();
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.MODULAR_TABLE_BASE_ITEM.get()));
        host.player.useItemOnBlock(Player.hitFace(FLOOR, Direction.UP), InteractionHand.MAIN_HAND);
        // Aims at the centre of the table's first cell: cells are a third of a block wide, so
        // column 0 and row 0 give x = z = 1/6, and y 0.26 sits just above the table's bottom
        // quarter.
        BlockHitResult onSwitch = new BlockHitResult(Vec3.atLowerCornerOf(table).add(1 / 6.0, 0.26, 1 / 6.0),
                Direction.UP, table, false);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.SWITCH_MODULE.get()));
        host.player.useItemOnBlock(onSwitch, InteractionHand.MAIN_HAND);
        minecraft.hitResult = onSwitch;
        // Only the server player holds the switch item; the client hand is empty, so nothing is
        // labelled yet.
        assertTrue(hud().isEmpty(), "no label without a wrench");
        host.localPlayer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AllItems.WRENCH.get()));
        // With a wrench in the client hand, the label names the module and its Redstone Link
        // setting.
        assertTrue(hud().containsAll(List.of("Switch", "Redstone Link")), hud().toString());

        // A wire started on a connector previews its length and cost while aimed into the air, and refuses a far aim.
        BlockPos connector = FLOOR.offset(1, 1, 0);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.WIRE_CONNECTOR_ITEM.get()));
        // The connector is placed on top of the second stone block, landing at connector.
        host.player.useItemOnBlock(Player.hitFace(FLOOR.offset(1, 0, 0), Direction.UP), InteractionHand.MAIN_HAND);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.AVIONICS_WIRE.get(), 16));
        // Sixteen wires, and the click on the connector starts a wire from it.
        host.player.useItemOnBlock(Player.hitFace(connector, Direction.UP), InteractionHand.MAIN_HAND);
        // The HUD reads the client hand, so the server's main-hand stack as it is after the click
        // is copied there.
        host.localPlayer.setItemInHand(InteractionHand.MAIN_HAND, host.player.getMainHandItem().copy());
        // No aim at all counts as aiming into the air, which shows the prompt for the next click.
        minecraft.hitResult = null;
        assertTrue(hud().contains("Click a support to add a corner or a connector to finish"), hud().toString());
        // A target 200 blocks east is too far for one span, so the preview reports a line starting
        // with Span too long.
        minecraft.hitResult = new BlockHitResult(Vec3.atCenterOf(connector.offset(200, 0, 0)), Direction.UP,
                connector.offset(200, 0, 0), false);
        assertTrue(hud().stream().anyMatch(line -> line.startsWith("Span too long")), hud().toString());

        // Key V turns the wiring view on: its title replaces the preview; V again turns it off.
        minecraft.tapKey(GLFW.GLFW_KEY_V);
        // The key tap takes effect on the next tick, so the view is checked only after it.
        host.tick(1);
        assertTrue(WiringView.active());
        // The wiring view title is the last line drawn, and the wire prompt is no longer drawn
        // with it.
        assertEquals("WIRING VIEW", hud().get(hud().size() - 1));
        assertFalse(hud().contains("Click a support to add a corner or a connector to finish"));
        minecraft.tapKey(GLFW.GLFW_KEY_V);
        host.tick(1);
        assertFalse(hud().contains("WIRING VIEW"));
    }
}
