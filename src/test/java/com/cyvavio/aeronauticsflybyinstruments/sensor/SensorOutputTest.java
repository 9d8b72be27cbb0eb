/*
 * Exercises the output configuration the sensors share through their Lua peripherals. Ranges scale
 * a reading to a redstone level, and a mode decides whether that level drives block faces or
 * transmits on a Create redstone link network under a pair of item frequencies. The tests use the
 * altimeter scene from RadarAltimeterTest and the scanner scene from TerrainScannerTest. They read
 * results back through getOutputs, events, neighbour signals and the link network, and check that
 * bad arguments change nothing and fire no event.
 */
package com.cyvavio.aeronauticsflybyinstruments.sensor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvavio.aeronauticsflybyinstruments.block.ModBlocks;
import com.simibubi.create.Create;
import com.simibubi.create.content.redstone.link.IRedstoneLinkable;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler.Frequency;
import dan200.computercraft.api.test.StandInComputer;
import example.ExampleHost;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.junit.jupiter.api.Test;

/** Sensor outputs drive redstone on faces or a Create link, by the ranges and frequencies Lua sets. */
class SensorOutputTest {
    /**
     * Same point as the altimeter placed by RadarAltimeterTest.hang.
     */
    private static final BlockPos ALTIMETER = RadarAltimeterTest.ALTIMETER;
    /**
     * Lua names frequency items by these ids; the link test builds the same items through
     * ModBlocks to look up the network.
     */
    private static final String ALTIMETER_ID = "aeronautics_fly_by_instruments:radar_altimeter";
    private static final String SCANNER_ID = "aeronautics_fly_by_instruments:terrain_scanner";

    @Test
    void luaRangeAndFrequenciesDriveFacesThenLink() throws Exception {
        ExampleHost host = RadarAltimeterTest.hang(true);
        StandInComputer computer = new StandInComputer();
        StandInComputer.Attachment radar = computer.attach(host.level, ALTIMETER, Direction.UP);
        host.tick(10);
        // 9.58 blocks over 0..32 is level 4, on every face.
        assertEquals(4, host.level.getBestNeighborSignal(ALTIMETER.east()));
        // Checking below as well as east shows that face mode drives every face at once.
        assertEquals(4, host.level.getBestNeighborSignal(ALTIMETER.below()));

        // Narrowing the range to 0..16 raises the level: 9.58 / 16 × 15 ≈ 8.98, which rounds to 9.
        // The output event's second argument maps the channel to that level.
        assertTrue((Boolean) radar.call1("setOutputRange", "altitude", 0.0, 16.0));
        assertEquals(9, host.level.getBestNeighborSignal(ALTIMETER.east()));
        assertEquals(Map.of("altitude", 9),
                computer.events(RadarAltimeterPeripheral.OUTPUT_EVENT).getLast().arg(1));

        // Setting link frequencies switches the mode to link. The east face drops to 0, while the
        // configuration event reports mode link and keeps the 0..16 range.
        assertTrue((Boolean) radar.call1("setLinkFrequencies", "altitude",
                Map.of("item", ALTIMETER_ID), Map.of("item", SCANNER_ID, "color", 255.0)));
        Map<?, ?> config = (Map<?, ?>) computer.events(RadarAltimeterPeripheral.OUTPUT_CONFIG_EVENT).getLast().arg(1);
        assertEquals("link", config.get("mode"));
        assertEquals(Map.of("min", 0, "max", 16), ((Map<?, ?>) config.get("ranges")).get("altitude"));
        assertEquals(0, host.level.getBestNeighborSignal(ALTIMETER.east()));
        // The second frequency is rebuilt as a scanner item dyed 255, matching the color Lua sent.
        // Exactly one link member uses this pair, and it transmits the level 9 the faces showed
        // before.
        ItemStack dyed = new ItemStack(ModBlocks.TERRAIN_SCANNER_ITEM.get());
        dyed.set(DataComponents.DYED_COLOR, new DyedItemColor(255, false));
        List<IRedstoneLinkable> members = Create.REDSTONE_LINK_NETWORK_HANDLER.membersOf(host.level, Couple.create(
                Frequency.of(new ItemStack(ModBlocks.RADAR_ALTIMETER_ITEM.get())), Frequency.of(dyed)));
        assertEquals(1, members.size());
        assertEquals(9, members.getFirst().getTransmittedStrength());

        // The configuration survives a save and load.
        BlockEntity altimeter = host.level.getBlockEntity(ALTIMETER);
        // A full save followed by a static load into a new block entity must bring back the mode,
        // the range and both frequency items.
        CompoundTag saved = altimeter.saveWithFullMetadata(host.level.registryAccess());
        SensorOutputConfig loaded = ((RadarAltimeterBlockEntity) BlockEntity.loadStatic(ALTIMETER,
                altimeter.getBlockState(), saved, host.level.registryAccess())).outputConfig();
        assertEquals(SensorOutputConfig.Mode.LINK, loaded.mode());
        assertEquals(new SensorOutputConfig.Range(0, 16), loaded.range(SensorOutputConfig.Channel.ALTITUDE));
        assertTrue(loaded.frequencies(SensorOutputConfig.Channel.ALTITUDE).sameIdentity(
                new SensorOutputConfig.FrequencyPair(new ItemStack(ModBlocks.RADAR_ALTIMETER_ITEM.get()), dyed)));
    }

