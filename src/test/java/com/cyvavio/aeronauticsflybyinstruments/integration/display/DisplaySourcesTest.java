/*
 * Checks the text that each instrument block prints through a Create display link: the avionics
 * computer, radar altimeter, terrain scanner, attitude reference unit and an FMS module on a
 * table. Each test builds its world in a new ExampleHost, places blocks by having the player use
 * items on stone, and ticks so the instruments sample. It then calls read, which sets a
 * DisplayLink's Format and Content keys and returns the rendered lines as strings. Format 0 gives
 * labelled lines, format 1 gives bare numbers, and Content picks one field.
 */
package com.cyvavio.aeronauticsflybyinstruments.integration.display;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cyvavio.aeronauticsflybyinstruments.block.ModBlocks;
import com.simibubi.create.content.redstone.displayLink.DisplayLink;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;
import dev.ryanhcode.sable.Sable;
import example.ExampleHost;
import java.util.List;
import java.util.Map;
import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.test.StandInComputer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** The five display sources read through a stand-in display link. */
class DisplaySourcesTest {
    /**
     * Origin for each test's layout; the first test spreads its five sources east and west of it.
     */
    private static final BlockPos BASE = new BlockPos(-520, 90, 730);
    private ExampleHost host;

    /** Places a block with its item on top of a stone block set at pos.below(). */
    private BlockPos place(ItemLike item, BlockPos pos) {
        // Flag 3 both updates neighbours and sends the change to clients. The stone gives the item
        // a top face to be used on, so the placed block lands at pos.
        host.level.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        host.player.useItemOnBlock(Player.hitFace(pos.below(), Direction.UP), InteractionHand.MAIN_HAND);
        return pos;
    }

    /**
     * The second stats value is the line width in characters, 20 here, as the scanner test passes
     * a string length in that place. The target sits five blocks above the source. The list has
     * one entry per rendered line, and some sources pad it with empty strings up to rows: the
     * computer's four rows give two blank entries.
     */
    private List<String> read(BlockPos source, int rows, int format, int content) {
        DisplayLink link = new DisplayLink(host.level, source, source.above(5), new DisplayTargetStats(rows, 20));
        link.sourceConfig().putInt("Format", format);
        link.sourceConfig().putInt("Content", content);
        return link.read().stream().map(c -> c.getString()).toList();
    }

