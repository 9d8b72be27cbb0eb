/*
 * Exercises the avionics computer's GPWS logic and its Lua peripheral in ExampleHost worlds. The
 * helpers place items by clicking a neighbouring face, string wire between connectors, and build a
 * computer, radar altimeter, terrain scanner and ARU two blocks apart. Tests wrap the network in a
 * Sable sub-level, tilt or move it, tick, and then check the block state, the Lua status and the
 * queued events. AvionicsComputerScreenTest shares COMPUTER and place.
 */
package com.cyvavio.aeronauticsflybyinstruments.avionics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.cyvavio.aeronauticsflybyinstruments.block.AvionicsComputerBlock;
import com.cyvavio.aeronauticsflybyinstruments.block.ModBlocks;
import com.cyvavio.aeronauticsflybyinstruments.network.AttitudeDisplayPayload;
import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.test.StandInComputer;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.simulated_team.simulated.index.SimBlocks;
import example.ExampleHost;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

/** A1 GPWS evaluation on a wired network, A3 its Lua functions. */
class AvionicsComputerTest {
    static final BlockPos COMPUTER = new BlockPos(2000, 101, 2000);
    /**
     * RADAR, SCANNER and ARU sit two blocks east, west and south of the computer, all inside the
     * 9×9 floor that buildNetwork lays.
     */
    static final BlockPos RADAR = COMPUTER.east(2), SCANNER = COMPUTER.west(2), ARU = COMPUTER.south(2);

    static void place(ExampleHost host, Item item, BlockPos pos, Direction face) {
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        // Clicks the face of the neighbour opposite face, so the item goes into pos. For example,
        // face UP clicks the top of the block below pos.
        host.player.useItemOnBlock(Player.hitFace(pos.relative(face.getOpposite()), face), InteractionHand.MAIN_HAND);
    }

