/*
 * One long walk through every screen: each device or table module is placed, used bare-handed so
 * its server side sends the payload that opens the screen, painted to text, then clicked. Each
 * click's packet is read back from the packet log, and so is the block entity state it changed on
 * the server. click rebuilds the open HudPanel, finds its clickable or slot areas and clicks the
 * centre of one through the same viewport fit the screen uses, clearing the log first so sent sees
 * only that click's packets. Each section starts from the screen the previous one left open, so
 * the order of steps matters.
 */
package com.cyvavio.aeronauticsflybyinstruments.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvavio.aeronauticsflybyinstruments.block.ModBlocks;
import com.cyvavio.aeronauticsflybyinstruments.network.*;
import com.cyvavio.aeronauticsflybyinstruments.panel.ModularTableBlockEntity;
import com.cyvavio.aeronauticsflybyinstruments.panel.PanelInputData;
import com.cyvavio.aeronauticsflybyinstruments.sensor.RadarAltimeterBlockEntity;
import com.cyvavio.aeronauticsflybyinstruments.sensor.SensorOutputConfig;
import com.cyvavio.aeronauticsflybyinstruments.sensor.TerrainScannerBlockEntity;
import com.cyvavio.ruilib.ui.UiComponent;
import com.cyvavio.ruilib.ui.Column;
import com.cyvavio.ruilib.ui.Panel;
import com.cyvavio.ruilib.ui.Row;
import com.cyvavio.ruilib.ui.Stack;
import com.cyvavio.ruilib.ui.UiScreen;
import example.ExampleHost;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Each screen opens on the client from the payload its server side sends, paints, and a click sends back. */
class ScreensTest {
    private static final BlockPos FLOOR = new BlockPos(4000, 80, 4000);
    private ExampleHost host;

    /**
     * Places the item on top of the given block.
     */
    private void place(ItemLike item, BlockPos on) {
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        host.player.useItemOnBlock(Player.hitFace(on, Direction.UP), InteractionHand.MAIN_HAND);
    }

    /**
     * An empty hand makes the click the block's own use, which opens its screen.
     */
    private void use(BlockPos pos) {
        host.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        host.player.useItemOnBlock(Player.hitFace(pos, Direction.UP), InteractionHand.MAIN_HAND);
    }

    private void clickCell(BlockPos table, int column, int row) {
        // Centre of a cell in the table's 3 by 3 grid: column 2, row 2 gives (5/6, 0.26, 5/6)
        // inside the block.
        Vec3 at = Vec3.atLowerCornerOf(table).add(column / 3.0 + 1 / 6.0, 0.26, row / 3.0 + 1 / 6.0);
        host.player.useItemOnBlock(new BlockHitResult(at, Direction.UP, table, false), InteractionHand.MAIN_HAND);
    }

    /**
     * Modules always go into cell (0, 0); the hand is emptied so the next clickCell is a
     * bare-handed use.
     */
    private void placeModule(ItemLike module, BlockPos table) {
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(module));
        clickCell(table, 0, 0);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    /** Clicks the middle of the open panel's index-th clickable area (from the end when negative), or of a slot. */
    private static void click(int index, boolean slot) {
        Minecraft minecraft = Minecraft.getInstance();
        HudScreen screen = (HudScreen) minecraft.screen;
        // Draws the panel at the origin with the mouse at (-1, -1), over nothing, and keeps each
        // returned hit area as x0, y0, x1, y1.
        HudPanel panel = screen.build();
        List<int[]> areas = panel.draw(new GuiGraphics(screen.width, screen.height), minecraft.font, 0, 0, -1, -1,
                new HudPanel.Changes()).stream().map(hit -> new int[] {hit.x0(), hit.y0(), hit.x1(), hit.y1()}).toList();
        // Slot mode swaps the clickable areas for the panel's slot areas.
        if (slot) areas = panel.slotAreas().stream().map(area -> new int[] {area.x0(), area.y0(), area.x1(), area.y1()}).toList();
        // A negative index counts from the end: -1 is the last area, -2 the one before.
        int[] area = areas.get(index < 0 ? areas.size() + index : index);
        // Maps panel coordinates to screen coordinates: an area from 10 to 30 in x, with viewport
        // x 100 and scale 2, is clicked at 100 + 20 * 2 = 140.
        HudViewport viewport = HudViewport.fit(screen.width, screen.height, panel.width(), panel.height(), 0);
        PacketDistributor.clearLog();
        minecraft.click(viewport.x() + (area[0] + area[2]) / 2.0 * viewport.scale(),
                viewport.y() + (area[1] + area[3]) / 2.0 * viewport.scale(), 0);
    }