    @Test
    void eachSourcePrintsItsInstrument() throws LuaException {
        host = new ExampleHost();
        host.player.setPos(BASE.getX() + 0.5, BASE.getY(), BASE.getZ() - 3.5);
        BlockPos computer = place(ModBlocks.AVIONICS_COMPUTER_ITEM, BASE);
        BlockPos altimeter = place(ModBlocks.RADAR_ALTIMETER_ITEM, BASE.east(4));
        // With its support stone gone, the altimeter hangs over open air, so its range comes from
        // the 13-by-13 stone plate laid 21 blocks below, read as RA 21 m.
        host.level.setBlock(altimeter.below(), Blocks.AIR.defaultBlockState(), 3);
        for (BlockPos ground : BlockPos.betweenClosed(altimeter.offset(-6, -21, -6), altimeter.offset(6, -21, 6)))
            host.level.setBlock(ground, Blocks.STONE.defaultBlockState(), 3);
        BlockPos scanner = place(ModBlocks.TERRAIN_SCANNER_ITEM, BASE.east(8));
        // A stone block six blocks south of the scanner is the obstacle it reports at 5 m.
        host.level.setBlock(scanner.south(6), Blocks.STONE.defaultBlockState(), 3);
        BlockPos aru = place(ModBlocks.ATTITUDE_REFERENCE_UNIT_ITEM, BASE.east(12));
        // Puts the unit inside a Sable body turned 90 degrees, which the reads below report as
        // heading 090 with zero pitch and roll.
        Sable.HELPER.create(host.level).addBox(aru.below(), aru).setOrientationDegrees(90, 0, 0);
        BlockPos table = place(ModBlocks.MODULAR_TABLE_BASE_ITEM, BASE.west(6));
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.FMS_MODULE));
        // Hitting the table top near its lower corner installs the FMS module on the first panel
        // cell.
        Vec3 cell = Vec3.atLowerCornerOf(table).add(0.2, 0.3, 0.2);
        host.player.useItemOnBlock(new BlockHitResult(cell, Direction.UP, table, false), InteractionHand.MAIN_HAND);
        StandInComputer.Attachment lua = new StandInComputer().attach(host.level, table, null);
        // The waypoint is 250 blocks toward +Z from the table centre, which the FMS shows as 250 m
        // on bearing 180°.
        lua.call("createWaypoint", 1.0, 1.0, "Tower", table.getX() + 0.5, 90.0, table.getZ() + 250.5);
        // Selects the waypoint by the id in the first entry that getFmsWaypoints returns, making
        // it the TO target.
        lua.call("selectWaypoint", 1.0, 1.0, ((Map<?, ?>) ((List<?>) lua.call1("getFmsWaypoints", 1.0, 1.0)).get(0)).get("id"));
        // Ticks let every instrument take a sample before the reads.
        host.tick(45);
        assertEquals(List.of("GPWS INOP", "No sensors", "", ""), read(computer, 4, 0, 0));
        assertEquals(List.of("INOP"), read(computer, 4, 1, 0));
        assertEquals(List.of("RA 21 m"), read(altimeter, 1, 0, 0));
        assertEquals(List.of("21"), read(altimeter, 1, 1, 0));
        assertEquals(List.of("Obstacle 5 m"), read(scanner, 1, 0, 0));
        assertEquals(List.of("5"), read(scanner, 1, 1, 0));
        assertEquals(List.of("HDG 090°", "P +00°  R +00°"), read(aru, 2, 0, 0));
        // With format 1, Content 1 picks heading alone and Content 2 picks pitch and roll.
        assertEquals(List.of("090"), read(aru, 2, 1, 1));
        assertEquals(List.of("+00 +00"), read(aru, 2, 1, 2));
        assertEquals(List.of("TO Tower", "250 m · 180°"), read(table, 2, 0, 0));
        // Format 1 with Content 0 joins distance and bearing on one line and leaves the second row
        // empty.
        assertEquals(List.of("250 180", ""), read(table, 2, 1, 0));
        assertEquals(List.of("250 m"), read(table, 2, 0, 1));
        assertEquals(List.of("180"), read(table, 2, 1, 2));
    }

    @Test
    void scannerSectorsKeepTheirUnitWhenTheSentenceJustFits() {
        host = new ExampleHost();
        host.player.setPos(BASE.getX() + 0.5, BASE.getY(), BASE.getZ() - 3.5);
        BlockPos scanner = place(ModBlocks.TERRAIN_SCANNER_ADVANCED_ITEM, BASE);
        host.level.setBlock(scanner.south(6), Blocks.STONE.defaultBlockState(), 3);
        host.tick(45);
        // Reads at 40 characters to get the untrimmed sentence, then again at exactly its length.
        // Equal strings show that nothing is cut or shortened when the text just fits.
        String full = new DisplayLink(host.level, scanner, scanner.above(5), new DisplayTargetStats(1, 40))
                .read().getFirst().getString();
        assertEquals(full, new DisplayLink(host.level, scanner, scanner.above(5), new DisplayTargetStats(1, full.length()))
                .read().getFirst().getString());
    }

    @Test
    /** A sample older than two scan intervals, or an unloaded unit, reads INOP. */
    void aSensorThatStoppedReportingShowsInop() {
        host = new ExampleHost();
        host.player.setPos(BASE.getX() + 0.5, BASE.getY(), BASE.getZ() - 3.5);
        BlockPos aru = place(ModBlocks.ATTITUDE_REFERENCE_UNIT_ITEM, BASE);
        // Three ticks give the unit a fresh sample.
        host.tick(3);
        assertEquals(List.of("HDG 000°"), read(aru, 1, 0, 1));
        // Moving game time 100 ticks ahead without ticking ages the sample, so the full read shows
        // ATT INOP.
        host.level.setGameTime(host.level.getGameTime() + 100);
        assertEquals(List.of("ATT INOP", ""), read(aru, 2, 0, 0));
        // One tick takes a new sample and the heading returns.
        host.tick(1);
        assertEquals(List.of("HDG 000°"), read(aru, 1, 0, 1));
        // With its chunk unloaded the unit cannot be read, and format 1 prints INOP.
        host.level.unloadChunk(new ChunkPos(aru));
        assertEquals(List.of("INOP", ""), read(aru, 2, 1, 0));
    }
}
