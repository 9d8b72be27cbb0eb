/*
 * Tests how lamp and buzzer modules on a table docked on an avionics computer follow its GPWS, and
 * how the panel screen, the lamp link settings and wrench scrolling change module settings.
 * dockedTable builds the layout. act and lastScreen drive the screen protocol: each action carries
 * the token from a PanelScreenPayload, and each accepted action makes the server send a new
 * payload. Sounds are checked both as server packets and as plays on the client sound manager.
 */
package com.cyvavio.aeronauticsflybyinstruments.panel;

import static com.cyvavio.aeronauticsflybyinstruments.panel.ModularTableTest.cell;
import static com.cyvavio.aeronauticsflybyinstruments.panel.ModularTableTest.install;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvavio.aeronauticsflybyinstruments.block.ModBlocks;
import com.cyvavio.aeronauticsflybyinstruments.block.ModularTableBaseBlock;
import com.cyvavio.aeronauticsflybyinstruments.sound.ModSounds;
import com.cyvavio.aeronauticsflybyinstruments.client.PanelScreen;
import com.cyvavio.aeronauticsflybyinstruments.network.ConfigureLampLinkPayload;
import com.cyvavio.aeronauticsflybyinstruments.network.PanelActionPayload;
import com.cyvavio.aeronauticsflybyinstruments.network.PanelScreenPayload;
import com.cyvavio.aeronauticsflybyinstruments.network.PanelScrollPayload;
import com.simibubi.create.AllItems;
import net.neoforged.neoforge.network.PacketDistributor;
import dan200.computercraft.api.test.StandInComputer;
import example.ExampleHost;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Lamps and buzzers follow the GPWS of the avionics computer the table is docked on, and the panel screen. */
class PanelAlertingTest {
    static final BlockPos TABLE = new BlockPos(-420, 71, 515);

