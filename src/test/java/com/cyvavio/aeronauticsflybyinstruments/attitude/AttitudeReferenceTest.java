/*
 * Drives an attitude reference unit on a Sable sub-level and checks its readings, controls and Lua
 * interface. start lays a stone strip, places the unit, wraps the area in a sub-level with an
 * identity pose and attaches a Lua computer. Each test then turns or moves the sub-level, ticks
 * the host and reads the results through Lua, the block state, a network bridge or the screen
 * payloads.
 */
package com.cyvavio.aeronauticsflybyinstruments.attitude;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.cyvavio.aeronauticsflybyinstruments.block.ModBlocks;
import com.cyvavio.aeronauticsflybyinstruments.client.AttitudeReferenceScreen;
import com.cyvavio.aeronauticsflybyinstruments.network.AttitudeReferenceActionPayload;
import com.cyvavio.aeronauticsflybyinstruments.network.AttitudeReferenceScreenPayload;
import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.test.StandInComputer;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;
import example.ExampleHost;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

/** R1 the ARU reading from the sub-level pose, R2 its screen, R3 its Lua functions and event. */
class AttitudeReferenceTest {
    /**
     * BRIDGE sits two blocks west of the unit, on the stone strip that start lays from x-3 to x+1.
     */
    static final BlockPos ARU = new BlockPos(4000, 90, -4000), BRIDGE = ARU.west(2);

    ExampleHost host;
    SubLevel ship;
    StandInComputer lua = new StandInComputer();

    /**
     * Clicks the top face of the block below pos, so the held item is placed at pos itself.
     */
    void place(Item item, BlockPos pos) {
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        host.player.useItemOnBlock(Player.hitFace(pos.below(), Direction.UP), InteractionHand.MAIN_HAND);
    }

    /** An ARU placed nose south on a sub-level (identity pose), with a Lua computer attached. */
    void start() {
        host = new ExampleHost();
        // The stone row from x-3 to x+1 under the unit also supports BRIDGE at x-2.
        for (int x = -3; x <= 1; x++) host.level.setBlock(ARU.offset(x, -1, 0), Blocks.STONE.defaultBlockState(), 3);
        // The player stands 2.5 blocks north of the unit while placing it; the last test expects
        // the resulting nose to be south.
        host.player.setPos(ARU.getX() + 0.5, ARU.getY(), ARU.getZ() - 2.5);
        place(ModBlocks.ATTITUDE_REFERENCE_UNIT_ITEM.get(), ARU);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // The box spans x-3 to x+1, y-1 to y+2 and z-1 to z+1 around the unit. It covers the
        // stone, the unit, the bridge and the connector spots above them.
        ship = Sable.HELPER.create(host.level).addBox(ARU.offset(-3, -1, -1), ARU.offset(1, 2, 1));
        Vector3d centre = new Vector3d(ARU.getX() + 0.5, ARU.getY(), ARU.getZ() + 0.5);
        // The identity quaternion and the same centre for both position arguments start the unit
        // level and unmoved.
        ship.setPose(centre, new Quaterniond(), centre);
        lua.attach(host.level, ARU, null);
    }

    AttitudeReferenceUnitBlockEntity unit() {
        return (AttitudeReferenceUnitBlockEntity) host.level.getBlockEntity(ARU);
    }

    Map<?, ?> attitude() throws LuaException {
        // Lua calls return an array of results; the reading table is its first element.
        return (Map<?, ?>) lua.call("getAttitude")[0];
    }

