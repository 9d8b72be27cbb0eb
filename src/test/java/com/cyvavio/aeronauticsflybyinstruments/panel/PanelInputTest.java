/*
 * Tests switch, button and dial modules: operating them by click and scroll, configuring them
 * through their input screen with the server-issued token, and the link signals and computer
 * events they produce. It also tests rotating a held module with the mouse wheel before placing
 * it. Tables and modules come from the ModularTableTest helpers. configure wraps the screen round
 * trip: sneak-click, copy the sent PanelInputData, change it, send it back. The last test docks a
 * table on an avionics computer to show inputs driving GPWS settings, FMS selection and a timed
 * redstone link pulse.
 */
package com.cyvavio.aeronauticsflybyinstruments.panel;

import static com.cyvavio.aeronauticsflybyinstruments.panel.ModularTableTest.A;
import static com.cyvavio.aeronauticsflybyinstruments.panel.ModularTableTest.cell;
import static com.cyvavio.aeronauticsflybyinstruments.panel.ModularTableTest.hostWithTables;
import static com.cyvavio.aeronauticsflybyinstruments.panel.ModularTableTest.install;
import static com.cyvavio.aeronauticsflybyinstruments.panel.ModularTableTest.table;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvavio.aeronauticsflybyinstruments.block.ModBlocks;
import com.cyvavio.aeronauticsflybyinstruments.client.PanelInputScreen;
import com.cyvavio.aeronauticsflybyinstruments.network.ConfigurePanelInputPayload;
import com.cyvavio.aeronauticsflybyinstruments.network.PanelInputScreenPayload;
import com.cyvavio.aeronauticsflybyinstruments.network.PanelScrollPayload;
import com.cyvavio.aeronauticsflybyinstruments.network.SyncModuleRotationPayload;
import com.cyvavio.aeronauticsflybyinstruments.sensor.SensorOutputConfig;
import com.simibubi.create.Create;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler.Frequency;
import dan200.computercraft.api.test.StandInComputer;
import example.ExampleHost;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.createmod.catnip.data.Couple;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import com.simibubi.create.AllItems;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Operating and configuring switch / button / dial modules, and rotating held modules. */
class PanelInputTest {
    /**
     * Puts a switch at 0,0, a button at 1,0 and a dial at 2,0 on table A, all with default
     * settings. The hand is emptied so that later clicks operate the modules rather than install
     * into them.
     */
    static ExampleHost withInputs() {
        ExampleHost host = hostWithTables(A);
        install(host, ModBlocks.SWITCH_MODULE.get(), A, 0, 0);
        install(host, ModBlocks.BUTTON_MODULE.get(), A, 1, 0);
        install(host, ModBlocks.DIAL_MODULE.get(), A, 2, 0);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        return host;
    }

    /**
     * Builds a +1 scroll aimed at the cell's hit point on A's top face.
     */
    static PanelScrollPayload scroll(int column, int row) {
        BlockHitResult hit = cell(A, column, row);
        return new PanelScrollPayload(A, Direction.UP, hit.getLocation(), 1);
    }

    @Test
    void operateSwitchButtonAndDial() {
        ExampleHost host = withInputs();
        StandInComputer computer = new StandInComputer();
        computer.attach(host.level, A, null);
        // A click turns the switch at 0,0 on, and the button at 1,0 with its default action mutes
        // the table. The dial click plus the scroll take the dial from 0 to 2, one step each.
        host.player.useItemOnBlock(cell(A, 0, 0), InteractionHand.MAIN_HAND);
        host.player.useItemOnBlock(cell(A, 1, 0), InteractionHand.MAIN_HAND);
        host.player.useItemOnBlock(cell(A, 2, 0), InteractionHand.MAIN_HAND);
        PacketDistributor.sendToServer(scroll(2, 0));
        ModularTableBlockEntity table = table(host, A);
        assertTrue(table.inputDataAt(0, 0).orElseThrow().switchOn());
        assertTrue(table.muted());
        assertEquals(2, table.inputDataAt(2, 0).orElseThrow().dialValue());
        // The computer attached at A gets a modular_table_switch_toggled event whose argument at
        // index 3 is true.
        assertTrue(computer.events().stream().anyMatch(event -> event.name().equals("modular_table_switch_toggled")
                && Boolean.TRUE.equals(event.arg(3))));
    }

