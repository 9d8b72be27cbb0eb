/*
 * Drives the client screens of an advanced terrain scanner as a player would and checks that each
 * change lands on the server block entity. PacketDistributor's sent log shows which payloads
 * crossed. The first test opens the output screen by using the scanner empty-handed and turns the
 * wheel over labelled rows. It then opens the angle screen through a server reply and scrolls its
 * slider. The second test sends payloads directly and checks that a wrong scanner kind, a distant
 * player or a simple scanner leave the block unchanged and get no screen reply.
 */
package com.cyvavio.aeronauticsflybyinstruments.sensor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvavio.aeronauticsflybyinstruments.avionics.ScannerSide;
import com.cyvavio.aeronauticsflybyinstruments.block.ModBlocks;
import com.cyvavio.aeronauticsflybyinstruments.client.AdvancedTerrainScannerScreen;
import com.cyvavio.aeronauticsflybyinstruments.client.SensorOutputConfigScreen;
import com.cyvavio.aeronauticsflybyinstruments.network.ApplySensorOutputConfigPayload;
import com.cyvavio.aeronauticsflybyinstruments.network.SensorOutputScreenPayload;
import com.cyvavio.aeronauticsflybyinstruments.network.TerrainScannerScreenPayload;
import com.cyvavio.aeronauticsflybyinstruments.network.TerrainScannerSetAnglePayload;
import com.cyvavio.ruilib.ui.Column;
import com.cyvavio.ruilib.ui.Panel;
import com.cyvavio.ruilib.ui.Stack;
import com.cyvavio.ruilib.ui.UiComponent;
import example.ExampleHost;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** The output screen opened by using a scanner, and the opening-angle screen, set the scanner on the server. */
class SensorOutputScreenTest {
    /**
     * Same cell as in TerrainScannerTest.scannerBeforeWall, which places every scanner used here.
     */
    private static final BlockPos SCANNER = new BlockPos(2000, 65, 2000);
    /**
     * Prefix of the translation keys, to which wheelOver appends a row's tooltip key.
     */
    private static final String GUI = "gui.aeronautics_fly_by_instruments.sensor_output.";

    /**
     * Looks the block entity up again on each call, so assertions see the state after the latest
     * payload was handled.
     */
    private static TerrainScannerBlockEntity scanner(ExampleHost host) {
        return (TerrainScannerBlockEntity) host.level.getBlockEntity(SCANNER);
    }

    /** Turns the mouse wheel over the screen row whose label shows the given hover tooltip, as a player does over a stepper. */
    private static void wheelOver(String tooltipKey, double turn) {
        // Probes two columns left of the screen centre in 3-pixel steps, rendering with the
        // pointer at each point, and scrolls at the first point whose drawn text begins the
        // tooltip. The text must be longer than 12 characters so a short label that happens to
        // prefix the tooltip does not match.
        Minecraft minecraft = Minecraft.getInstance();
        String tooltip = Component.translatable(GUI + tooltipKey).getString();
        for (int x : new int[] {minecraft.screen.width / 2 - 86, minecraft.screen.width / 2 - 100}) {
            for (int y = 0; y < minecraft.screen.height; y += 3) {
                if (minecraft.renderScreen(x, y).drawnText().stream()
                        .anyMatch(text -> text.length() > 12 && tooltip.startsWith(text))) {
                    minecraft.scroll(x, y, 0, turn);
                    return;
                }
            }
        }
        // Reaching this line means no probe showed the tooltip, so a layout change fails loudly
        // instead of scrolling the wrong row.
        throw new AssertionError("no row shows " + tooltip);
    }

