/*
 * Checks the avionics computer screen from end to end. hostWithComputer places the computer on
 * stone and ticks it, then a right-click opens AvionicsComputerScreen. Control payloads sent to
 * the server change the configuration or start the test, and each is answered by an
 * AvionicsComputerScreenPayload read back from the sent log. A second test moves the player 40
 * blocks away and expects the control to be ignored with no reply.
 */
package com.cyvavio.aeronauticsflybyinstruments.avionics;

import static com.cyvavio.aeronauticsflybyinstruments.avionics.AvionicsComputerTest.COMPUTER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvavio.aeronauticsflybyinstruments.block.AvionicsComputerBlock;
import com.cyvavio.aeronauticsflybyinstruments.block.ModBlocks;
import com.cyvavio.aeronauticsflybyinstruments.client.AvionicsComputerScreen;
import com.cyvavio.aeronauticsflybyinstruments.network.AvionicsComputerControlPayload;
import com.cyvavio.aeronauticsflybyinstruments.network.AvionicsComputerScreenPayload;
import example.ExampleHost;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** The avionics computer screen opens from the block and its controls reach the server. */
class AvionicsComputerScreenTest {
    /**
     * Reuses COMPUTER and the place helper from AvionicsComputerTest, and runs five ticks before
     * returning.
     */
    static ExampleHost hostWithComputer() {
        ExampleHost host = new ExampleHost();
        host.level.setBlock(COMPUTER.below(), Blocks.STONE.defaultBlockState(), 3);
        host.player.setPos(COMPUTER.getX() + 0.5, COMPUTER.getY(), COMPUTER.getZ() - 2.5);
        // place clicks the top of the stone below COMPUTER, so the computer lands at COMPUTER. The
        // hand is emptied before the tests right-click the block.
        AvionicsComputerTest.place(host, ModBlocks.AVIONICS_COMPUTER_ITEM.get(), COMPUTER, Direction.UP);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        host.tick(5);
        return host;
    }

    static AvionicsComputerBlockEntity computer(ExampleHost host) {
        return (AvionicsComputerBlockEntity) host.level.getBlockEntity(COMPUTER);
    }

    @Test
    void screenControlsSetSensitivityInhibitAndTest() {
        ExampleHost host = hostWithComputer();
        host.player.useItemOnBlock(Player.hitFace(COMPUTER, Direction.NORTH), InteractionHand.MAIN_HAND);
        AvionicsComputerScreen screen = assertInstanceOf(AvionicsComputerScreen.class, Minecraft.getInstance().screen);
        // The rendered text must include the label of the bank angle function.
        assertTrue(Minecraft.getInstance().renderScreen(0, 0).drawnText().contains("Bank Angle"));

        // An empty value moves sensitivity from the default NORMAL to HIGH, as asserted below.
        PacketDistributor.sendToServer(new AvionicsComputerControlPayload(COMPUTER, "sensitivity", ""));
        // The value names the alert channel by its id, bank_angle.
        PacketDistributor.sendToServer(new AvionicsComputerControlPayload(COMPUTER, "inhibit", "bank_angle"));
        assertEquals(GpwsSensitivity.HIGH, computer(host).configuration().sensitivity());
        assertTrue(computer(host).configuration().inhibited(AlertChannel.BANK_ANGLE));
        // The server answers each control with a screen payload, so the last logged packet shows
        // the state after both changes.
        AvionicsComputerScreenPayload reply = (AvionicsComputerScreenPayload) PacketDistributor.sentLog().getLast();
        assertEquals("high", reply.sensitivity());
        assertEquals("inhibited", reply.functions().stream().filter(f -> f.id().equals("bank_angle")).findFirst().orElseThrow().state());
        // The same screen instance stays open across the replies.
        assertEquals(screen, Minecraft.getInstance().screen);

        PacketDistributor.sendToServer(new AvionicsComputerControlPayload(COMPUTER, "test", ""));
        // The test takes effect on the next tick and switches the block's SCREEN state to WARNING.
        host.tick(1);
        assertEquals(AvionicsComputerBlock.Screen.WARNING, host.level.getBlockState(COMPUTER).getValue(AvionicsComputerBlock.SCREEN));
        // Clearing the log makes sure the payload read next is the reply to this refresh.
        PacketDistributor.clearLog();
        PacketDistributor.sendToServer(new AvionicsComputerControlPayload(COMPUTER, "refresh", ""));
        assertEquals("test", ((AvionicsComputerScreenPayload) PacketDistributor.sentLog().getLast()).state());
    }

    @Test
    void controlsFromAPlayerOutOfReachAreDropped() {
        ExampleHost host = hostWithComputer();
        // Standing 40.5 blocks east puts the player out of reach of the computer.
        host.player.setPos(COMPUTER.getX() + 40.5, COMPUTER.getY(), COMPUTER.getZ());
        PacketDistributor.clearLog();
        PacketDistributor.sendToServer(new AvionicsComputerControlPayload(COMPUTER, "sensitivity", ""));
        // The sensitivity stays at the default NORMAL, and no screen payload appears in the log.
        assertEquals(GpwsSensitivity.NORMAL, computer(host).configuration().sensitivity());
        assertTrue(PacketDistributor.sentLog().stream().noneMatch(AvionicsComputerScreenPayload.class::isInstance));
    }
}