    @Test
    void readsPoseRatesAndSignalsOntoTheNetwork() throws LuaException {
        start();
        place(ModBlocks.NETWORK_BRIDGE_ITEM.get(), BRIDGE);
        host.player.setShiftKeyDown(true);
        // With shift held, a connector is placed on top of each device, and the wire clicks that
        // follow join the two connectors.
        for (BlockPos device : new BlockPos[] {ARU, BRIDGE}) place(ModBlocks.WIRE_CONNECTOR_ITEM.get(), device.above());
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.AVIONICS_WIRE.get(), 4));
        host.player.useItemOnBlock(Player.hitFace(BRIDGE.above(), Direction.UP), InteractionHand.MAIN_HAND);
        host.player.useItemOnBlock(Player.hitFace(ARU.above(), Direction.UP), InteractionHand.MAIN_HAND);
        host.player.setShiftKeyDown(false);
        StandInComputer bridge = new StandInComputer();
        bridge.attach(host.level, BRIDGE, null);

        // The reading below expects heading 90 and pitch +10 from these arguments, so this second
        // argument of -10 appears as +10 pitch.
        ship.setOrientationDegrees(90, -10, 0);
        host.tick(2);
        // Three ticks raise the sub-level 0.25 blocks each. At 20 ticks per second, 0.25 per tick
        // is the 5.0 vertical speed asserted below.
        for (int i = 1; i <= 3; i++) {
            ship.setPosition(ARU.getX() + 0.5, ARU.getY() + 0.25 * i, ARU.getZ() + 0.5);
            host.tick(1);
        }
        Map<?, ?> reading = attitude();
        assertEquals("valid", reading.get("status"));
        assertEquals(10.0, (double) reading.get("pitch"), 1e-6);
        assertEquals(90.0, (double) reading.get("heading"), 1e-6);
        assertEquals(5.0, (double) ((Map<?, ?>) lua.call("getRates")[0]).get("verticalSpeed"), 1e-6);
        assertEquals(AttitudeReferenceUnitBlock.Status.OK, host.level.getBlockState(ARU).getValue(AttitudeReferenceUnitBlock.STATUS));
        // The bridge sees the unit's pitch as the named signal attitude.pitch on the wired
        // network, with the same value as the Lua reading.
        Map<?, ?> pitchSignal = ((List<?>) bridge.call("getSignals")[0]).stream().map(Map.class::cast)
                .filter(signal -> "attitude.pitch".equals(signal.get("name"))).findFirst().orElseThrow();
        assertEquals(10.0, (double) pitchSignal.get("value"), 1e-6);

        // With high damping, one tick after the sub-level levels out the pitch has moved only from
        // 10 to 9, a tenth of the way.
        assertEquals(true, lua.call("setDamping", "high")[0]);
        host.tick(1);
        ship.setOrientationDegrees(90, 0, 0);
        host.tick(1);
        assertEquals(9.0, (double) attitude().get("pitch"), 1e-6);
    }

    @Test
    void aTeleportIsNotTakenAsClimbRate() throws LuaException {
        start();
        host.tick(2);
        // A 100-block jump in one tick would read as 2000 blocks per second of climb, so the unit
        // must report 0 instead.
        ship.setPosition(ARU.getX() + 0.5, ARU.getY() + 100, ARU.getZ() + 0.5);
        host.tick(1);
        assertEquals(0.0, (double) ((Map<?, ?>) lua.call("getRates")[0]).get("verticalSpeed"));
    }

    @Test
    void screenRemountsCalibratesResetsAndDamps() {
        start();
        ship.setOrientationDegrees(0, 0, 5);
        host.tick(2);
        // An empty-handed click on the north face opens the unit's screen on the client.
        host.player.useItemOnBlock(Player.hitFace(ARU, Direction.NORTH), InteractionHand.MAIN_HAND);
        assertInstanceOf(AttitudeReferenceScreen.class, Minecraft.getInstance().screen);
        // Calibrating stores the current 5-degree roll as an offset; only its size is checked, not
        // its sign.
        PacketDistributor.sendToServer(new AttitudeReferenceActionPayload(ARU, "calibrate", "", ""));
        assertEquals(5.0, Math.abs(unit().rollOffset()), 1e-6);
        host.tick(1);
        // After one more tick the offset applies and the reported roll returns to 0.
        assertEquals(0.0, unit().reading().roll(), 1e-6);
        PacketDistributor.sendToServer(new AttitudeReferenceActionPayload(ARU, "reset", "", ""));
        assertEquals(0.0, unit().rollOffset());
        PacketDistributor.sendToServer(new AttitudeReferenceActionPayload(ARU, "damping", "", "medium"));
        assertEquals(AttitudeDamping.MEDIUM, unit().damping());
        PacketDistributor.sendToServer(new AttitudeReferenceActionPayload(ARU, "nose", "east", ""));
        assertEquals(Direction.EAST, host.level.getBlockState(ARU).getValue(AttitudeReferenceUnitBlock.NOSE));
        // "sideways" is not a face, so the asserted state keeps UP unchanged.
        PacketDistributor.sendToServer(new AttitudeReferenceActionPayload(ARU, "up", "sideways", ""));
        assertEquals(Direction.UP, host.level.getBlockState(ARU).getValue(AttitudeReferenceUnitBlock.UP));
        // The last packet sent is the server's refresh of the screen, which shows the nose and
        // damping set just before.
        AttitudeReferenceScreenPayload reply = (AttitudeReferenceScreenPayload) PacketDistributor.sentLog().getLast();
        assertEquals("east", reply.nose());
        assertEquals("medium", reply.damping());
    }

    @Test
    void luaConfiguresTheUnitAndQueuesReadings() throws LuaException {
        start();
        ship.setOrientationDegrees(0, 0, 8);
        host.tick(2);
        assertEquals(true, lua.call("calibrateLevel")[0]);
        // Damping names are matched in any case: LOW is accepted and reported back as low.
        assertEquals(true, lua.call("setDamping", "LOW")[0]);
        lua.call("setOrientation", "west", "up");
        Map<?, ?> config = (Map<?, ?>) lua.call("getConfig")[0];
        assertEquals("west", config.get("nose"));
        assertEquals("low", config.get("damping"));
        // The 8-degree roll present at calibration becomes the roll offset.
        assertEquals(8.0, Math.abs((double) config.get("rollOffset")), 1e-6);
        lua.call("resetCalibration");
        assertEquals(0.0, ((Map<?, ?>) lua.call("getConfig")[0]).get("rollOffset"));
        // The event's first argument is the peripheral name, and the second is the reading table.
        StandInComputer.Event event = lua.events("attitude_reading_changed").getLast();
        assertEquals("attitude_reference_unit_0", event.arg(0));
        assertEquals("valid", ((Map<?, ?>) event.arg(1)).get("status"));
    }

    @Test
    void luaRefusesBadFacesModesAndSteepCalibration() throws LuaException {
        start();
        // A 30-degree roll is too steep, so calibrateLevel returns false here, where 8 degrees
        // succeeded in the test above.
        ship.setOrientationDegrees(0, 0, 30);
        host.tick(2);
        assertEquals(false, lua.call("calibrateLevel")[0]);
        assertEquals(false, lua.call("setDamping", "extreme")[0]);
        // A nose and up on the same axis, or a name that is not a direction, raise Lua errors
        // rather than returning false.
        assertThrows(LuaException.class, () -> lua.call("setOrientation", "north", "south"));
        assertThrows(LuaException.class, () -> lua.call("setOrientation", "forward", "up"));
        // After every refused call the configuration still equals the defaults: nose south, up up,
        // zero offsets and damping off.
        assertEquals(Map.of("nose", "south", "up", "up", "pitchOffset", 0.0, "rollOffset", 0.0, "damping", "off"),
                lua.call("getConfig")[0]);
    }
}