    /**
     * Sneak-placing the table item on the computer's top face docks the table at TABLE. Sneak is
     * released before the installs so they are ordinary clicks. The lamp sits at 0,0 and the
     * buzzer at 1,0, and cell 2,2 stays empty.
     */
    static ExampleHost dockedTable() {
        ExampleHost host = new ExampleHost();
        host.player.setPos(TABLE.getX() + 0.5, TABLE.getY(), TABLE.getZ() + 2.5);
        host.level.setBlock(TABLE.below(), ModBlocks.AVIONICS_COMPUTER.get().defaultBlockState(), 3);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.MODULAR_TABLE_BASE_ITEM.get()));
        host.player.setShiftKeyDown(true);
        host.player.useItemOnBlock(Player.hitFace(TABLE.below(), Direction.UP), InteractionHand.MAIN_HAND);
        host.player.setShiftKeyDown(false);
        install(host, ModBlocks.LAMP_MODULE.get(), TABLE, 0, 0);
        install(host, ModBlocks.BUZZER_MODULE.get(), TABLE, 1, 0);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        return host;
    }

    /**
     * Counts plays of the buzzer sound on the client sound manager since its last clearPlayed.
     */
    static long buzzes(ExampleHost host) {
        return Minecraft.getInstance().getSoundManager().played().stream()
                .filter(sound -> sound.getLocation().equals(ModSounds.BUZZER.getId())).count();
    }

    @Test
    void gpwsTestLightsLampSoundsBuzzerAndClickAcknowledges() throws Exception {
        ExampleHost host = dockedTable();
        host.tick(5);
        // Ticks run before the played list is cleared, so sounds from setup are not counted.
        Minecraft.getInstance().getSoundManager().clearPlayed();
        // Calls test on the computer beneath the table, starting a GPWS test that the table
        // follows over the next 25 ticks.
        new StandInComputer().attach(host.level, TABLE.below(), null).call("test");
        host.tick(25);
        ModularTableBlockEntity table = ModularTableTest.table(host, TABLE);
        PanelGrid.Module lamp = table.grid().at(0, 0).orElseThrow();
        // Severity 3 on the lamp and a LIGHT value above zero on the block show that the alert
        // reached the table.
        assertEquals(3, table.moduleSeverity(lamp));
        assertTrue(host.level.getBlockState(TABLE).getValue(ModularTableBaseBlock.LIGHT) > 0);
        ClientboundSoundPacket packet = host.player.connection.sentPackets().stream()
                .filter(ClientboundSoundPacket.class::isInstance).map(ClientboundSoundPacket.class::cast)
                .findFirst().orElseThrow();
        // The buzzer's server sound packet has a volume strictly between 0 and 1.
        assertTrue(packet.getVolume() > 0F && packet.getVolume() < 1F);
        SoundInstance heard = Minecraft.getInstance().getSoundManager().played().stream()
                .filter(sound -> sound.getLocation().equals(ModSounds.BUZZER.getId())).findFirst().orElseThrow();
        // The client plays the buzzer with no distance attenuation.
        assertEquals(SoundInstance.Attenuation.NONE, heard.getAttenuation());

        // With an empty hand, a click on the lit lamp mutes the table and posts an action-bar
        // message. The 20 ticks that follow add no buzzer plays.
        host.player.useItemOnBlock(cell(TABLE, 0, 0), InteractionHand.MAIN_HAND);
        assertTrue(table.muted());
        assertFalse(host.player.actionBarMessages().isEmpty());
        long before = buzzes(host);
        host.tick(20);
        assertEquals(before, buzzes(host));
    }

    /**
     * Returns the most recent PanelScreenPayload in the send log; throws if there is none.
     */
    static PanelScreenPayload lastScreen() {
        return PacketDistributor.sentLog().stream().filter(PanelScreenPayload.class::isInstance)
                .map(PanelScreenPayload.class::cast).reduce((first, second) -> second).orElseThrow();
    }

    /**
     * Sends an action addressed to the screen's cell with that screen's token. Only action,
     * indication and volume vary; the other fields are fixed values.
     */
    static void act(PanelScreenPayload screen, String action, String indication, int volume) {
        PacketDistributor.sendToServer(new PanelActionPayload(screen.position(), screen.column(), screen.row(), action,
                "gpws", indication, 2, volume, "test", 0.5D, screen.interactionToken()));
    }

    @Test
    void panelScreenActionsLampLinkAndWrenchScroll() {
        ExampleHost host = dockedTable();
        ModularTableBlockEntity table = ModularTableTest.table(host, TABLE);
        // Clicking the empty cell 2,2 opens the general panel screen, which reports the two
        // installed modules.
        host.player.useItemOnBlock(cell(TABLE, 2, 2), InteractionHand.MAIN_HAND);
        assertTrue(Minecraft.getInstance().screen instanceof PanelScreen);
        PanelScreenPayload general = lastScreen();
        assertEquals(2, general.moduleCount());
        act(general, "mute", "", 100);
        assertTrue(lastScreen().muted() && table.muted());
        act(general, "unmute", "", 100);
        assertFalse(table.muted());

        host.player.useItemOnBlock(cell(TABLE, 0, 0), InteractionHand.MAIN_HAND);
        PanelScreenPayload lamp = lastScreen();
        act(lamp, "indication", "warning", 100);
        assertEquals("warning", lastScreen().indication());
        act(lastScreen(), "indication", "redstone_link", 100);
        // The link config carries the token of the first lamp screen, which still works after the
        // actions above. Link items with minimum power 4 enable the lamp's link frequencies, and
        // the resent screen shows 4.
        PacketDistributor.sendToServer(new ConfigureLampLinkPayload(TABLE, 0, 0, new ItemStack(AllItems.REDSTONE_LINK.get()),
                new ItemStack(AllItems.ORANGE_NIXIE_TUBE.get()), 4, "red", lamp.interactionToken()));
        assertTrue(table.lampLinkDataAt(0, 0).frequencies().enabled());
        assertEquals(4, lastScreen().linkMinPower());

        host.player.useItemOnBlock(cell(TABLE, 1, 0), InteractionHand.MAIN_HAND);
        PanelScreenPayload buzzer = lastScreen();
        act(buzzer, "volume", "", 40);
        // Clearing the sent packets first makes the count below see only the test sound.
        host.player.connection.clearSentPackets();
        act(buzzer, "test_buzzer", "", 60);
        assertEquals(1, host.player.connection.sentPackets().stream().filter(ClientboundSoundPacket.class::isInstance).count());
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AllItems.WRENCH.get()));
        // One positive wrench-scroll step on the buzzer cell. The volume action set 40 and
        // test_buzzer carried 60, yet the result is 50.
        PacketDistributor.sendToServer(new PanelScrollPayload(TABLE, Direction.UP, cell(TABLE, 1, 0).getLocation(), 1));
        assertEquals(50, table.grid().at(1, 0).orElseThrow().buzzerVolume());
        // The general screen's old token still works, and its test action drives the lamp to full
        // intensity 15.
        act(general, "test", "", 100);
        assertEquals(15, table.lampRenderIntensity(table.grid().at(0, 0).orElseThrow()));
    }

    @Test
    void moduleActionWithPanelTokenIsIgnored() {
        ExampleHost host = dockedTable();
        host.player.useItemOnBlock(cell(TABLE, 2, 2), InteractionHand.MAIN_HAND);
        PanelScreenPayload general = lastScreen();
        // The action targets the buzzer at 1,0 but carries the general screen's token, so it is
        // refused and the volume stays at 100.
        PacketDistributor.sendToServer(new PanelActionPayload(TABLE, 1, 0, "volume", "gpws", "", 2, 10, "test", 0.5D,
                general.interactionToken()));
        assertEquals(100, ModularTableTest.table(host, TABLE).grid().at(1, 0).orElseThrow().buzzerVolume());
    }
    @Test
    void refreshResendsPanelAndWrenchScrollCyclesLampIndication() throws Exception {
        ExampleHost host = dockedTable();
        ModularTableBlockEntity table = ModularTableTest.table(host, TABLE);
        host.player.useItemOnBlock(cell(TABLE, 2, 2), InteractionHand.MAIN_HAND);
        PanelScreenPayload general = lastScreen();
        // The mute is set through a computer attached at the table rather than through the screen,
        // so the payload sent after refresh is what shows it.
        new StandInComputer().attach(host.level, TABLE, null).call("setMuted", true);
        // Clearing the log makes lastScreen return the payload sent in answer to refresh.
        PacketDistributor.clearLog();
        act(general, "refresh", "", 100);
        assertTrue(lastScreen().muted());

        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AllItems.WRENCH.get()));
        // A wrench scroll of +1 on the lamp moves its indication to redstone_link, and two steps
        // of -1 then land on warning. The starting indication therefore lies one step after
        // warning and one before redstone_link.
        PacketDistributor.sendToServer(new PanelScrollPayload(TABLE, Direction.UP, cell(TABLE, 0, 0).getLocation(), 1));
        assertEquals("redstone_link", table.indication(table.grid().at(0, 0).orElseThrow()));
        PacketDistributor.sendToServer(new PanelScrollPayload(TABLE, Direction.UP, cell(TABLE, 0, 0).getLocation(), -1));
        PacketDistributor.sendToServer(new PanelScrollPayload(TABLE, Direction.UP, cell(TABLE, 0, 0).getLocation(), -1));
        assertEquals("warning", table.indication(table.grid().at(0, 0).orElseThrow()));
    }
}