    @Test
    void scrollWithModuleInHandLeavesDial() {
        ExampleHost host = withInputs();
        // With a module item in hand the scroll is not applied to the dial, which stays at its
        // starting 0.
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.LAMP_MODULE.get()));
        PacketDistributor.sendToServer(scroll(2, 0));
        assertEquals(0, table(host, A).inputDataAt(2, 0).orElseThrow().dialValue());
    }

    /**
     * Returns the most recent PanelInputScreenPayload in the log; throws if there is none.
     */
    static PanelInputScreenPayload lastInputScreen() {
        return PacketDistributor.sentLog().stream().filter(PanelInputScreenPayload.class::isInstance)
                .map(PanelInputScreenPayload.class::cast).reduce((first, second) -> second).orElseThrow();
    }

    @Test
    void configureSwitchLinkThroughItsScreen() {
        ExampleHost host = withInputs();
        // A sneak-click opens the configuration screen instead of operating the switch.
        host.player.setShiftKeyDown(true);
        host.player.useItemOnBlock(cell(A, 0, 0), InteractionHand.MAIN_HAND);
        host.player.setShiftKeyDown(false);
        assertInstanceOf(PanelInputScreen.class, Minecraft.getInstance().screen);
        PanelInputScreenPayload opened = lastInputScreen();
        // Works on a copy of the sent data and changes only the frequency pair.
        PanelInputData data = opened.data().copy();
        data.setFrequencies(new SensorOutputConfig.FrequencyPair(new ItemStack(AllItems.REDSTONE_LINK.get()), new ItemStack(AllItems.ORANGE_NIXIE_TUBE.get())));
        PacketDistributor.clearLog();
        PacketDistributor.sendToServer(new ConfigurePanelInputPayload(A, 0, 0, data, opened.interactionToken()));
        // The server answers the accepted config with a new screen payload.
        assertTrue(lastInputScreen().data().frequencies().enabled());
        // The first entry of the saved Modules list (tag type 10, compound) now carries InputData.
        assertTrue(table(host, A).saveWithoutMetadata(host.level.registryAccess())
                .getList("Modules", 10).getCompound(0).contains("InputData"));
        // A plain click turns the switch on, and it transmits strength 15 on the configured
        // frequency pair.
        host.player.useItemOnBlock(cell(A, 0, 0), InteractionHand.MAIN_HAND);
        var link = Create.REDSTONE_LINK_NETWORK_HANDLER.membersOf(host.level,
                Couple.create(Frequency.of(new ItemStack(AllItems.REDSTONE_LINK.get())), Frequency.of(new ItemStack(AllItems.ORANGE_NIXIE_TUBE.get()))));
        assertEquals(15, link.get(0).getTransmittedStrength());
    }

    @Test
    void configureWithStaleTokenIsIgnored() {
        ExampleHost host = withInputs();
        PanelInputData data = new PanelInputData();
        data.setSwitchOn(true);
        // A random UUID does not match the issued token, so the switchOn change is dropped.
        PacketDistributor.sendToServer(new ConfigurePanelInputPayload(A, 0, 0, data, UUID.randomUUID()));
        assertFalse(table(host, A).inputDataAt(0, 0).orElseThrow().switchOn());
    }

    @Test
    void wheelRotatesHeldModuleAndLoginSyncsIt() {
        ExampleHost host = hostWithTables(A);
        // The wheel works on the client player and placement on the server player, so both hold
        // the same module.
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.LAMP_MODULE_2X1.get()));
        host.localPlayer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.LAMP_MODULE_2X1.get()));
        // Points the client's hit result at a table cell before scrolling.
        Minecraft.getInstance().hitResult = cell(A, 0, 0);
        int rotation = ModuleRotation.normalize(com.cyvavio.aeronauticsflybyinstruments.network.PanelNetwork
                .heldRotation(host.localPlayer, "lamp_2x1"));
        // scroll returns true because the wheel was used. A vertical delta of -1 advances the held
        // rotation by one, and normalize wraps the result into range.
        assertTrue(Minecraft.getInstance().scroll(0, 0, 0, -1));
        int expected = ModuleRotation.normalize(rotation + 1);
        host.player.useItemOnBlock(cell(A, 0, 0), InteractionHand.MAIN_HAND);
        PanelGrid.Module placed = table(host, A).grid().at(0, 0).orElseThrow();
        assertEquals(expected, placed.rotation());
        PacketDistributor.clearLog();
        // Removing and re-adding the player acts as a new login, and the player is sent the held
        // rotation for lamp_2x1.
        host.server.getPlayerList().remove(host.player);
        host.server.getPlayerList().addPlayer(host.player);
        assertTrue(PacketDistributor.sentLog().contains(new SyncModuleRotationPayload("lamp_2x1", expected)));
    }
    /**
     * Runs the screen round trip: a sneak-click opens the input screen, change edits a copy of its
     * data, and the copy is sent with that screen's token. Sneak is released again before the
     * send.
     */
    static void configure(ExampleHost host, BlockPos table, int column, int row, Consumer<PanelInputData> change) {
        host.player.setShiftKeyDown(true);
        host.player.useItemOnBlock(cell(table, column, row), InteractionHand.MAIN_HAND);
        host.player.setShiftKeyDown(false);
        PanelInputScreenPayload opened = lastInputScreen();
        PanelInputData data = opened.data().copy();
        change.accept(data);
        PacketDistributor.sendToServer(new ConfigurePanelInputPayload(table, column, row, data, opened.interactionToken()));
    }

    @Test
    void inputsOnDockedTableDriveGpwsFmsAndLinkPulse() throws Exception {
        BlockPos docked = new BlockPos(-610, 70, 640);
        ExampleHost host = new ExampleHost();
        host.player.setPos(docked.getX() + 0.5, docked.getY(), docked.getZ() + 2.5);
        // The table is placed on an avionics computer so that its inputs can reach that computer's
        // GPWS.
        host.level.setBlock(docked.below(), ModBlocks.AVIONICS_COMPUTER.get().defaultBlockState(), 3);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.MODULAR_TABLE_BASE_ITEM.get()));
        host.player.setShiftKeyDown(true);
        host.player.useItemOnBlock(Player.hitFace(docked.below(), Direction.UP), InteractionHand.MAIN_HAND);
        host.player.setShiftKeyDown(false);
        install(host, ModBlocks.FMS_MODULE.get(), docked, 0, 0);
        install(host, ModBlocks.SWITCH_MODULE.get(), docked, 2, 0);
        install(host, ModBlocks.BUTTON_MODULE.get(), docked, 2, 1);
        install(host, ModBlocks.DIAL_MODULE.get(), docked, 2, 2);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // avionics reads GPWS state from the computer below, and panel reaches the FMS on the
        // table.
        var avionics = new StandInComputer().attach(host.level, docked.below(), null);
        var panel = new StandInComputer().attach(host.level, docked, null);

        // A switch set to GPWS_INHIBIT with target terrain puts terrain in the inhibited list once
        // it is clicked on.
        configure(host, docked, 2, 0, data -> { data.setSwitchAction(PanelInputData.SwitchAction.GPWS_INHIBIT); data.setGpwsTarget("terrain"); });
        host.player.useItemOnBlock(cell(docked, 2, 0), InteractionHand.MAIN_HAND);
        assertEquals(List.of("terrain"), ((Map<?, ?>) avionics.call("getConfiguration")[0]).get("inhibited"));
        // Under GPWS_SENSITIVITY, dial value 2 reads as high as soon as the config is accepted; a
        // click then moves it to low.
        configure(host, docked, 2, 2, data -> { data.setDialAction(PanelInputData.DialAction.GPWS_SENSITIVITY); data.setDialValue(2); });
        assertEquals("high", ((Map<?, ?>) avionics.call("getConfiguration")[0]).get("sensitivity"));
        host.player.useItemOnBlock(cell(docked, 2, 2), InteractionHand.MAIN_HAND);
        assertEquals("low", ((Map<?, ?>) avionics.call("getConfiguration")[0]).get("sensitivity"));
        // GPWS_TEST on the button starts a test, shown as testing true in the status.
        configure(host, docked, 2, 1, data -> data.setButtonAction(PanelInputData.ButtonAction.GPWS_TEST));
        host.player.useItemOnBlock(cell(docked, 2, 1), InteractionHand.MAIN_HAND);
        assertEquals(Boolean.TRUE, ((Map<?, ?>) avionics.call("getStatus")[0]).get("testing"));

        // Two waypoints to cycle through: FMS_CYCLE selects the first, and FMS_CLEAR then leaves
        // none selected.
        panel.call("createWaypoint", 1.0, 1.0, "ALPHA", 10.0, 70.0, 10.0);
        panel.call("createWaypoint", 1.0, 1.0, "BRAVO", 20.0, 70.0, 20.0);
        configure(host, docked, 2, 1, data -> data.setButtonAction(PanelInputData.ButtonAction.FMS_CYCLE));
        host.player.useItemOnBlock(cell(docked, 2, 1), InteractionHand.MAIN_HAND);
        List<?> waypoints = (List<?>) panel.call("getFmsWaypoints", 1.0, 1.0)[0];
        assertEquals(Boolean.TRUE, ((Map<?, ?>) waypoints.get(0)).get("selected"));
        configure(host, docked, 2, 1, data -> data.setButtonAction(PanelInputData.ButtonAction.FMS_CLEAR));
        host.player.useItemOnBlock(cell(docked, 2, 1), InteractionHand.MAIN_HAND);
        waypoints = (List<?>) panel.call("getFmsWaypoints", 1.0, 1.0)[0];
        assertTrue(waypoints.stream().noneMatch(waypoint -> Boolean.TRUE.equals(((Map<?, ?>) waypoint).get("selected"))));

        // Sets up a 5-tick pulse on the link: strength is 15 right after the press and 0 after 6
        // ticks.
        configure(host, docked, 2, 1, data -> {
            data.setButtonAction(PanelInputData.ButtonAction.REDSTONE_LINK_PULSE);
            data.setPulseTicks(5);
            data.setFrequencies(new SensorOutputConfig.FrequencyPair(new ItemStack(AllItems.REDSTONE_LINK.get()), new ItemStack(AllItems.ORANGE_NIXIE_TUBE.get())));
        });
        host.player.useItemOnBlock(cell(docked, 2, 1), InteractionHand.MAIN_HAND);
        var link = Create.REDSTONE_LINK_NETWORK_HANDLER.membersOf(host.level,
                Couple.create(Frequency.of(new ItemStack(AllItems.REDSTONE_LINK.get())), Frequency.of(new ItemStack(AllItems.ORANGE_NIXIE_TUBE.get()))));
        assertEquals(15, link.get(0).getTransmittedStrength());
        host.tick(6);
        assertEquals(0, link.get(0).getTransmittedStrength());
    }
}