    @Test
    void outputScreenAndAngleScreenConfigureTheScanner() {
        ExampleHost host = TerrainScannerTest.scannerBeforeWall(ModBlocks.TERRAIN_SCANNER_ADVANCED_ITEM);
        host.tick(10);
        // The wall 9 blocks ahead gives 12 on the north face. getSignal takes the direction
        // pointing back at the block, so SOUTH reads the north face.
        assertEquals(12, host.level.getSignal(SCANNER, Direction.SOUTH));
        // With the hand emptied, the use goes to the scanner. The server answers with an
        // advanced-kind payload, and the client shows the output screen with the unset side drawn
        // as Not set.
        host.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        host.player.useItemOnBlock(Player.hitFace(SCANNER, Direction.SOUTH), InteractionHand.MAIN_HAND);
        assertEquals("advanced", ((SensorOutputScreenPayload) PacketDistributor.sentLog().getLast()).kind());
        assertInstanceOf(SensorOutputConfigScreen.class, Minecraft.getInstance().screen);
        assertTrue(Minecraft.getInstance().renderScreen(0, 0).drawnText().contains("Not set"));

        // Each wheel notch steps one setting: the side goes from unset to FRONT, and the angle
        // goes from 90 down by 5 to 85. Inverting the front channel turns 12 into 15 - 12 = 3 on
        // the north face.
        wheelOver("side_tooltip", 1);
        assertEquals(ScannerSide.FRONT, scanner(host).side());
        wheelOver("angle_tooltip", -1);
        assertEquals(85, scanner(host).openingAngle());
        wheelOver("inverted_signal_tooltip", 1);
        assertTrue(scanner(host).outputConfig().inverted(SensorOutputConfig.Channel.FRONT));
        assertEquals(3, host.level.getSignal(SCANNER, Direction.SOUTH));

        // The angle screen opens with the server's reply to an angle request, and its slider sends the next one.
        PacketDistributor.sendToServer(new TerrainScannerSetAnglePayload(SCANNER, 120));
        AdvancedTerrainScannerScreen angles = assertInstanceOf(AdvancedTerrainScannerScreen.class,
                Minecraft.getInstance().screen);
        assertEquals(120, angles.openingAngle());
        // The slider is found by its place in the tree: the root stack's first child is a framed
        // panel whose column holds the slider as its third child. Changing that layout breaks
        // these casts.
        Panel framed = (Panel) ((Stack) angles.root()).children().get(0);
        UiComponent slider = ((Column) framed.content()).children().get(2);
        // Clearing the log first makes getFirst the slider's own request and getLast the server's
        // reply.
        PacketDistributor.clearLog();
        // One notch inside the slider moves 120 to 125, which reaches the scanner, comes back in
        // the reply, and shows on the screen.
        Minecraft.getInstance().scroll(slider.bounds().x() + 4, slider.bounds().y() + 4, 0, 1);
        assertEquals(125, ((TerrainScannerSetAnglePayload) PacketDistributor.sentLog().getFirst()).openingAngle());
        assertEquals(125, scanner(host).openingAngle());
        assertEquals(125, ((TerrainScannerScreenPayload) PacketDistributor.sentLog().getLast()).openingAngle());
        assertEquals(125, angles.openingAngle());
    }

    @Test
    void mismatchedKindSimpleScannerAndFarPlayerAreIgnored() {
        ExampleHost host = TerrainScannerTest.scannerBeforeWall(ModBlocks.TERRAIN_SCANNER_ADVANCED_ITEM);
        SensorOutputConfig inverted = scanner(host).outputConfig();
        inverted.setInverted(SensorOutputConfig.Channel.FRONT, true);
        // The payload says kind terrain while the block is advanced, so nothing it carries is
        // applied: neither the inverted flag nor the front side.
        PacketDistributor.sendToServer(new ApplySensorOutputConfigPayload(SCANNER, "terrain", 90, "front", inverted));
        assertFalse(scanner(host).outputConfig().inverted(SensorOutputConfig.Channel.FRONT));
        assertEquals(ScannerSide.UNSET, scanner(host).side());

        // Moving the player 30 blocks south makes the angle request come from far away, so the
        // angle stays at 90.
        host.player.setPos(2000.5, 65, 2030.5);
        PacketDistributor.clearLog();
        PacketDistributor.sendToServer(new TerrainScannerSetAnglePayload(SCANNER, 120));
        assertEquals(90, scanner(host).openingAngle());

        // A simple scanner in a fresh host at the same cell also ignores the request and sends no
        // screen payload back. The log is cleared just before, so only this request's traffic is
        // checked.
        ExampleHost simple = TerrainScannerTest.scannerBeforeWall(ModBlocks.TERRAIN_SCANNER_ITEM);
        PacketDistributor.clearLog();
        PacketDistributor.sendToServer(new TerrainScannerSetAnglePayload(SCANNER, 120));
        assertEquals(90, scanner(simple).openingAngle());
        assertTrue(PacketDistributor.sentLog().stream().noneMatch(TerrainScannerScreenPayload.class::isInstance));
    }
}