    private static List<String> paint(Class<?> screen) {
        assertInstanceOf(screen, Minecraft.getInstance().screen);
        return Minecraft.getInstance().renderScreen(0, 0).drawnText();
    }

    private static <T> T sent(Class<T> type) {
        // Returns the first logged packet of the type and throws NoSuchElementException when the
        // click sent none, so each call also checks that the packet was sent.
        return PacketDistributor.sentLog().stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
    }

    @Test
    void everyScreenOpensFromItsPayloadPaintsAndSendsBack() {
        host = new ExampleHost();
        for (int x = -3; x <= 3; x++)
            for (int z = -3; z <= 3; z++) host.level.setBlock(FLOOR.offset(x, 0, z), Blocks.STONE.defaultBlockState(), 3);
        host.player.setPos(Vec3.atCenterOf(FLOOR.above(2)));

        BlockPos computer = FLOOR.offset(3, 1, 3);
        place(ModBlocks.AVIONICS_COMPUTER_ITEM.get(), computer.below());
        use(computer);
        assertTrue(paint(AvionicsComputerScreen.class).contains("Avionics Computer"));
        // The last area is the test action; the repainted screen marks it with » TEST.
        click(-1, false);
        assertEquals("test", sent(AvionicsComputerControlPayload.class).action());
        assertTrue(paint(AvionicsComputerScreen.class).contains("» TEST"));

        BlockPos aru = FLOOR.offset(3, 1, -3);
        place(ModBlocks.ATTITUDE_REFERENCE_UNIT_ITEM.get(), aru.below());
        use(aru);
        assertTrue(paint(AttitudeReferenceScreen.class).contains("Attitude Reference Unit"));
        // The first click on area 1 brings up the view with Calibrate; the second click on the
        // same area sends it, and the server answers with a screen payload for the ARU's position.
        click(1, false);
        assertTrue(paint(AttitudeReferenceScreen.class).contains("Calibrate"));
        click(1, false);
        assertEquals("calibrate", sent(AttitudeReferenceActionPayload.class).action());
        assertEquals(aru, sent(AttitudeReferenceScreenPayload.class).position());

        BlockPos altimeter = FLOOR.offset(-3, 1, 3);
        place(ModBlocks.RADAR_ALTIMETER_ITEM.get(), altimeter.below());
        use(altimeter);
        assertTrue(paint(SensorOutputConfigScreen.class).contains("Radar Altimeter"));
        // Area 0 inverts the altitude channel, both in the config sent and on the server block
        // entity.
        click(0, false);
        SensorOutputConfig config = ((RadarAltimeterBlockEntity) host.level.getBlockEntity(altimeter)).outputConfig();
        assertTrue(sent(ApplySensorOutputConfigPayload.class).config().inverted(SensorOutputConfig.Channel.ALTITUDE));
        assertTrue(config.inverted(SensorOutputConfig.Channel.ALTITUDE));
        // The lamp module is put in the client inventory's first slot; clicking the first slot
        // area opens the frequency picker, and picking the ninth slot area from the end makes the
        // lamp the altitude channel's first frequency item.
        host.localPlayer.getInventory().setItem(0, new ItemStack(ModBlocks.LAMP_MODULE.get()));
        click(0, true);
        assertTrue(paint(FrequencyPickerScreen.class).contains("Link Frequency"));
        click(-9, true);
        sent(ApplySensorOutputConfigPayload.class);
        assertSame(ModBlocks.LAMP_MODULE.get(), ((RadarAltimeterBlockEntity) host.level.getBlockEntity(altimeter))
                .outputConfig().frequencies(SensorOutputConfig.Channel.ALTITUDE).first().getItem());

        BlockPos scanner = FLOOR.offset(-3, 1, -3);
        place(ModBlocks.TERRAIN_SCANNER_ADVANCED_ITEM.get(), scanner.below());
        // An opening angle of 200 is out of range and dropped, so the frequency picker stays open;
        // 120 opens the scanner screen showing it.
        PacketDistributor.sendToServer(new TerrainScannerSetAnglePayload(scanner, 200));
        assertInstanceOf(FrequencyPickerScreen.class, Minecraft.getInstance().screen, "an angle out of range is dropped");
        PacketDistributor.sendToServer(new TerrainScannerSetAnglePayload(scanner, 120));
        assertTrue(paint(AdvancedTerrainScannerScreen.class).containsAll(List.of("Advanced Terrain Scanner", "120")));
        // Walks the screen's component tree: the root Stack's first child is the framed Panel,
        // whose Column holds the reset Row as its fifth child, with the reset button first in that
        // row.
        Panel framed = (Panel) ((Stack) ((UiScreen) Minecraft.getInstance().screen).root()).children().get(0);
        UiComponent reset = ((Row) ((Column) framed.content()).children().get(4)).children().get(0);
        PacketDistributor.clearLog();
        // Clicks two pixels inside the button's top-left corner; the reset sends 90 and the server
        // takes it.
        Minecraft.getInstance().click(reset.bounds().x() + 2, reset.bounds().y() + 2, 0);
        assertEquals(90, sent(TerrainScannerSetAnglePayload.class).openingAngle());
        assertEquals(90, ((TerrainScannerBlockEntity) host.level.getBlockEntity(scanner)).openingAngle());

        BlockPos panel = FLOOR.offset(-1, 1, 0), fms = FLOOR.offset(1, 1, -2), indicator = FLOOR.offset(1, 1, 2);
        for (BlockPos table : List.of(panel, fms, indicator)) place(ModBlocks.MODULAR_TABLE_BASE_ITEM.get(), table.below());
        placeModule(ModBlocks.SWITCH_MODULE.get(), panel);
        // Cell (2, 2) is empty, since the switch sits in (0, 0), so the bare-handed click opens
        // the table's own panel, whose last area is mute.
        clickCell(panel, 2, 2);
        assertTrue(paint(PanelScreen.class).contains("Flight Panel"));
        click(-1, false);
        assertEquals("mute", sent(PanelActionPayload.class).action());
        assertTrue(((ModularTableBlockEntity) host.level.getBlockEntity(panel)).muted());
        assertTrue(paint(PanelScreen.class).contains("Unmute"));

        host.player.setShiftKeyDown(true);
        // Sneaking while clicking the switch's cell opens its input settings, where area 1 picks
        // GPWS Inhibit.
        clickCell(panel, 0, 0);
        host.player.setShiftKeyDown(false);
        assertTrue(paint(PanelInputScreen.class).contains("GPWS Inhibit"));
        click(1, false);
        sent(ConfigurePanelInputPayload.class);
        assertEquals(PanelInputData.SwitchAction.GPWS_INHIBIT, ((ModularTableBlockEntity) host.level.getBlockEntity(panel))
                .inputDataAt(0, 0).orElseThrow().switchAction());

        placeModule(ModBlocks.ATTITUDE_INDICATOR_MODULE.get(), indicator);
        clickCell(indicator, 0, 0);
        assertTrue(paint(AttitudeIndicatorScreen.class).contains("Attitude Indicator"));
        // Area 0 switches the indicator's altitude tape off.
        click(0, false);
        sent(AttitudeIndicatorActionPayload.class);
        assertFalse(((ModularTableBlockEntity) host.level.getBlockEntity(indicator)).attitudeIndicatorAt(0, 0)
                .orElseThrow().altitudeTape());

        placeModule(ModBlocks.FMS_MODULE.get(), fms);
        clickCell(fms, 0, 0);
        assertTrue(paint(FmsScreen.class).contains("Flight Management System"));
        // The last area opens the new waypoint form; -2 is its confirm button.
        click(-1, false);
        assertTrue(paint(FmsWaypointScreen.class).contains("New Waypoint"));
        click(-2, false);
        // With no name the form shows an error and sends nothing, which the log cleared by that
        // click proves.
        assertTrue(paint(FmsWaypointScreen.class).contains("» Enter a name"), "a nameless waypoint is refused");
        assertTrue(PacketDistributor.sentLog().isEmpty());
        // Area 0 is the name field; after typing, confirm sends create and the FMS list and server
        // data both hold Alpha.
        click(0, false);
        Minecraft.getInstance().typeText("Alpha");
        click(-2, false);
        assertEquals("create", sent(FmsActionPayload.class).action());
        assertTrue(paint(FmsScreen.class).contains("Alpha"));
        assertEquals("Alpha", ((ModularTableBlockEntity) host.level.getBlockEntity(fms)).fmsAt(0, 0).orElseThrow()
                .data().waypoints().get(0).name());
    }
}