    @Test
    void advancedScannerPutsEachSectorOnItsOwnFace() throws Exception {
        // The scanner faces north with the wall 9 blocks ahead, as set up by
        // TerrainScannerTest.scannerBeforeWall.
        ExampleHost host = TerrainScannerTest.scannerBeforeWall(ModBlocks.TERRAIN_SCANNER_ADVANCED_ITEM);
        BlockPos scanner = new BlockPos(2000, 65, 2000);
        // A post ahead on the left, and a longer range on the right, set the three sectors apart.
        for (int y = 64; y <= 67; y++)
            for (int x = 1996; x <= 1997; x++)
                for (int z = 1994; z <= 1995; z++)
                    host.level.setBlockAndUpdate(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState());
        StandInComputer.Attachment lua = new StandInComputer().attach(host.level, scanner, null);
        // A 4..64 range gives the right channel a different scale from the other channels.
        assertTrue((Boolean) lua.call1("setOutputRange", "right", 4.0, 64.0));
        host.tick(10);
        // Facing north: the front channel on the north face, left on the west face, right on the east face, none behind.
        Map<?, ?> outputs = (Map<?, ?>) lua.call1("getOutputs");
        // Three distinct values show each sector got its own reading, so a face mix-up shows in
        // the checks below. getSignal takes the direction pointing back at the block, so EAST
        // reads the west face and WEST reads the east face.
        assertEquals(3, Set.copyOf(outputs.values()).size(), outputs::toString);
        assertEquals(outputs.get("front"), host.level.getSignal(scanner, Direction.SOUTH));
        assertEquals(outputs.get("left"), host.level.getSignal(scanner, Direction.EAST));
        assertEquals(outputs.get("right"), host.level.getSignal(scanner, Direction.WEST));
        // The back face, read with NORTH, carries no channel.
        assertEquals(0, host.level.getSignal(scanner, Direction.NORTH));
    }

    @Test
    void badRangesModesAndFrequenciesAreRefused() throws Exception {
        // No ticks run here; the test only compares the configuration before and after.
        ExampleHost host = RadarAltimeterTest.hang(true);
        StandInComputer computer = new StandInComputer();
        StandInComputer.Attachment radar = computer.attach(host.level, ALTIMETER, Direction.UP);
        Object before = radar.call1("getOutputConfiguration");
        // Refused in turn: a min above the max, a max of 500, an unknown mode name, an item id
        // that names no item, and a negative color.
        assertFalse((Boolean) radar.call1("setOutputRange", "altitude", 20.0, 10.0));
        assertFalse((Boolean) radar.call1("setOutputRange", "altitude", 0.0, 500.0));
        assertFalse((Boolean) radar.call1("setOutputMode", "sideways"));
        assertFalse((Boolean) radar.call1("setLinkFrequencies", "altitude",
                Map.of("item", "minecraft:no_such_item"), Map.of("item", SCANNER_ID)));
        assertFalse((Boolean) radar.call1("setLinkFrequencies", "altitude",
                Map.of("item", ALTIMETER_ID), Map.of("item", SCANNER_ID, "color", -1.0)));
        // Every refusal leaves the configuration as it was and fires no configuration event.
        assertEquals(before, radar.call1("getOutputConfiguration"));
        assertTrue(computer.events(RadarAltimeterPeripheral.OUTPUT_CONFIG_EVENT).isEmpty());
    }
}