    /** Strings avionics wire from the connector on top of a to the connector on top of b. */
    static void wire(ExampleHost host, BlockPos a, BlockPos b) {
        // A fresh stack of 8 is put in the hand on every call, so the three calls in buildNetwork
        // never run out of wire.
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.AVIONICS_WIRE.get(), 8));
        host.player.useItemOnBlock(Player.hitFace(a.above(), Direction.UP), InteractionHand.MAIN_HAND);
        host.player.useItemOnBlock(Player.hitFace(b.above(), Direction.UP), InteractionHand.MAIN_HAND);
    }

    /** Computer, radar altimeter, terrain scanner and ARU on a floor, each wired to the computer. */
    static void buildNetwork(ExampleHost host) {
        // Lays a 9×9 stone floor one block below the computer, from -4 to +4 in x and z.
        for (int x = -4; x <= 4; x++) for (int z = -4; z <= 4; z++) host.level.setBlock(COMPUTER.offset(x, -1, z), Blocks.STONE.defaultBlockState(), 3);
        // The player stands 3.5 blocks north of the computer while placing.
        host.player.setPos(COMPUTER.getX() + 0.5, COMPUTER.getY(), COMPUTER.getZ() - 3.5);
        place(host, ModBlocks.AVIONICS_COMPUTER_ITEM.get(), COMPUTER, Direction.UP);
        place(host, ModBlocks.RADAR_ALTIMETER_ITEM.get(), RADAR, Direction.UP);
        place(host, ModBlocks.TERRAIN_SCANNER_ITEM.get(), SCANNER, Direction.UP);
        place(host, ModBlocks.ATTITUDE_REFERENCE_UNIT_ITEM.get(), ARU, Direction.UP);
        host.player.setShiftKeyDown(true);
        // Connectors go on top of all four devices with shift held. Wires then run from the
        // computer to each of the other three, forming a star around the computer.
        for (BlockPos device : new BlockPos[] {COMPUTER, RADAR, SCANNER, ARU}) place(host, ModBlocks.WIRE_CONNECTOR_ITEM.get(), device.above(), Direction.UP);
        for (BlockPos device : new BlockPos[] {RADAR, SCANNER, ARU}) wire(host, COMPUTER, device);
        host.player.setShiftKeyDown(false);
    }

    /**
     * Returns null instead of throwing when no event with that name was queued.
     */
    static StandInComputer.Event last(StandInComputer lua, String name) {
        var events = lua.events(name);
        return events.isEmpty() ? null : events.getLast();
    }

    @Test
    void gpwsRaisesAndClearsBankAngleFromTheNetworkSensors() throws LuaException {
        ExampleHost host = new ExampleHost();
        // A 61×61 stone plane 21 blocks below the computer gives the downward-looking sensors
        // ground well below the network's own floor.
        for (int x = -30; x <= 30; x++) for (int z = -30; z <= 30; z++) host.level.setBlock(COMPUTER.offset(x, -21, z), Blocks.STONE.defaultBlockState(), 3);
        buildNetwork(host);
        // The sub-level box covers the 9×9 floor and two blocks above the devices.
        SubLevel ship = Sable.HELPER.create(host.level).addBox(COMPUTER.offset(-4, -1, -4), COMPUTER.offset(4, 2, 4));
        Vector3d centre = new Vector3d(COMPUTER.getX() + 0.5, COMPUTER.getY(), COMPUTER.getZ() + 0.5);
        // The identity pose starts level, and the velocity is 4 along +z, which is south.
        ship.setPose(centre, new Quaterniond(), centre).setVelocity(0, 0, 4);
        // A second Lua computer on the scanner sets its aircraft side to front before any ticks
        // run.
        new StandInComputer().attach(host.level, SCANNER, null).call("setAircraftSide", "front");
        StandInComputer lua = new StandInComputer();
        lua.attach(host.level, COMPUTER, null);
        host.tick(40);
        assertEquals(AvionicsComputerBlock.Screen.NORMAL, host.level.getBlockState(COMPUTER).getValue(AvionicsComputerBlock.SCREEN));
        // After 40 ticks of level flight the screen shows NORMAL and two sensor entries are
        // listed.
        assertEquals(2, ((java.util.List<?>) lua.call("getSensors")[0]).size());

        // A 60-degree roll must raise the bank angle alert within 40 ticks, with the ARU as its
        // bank source.
        ship.setOrientationDegrees(0, 0, 60);
        host.tick(40);
        Map<?, ?> status = (Map<?, ?>) lua.call("getStatus")[0];
        assertEquals("bank_angle", status.get("alert"));
        assertEquals("aru", status.get("bankSource"));
        assertEquals("connected", status.get("networkStatus"));
        assertEquals(AvionicsComputerBlock.Screen.WARNING, host.level.getBlockState(COMPUTER).getValue(AvionicsComputerBlock.SCREEN));
        // The first gpws_alert_changed event that names bank_angle must carry exactly these four
        // arguments, in this order.
        assertEquals(java.util.List.of("avionics_computer_0", "bank_angle", "none", "warning"), lua.events("gpws_alert_changed").stream()
                .filter(e -> e.arg(1).equals("bank_angle")).findFirst().orElseThrow().args());

        // Levelling the sub-level clears the warning, and the last state event records the change
        // from warning to normal.
        ship.setOrientationDegrees(0, 0, 0);
        host.tick(40);
        assertEquals(AvionicsComputerBlock.Screen.NORMAL, host.level.getBlockState(COMPUTER).getValue(AvionicsComputerBlock.SCREEN));
        assertEquals(java.util.List.of("avionics_computer_0", "warning", "normal"), last(lua, "gpws_state_changed").args());
    }

    @Test
    void luaConfiguresAndTestsTheComputer() throws LuaException {
        ExampleHost host = new ExampleHost();
        host.level.setBlock(COMPUTER.below(), Blocks.STONE.defaultBlockState(), 3);
        host.player.setPos(COMPUTER.getX() + 0.5, COMPUTER.getY(), COMPUTER.getZ() - 2.5);
        place(host, ModBlocks.AVIONICS_COMPUTER_ITEM.get(), COMPUTER, Direction.UP);
        StandInComputer lua = new StandInComputer();
        lua.attach(host.level, COMPUTER, null);
        // With no sensors wired, the computer reports inop and an empty sensor list.
        host.tick(10);
        assertEquals("inop", ((Map<?, ?>) lua.call("getStatus")[0]).get("state"));
        assertEquals(java.util.List.of(), lua.call("getSensors")[0]);

        // Sensitivity names are matched in any case and stored in lowercase.
        assertEquals(true, lua.call("setSensitivity", "HIGH")[0]);
        assertEquals(true, lua.call("setInhibited", "bank_angle", true)[0]);
        assertEquals(true, lua.call("getInhibited", "bank_angle")[0]);
        Map<?, ?> config = (Map<?, ?>) lua.call("getConfiguration")[0];
        assertEquals("high", config.get("sensitivity"));
        assertEquals(java.util.List.of("bank_angle"), config.get("inhibited"));
        // Each change queues avionics_configuration_changed, whose second argument is the full
        // configuration table.
        assertEquals(Map.of("sensitivity", "high", "inhibited", java.util.List.of("bank_angle")),
                last(lua, "avionics_configuration_changed").arg(1));

        // test returns true when it starts. One tick later all 7 alerts read active and the screen
        // shows WARNING, even with no sensors.
        assertEquals(true, lua.call("test")[0]);
        host.tick(1);
        assertEquals(true, ((Map<?, ?>) lua.call("getStatus")[0]).get("testing"));
        Map<?, ?> alerts = (Map<?, ?>) lua.call("getAlerts")[0];
        assertEquals(7, alerts.size());
        alerts.values().forEach(alert -> assertEquals("active", ((Map<?, ?>) alert).get("state")));
        assertEquals(AvionicsComputerBlock.Screen.WARNING, host.level.getBlockState(COMPUTER).getValue(AvionicsComputerBlock.SCREEN));
        assertEquals(java.util.List.of("avionics_computer_0", "inop", "test"), last(lua, "gpws_state_changed").args());
        // After TEST_TICKS more ticks the test has ended, and with no sensors the screen falls
        // back to INOP.
        host.tick(AvionicsComputerBlockEntity.TEST_TICKS);
        assertEquals(AvionicsComputerBlock.Screen.INOP, host.level.getBlockState(COMPUTER).getValue(AvionicsComputerBlock.SCREEN));
    }

    @Test
    void luaRefusesBadNamesAndARunningTest() throws LuaException {
        ExampleHost host = new ExampleHost();
        host.level.setBlock(COMPUTER.below(), Blocks.STONE.defaultBlockState(), 3);
        place(host, ModBlocks.AVIONICS_COMPUTER_ITEM.get(), COMPUTER, Direction.UP);
        StandInComputer lua = new StandInComputer();
        lua.attach(host.level, COMPUTER, null);
        // An unknown channel name makes getInhibited throw, while setInhibited with the same name
        // returns false.
        assertThrows(LuaException.class, () -> lua.call("getInhibited", "nonsense"));
        assertEquals(false, lua.call("setSensitivity", "extreme")[0]);
        assertEquals(false, lua.call("setInhibited", "nonsense", true)[0]);
        // A second test call while the first is still running returns false.
        assertEquals(true, lua.call("test")[0]);
        assertEquals(false, lua.call("test")[0]);
        // The refused extreme setting left the default normal sensitivity in place.
        assertEquals("normal", ((Map<?, ?>) lua.call("getConfiguration")[0]).get("sensitivity"));
    }

    @Test
    void velocitySensorFeedsTheShipSpeedAlongItsFacing() throws LuaException {
        ExampleHost host = new ExampleHost();
        // The sensor sits two blocks north of the computer, and the table one block north, between
        // them.
        BlockPos sensor = COMPUTER.north(2), table = COMPUTER.north();
        buildNetwork(host);
        // A yaw of -90 faces the player east while the sensor is placed; the readings below follow
        // the x component of velocity.
        host.player.setYRot(-90);
        place(host, new BlockItem(SimBlocks.VELOCITY_SENSOR.get(), new Item.Properties()), sensor, Direction.UP);
        host.player.setShiftKeyDown(true);
        // Clicks the north face of the computer, so the table base goes into the block north of
        // it.
        place(host, ModBlocks.MODULAR_TABLE_BASE_ITEM.get(), table, Direction.NORTH);
        place(host, ModBlocks.WIRE_CONNECTOR_ITEM.get(), sensor.above(), Direction.UP);
        wire(host, COMPUTER, sensor);
        host.player.setShiftKeyDown(false);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.ATTITUDE_INDICATOR_MODULE.get()));
        // Fits an attitude indicator module to the table; the loop below reads the speed from the
        // AttitudeDisplayPayload packets.
        host.player.useItemOnBlock(new BlockHitResult(new Vec3(table.getX() + 0.5, table.getY() + 0.5, table.getZ() + 0.75),
                Direction.NORTH, table, false), InteractionHand.MAIN_HAND);
        SubLevel ship = Sable.HELPER.create(host.level).addBox(COMPUTER.offset(-4, -1, -4), COMPUTER.offset(4, 2, 4));
        Vector3d centre = new Vector3d(COMPUTER.getX() + 0.5, COMPUTER.getY(), COMPUTER.getZ() + 0.5);
        ship.setPose(centre, new Quaterniond(), centre);
        StandInComputer lua = new StandInComputer();
        lua.attach(host.level, COMPUTER, null);
        // A forward and a backward speed are both tried. The z component of 3 must not appear in
        // the reading, which has to equal the x speed alone.
        for (double speed : new double[] {4, -2.5}) {
            ship.setVelocity(speed, 0, 3);
            host.tick(40);
            Map<?, ?> velocity = ((java.util.List<?>) lua.call("getSensors")[0]).stream().map(Map.class::cast)
                    .filter(entry -> entry.get("type").equals("velocity_sensor")).findFirst().orElseThrow();
            assertEquals(speed, (double) velocity.get("value"), 1e-9);
            // reduce keeps the last AttitudeDisplayPayload in the log. Its speed is checked to
            // within 1e-4, while the Lua value is checked to within 1e-9.
            assertEquals(speed, PacketDistributor.sentLog().stream().filter(AttitudeDisplayPayload.class::isInstance)
                    .map(AttitudeDisplayPayload.class::cast).reduce((first, second) -> second).orElseThrow().speed(), 1e-4);
        }
    }
}
