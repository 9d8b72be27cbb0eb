/*
 * Tests the attitude indicator module on a modular table. Ticking must send its display feed to
 * clients, and its screen's altitude and speed tape toggles must reach the block entity only when
 * they carry the interaction token that the server issued. Helpers from ModularTableTest place
 * table A and install the module. PacketDistributor's log is read to find what the server sent.
 */
package com.cyvavio.aeronauticsflybyinstruments.panel;

import static com.cyvavio.aeronauticsflybyinstruments.panel.ModularTableTest.A;
import static com.cyvavio.aeronauticsflybyinstruments.panel.ModularTableTest.cell;
import static com.cyvavio.aeronauticsflybyinstruments.panel.ModularTableTest.hostWithTables;
import static com.cyvavio.aeronauticsflybyinstruments.panel.ModularTableTest.install;
import static com.cyvavio.aeronauticsflybyinstruments.panel.ModularTableTest.table;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvavio.aeronauticsflybyinstruments.block.ModBlocks;
import com.cyvavio.aeronauticsflybyinstruments.client.AttitudeIndicatorScreen;
import com.cyvavio.aeronauticsflybyinstruments.network.AttitudeDisplayPayload;
import com.cyvavio.aeronauticsflybyinstruments.network.AttitudeIndicatorActionPayload;
import com.cyvavio.aeronauticsflybyinstruments.network.AttitudeIndicatorScreenPayload;
import example.ExampleHost;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** The attitude indicator module's live feed and its screen's tape toggles. */
class AttitudeIndicatorTest {
    /**
     * Clearing the packet log after setup means later checks see only the packets from the test's
     * own steps. The emptied hand means the next click on the cell is made with nothing held.
     */
    static ExampleHost withIndicator() {
        ExampleHost host = hostWithTables(A);
        install(host, ModBlocks.ATTITUDE_INDICATOR_MODULE.get(), A, 0, 0);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        PacketDistributor.clearLog();
        return host;
    }

    /**
     * Reduces the send log to its last screen payload, which is the most recent state the server
     * pushed; throws if none was sent.
     */
    static AttitudeIndicatorScreenPayload lastScreen() {
        return PacketDistributor.sentLog().stream().filter(AttitudeIndicatorScreenPayload.class::isInstance)
                .map(AttitudeIndicatorScreenPayload.class::cast).reduce((first, second) -> second).orElseThrow();
    }

    @Test
    void feedReachesClientAndScreenTogglesTapes() {
        ExampleHost host = withIndicator();
        // Four ticks are enough for at least one AttitudeDisplayPayload addressed to cell 0,0 of
        // table A.
        host.tick(4);
        assertTrue(PacketDistributor.sentLog().stream().anyMatch(payload -> payload instanceof AttitudeDisplayPayload display
                && display.position().equals(A) && display.column() == 0 && display.row() == 0));
        host.player.useItemOnBlock(cell(A, 0, 0), InteractionHand.MAIN_HAND);
        assertInstanceOf(AttitudeIndicatorScreen.class, Minecraft.getInstance().screen);
        // The token comes from the screen payload sent when the click opened the screen, and both
        // actions below must carry it.
        UUID token = lastScreen().interactionToken();
        boolean altitude = lastScreen().altitudeTape();
        boolean speed = lastScreen().speedTape();
        PacketDistributor.sendToServer(new AttitudeIndicatorActionPayload(A, 0, 0, token, "altitude_tape", !altitude));
        PacketDistributor.sendToServer(new AttitudeIndicatorActionPayload(A, 0, 0, token, "speed_tape", !speed));
        // Each accepted action makes the server send a new screen payload, so lastScreen shows
        // both flipped values.
        assertTrue(lastScreen().altitudeTape() != altitude && lastScreen().speedTape() != speed);
        var saved = table(host, A).attitudeIndicatorAt(0, 0).orElseThrow();
        assertTrue(saved.altitudeTape() != altitude && saved.speedTape() != speed);
    }

    @Test
    void actionWithForeignTokenIsIgnored() {
        ExampleHost host = withIndicator();
        boolean altitude = table(host, A).attitudeIndicatorAt(0, 0).orElseThrow().altitudeTape();
        // A random UUID does not match the issued token, so the action is dropped and the stored
        // tape flag stays as it was read.
        PacketDistributor.sendToServer(new AttitudeIndicatorActionPayload(A, 0, 0, UUID.randomUUID(), "altitude_tape", !altitude));
        assertFalse(table(host, A).attitudeIndicatorAt(0, 0).orElseThrow().altitudeTape() != altitude);
    }
}
