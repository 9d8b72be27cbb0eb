/*
 * Checks goggle tooltip text and Create-style item descriptions. goggles() collects the lines a
 * block entity adds, requires it to report that it added something, and strips each line before
 * comparison. The attitude test builds an attitude reference unit on stone, with an avionics
 * computer beside the stone and a wire connector on top of the computer. It then reads the
 * tooltips before and after tilting and calibrating.
 */
package com.cyvavio.aeronauticsflybyinstruments.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvavio.aeronauticsflybyinstruments.block.ModBlocks;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.item.TooltipModifier;
import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.test.StandInComputer;
import dev.ryanhcode.sable.Sable;
import example.ExampleHost;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Goggle tooltips on the block entities and Create item descriptions. */
class TooltipsTest {
    private static final BlockPos ARU = new BlockPos(-140, 75, -910);
    private ExampleHost host;

    private void use(ItemLike item, BlockPos against, Direction face) {
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        host.player.useItemOnBlock(Player.hitFace(against, face), InteractionHand.MAIN_HAND);
    }

    private List<String> goggles(BlockPos pos) {
        List<Component> lines = new ArrayList<>();
        // Casts the block entity, so one without goggle information fails the test with a
        // ClassCastException.
        assertTrue(((IHaveGoggleInformation) host.level.getBlockEntity(pos)).addToGoggleTooltip(lines, false));
        return lines.stream().map(line -> line.getString().strip()).toList();
    }

    @Test
    void gogglesShowTheInstrumentState() throws LuaException {
        host = new ExampleHost();
        host.player.setPos(ARU.getX() + 0.5, ARU.getY(), ARU.getZ() - 3.5);
        host.level.setBlock(ARU.below(), Blocks.STONE.defaultBlockState(), 3);
        use(ModBlocks.ATTITUDE_REFERENCE_UNIT_ITEM, ARU.below(), Direction.UP);
        // The computer on the stone's east face sits at ARU.below().east(), so the connector
        // placed on its top lands at ARU.east(), which is read at the end.
        use(ModBlocks.AVIONICS_COMPUTER_ITEM, ARU.below(), Direction.EAST);
        host.player.setShiftKeyDown(true);
        use(ModBlocks.WIRE_CONNECTOR_ITEM, ARU.below().east(), Direction.UP);
        // Before any tilt or calibration, the unit reports INOP and not calibrated.
        assertEquals(List.of("Attitude Reference Unit:", "Nose: South, Up: Top", "Status: INOP", "Not calibrated",
                "Damping: Off"), goggles(ARU));

        // Creates a Sable body spanning the stone and the unit, sets its orientation to degrees
        // (0, 4, -3), and lets three ticks pass before calibrating.
        Sable.HELPER.create(host.level).addBox(ARU.below(), ARU).setOrientationDegrees(0, 4, -3);
        host.tick(3);
        // calibrateLevel is called through a computer attached at the unit with a null side.
        new StandInComputer().attach(host.level, ARU, null).call("calibrateLevel");
        List<String> aru = goggles(ARU);
        assertEquals("Status: OK", aru.get(2));
        // Only the prefix of the offset line is checked, because its numbers depend on the tilt.
        assertTrue(aru.get(3).startsWith("Level offset: pitch "), aru.get(3));
        assertEquals(List.of("Wire Connector:", "Wires: 0 / 4"), goggles(ARU.east()));
    }

    @Test
    void itemsCarryTheirDescription() {
        // The host is created only for its setup; the instance is not kept.
        new ExampleHost();
        for (ItemLike entry : List.of(ModBlocks.MODULAR_TABLE_BASE_ITEM, ModBlocks.RADAR_ALTIMETER_ITEM,
                ModBlocks.DIAL_MODULE, ModBlocks.FMS_NAVIGATOR, ModBlocks.AVIONICS_WIRE)) {
            Item item = entry.asItem();
            // The tooltip starts with just the item name; modify with true must bring it to
            // exactly three lines, the last a translated summary rather than a raw key.
            List<Component> lines = new ArrayList<>(List.of(item.getName(new ItemStack(item))));
            TooltipModifier.REGISTRY.get(item).modify(lines, true);
            String summary = lines.getLast().getString();
            assertTrue(lines.size() == 3 && !summary.contains(".tooltip.summary"), summary);
        }
        List<Component> shortLines = new ArrayList<>(List.of(Component.literal("Lamp Module")));
        // With false, the lamp module gets exactly one line after its name.
        TooltipModifier.REGISTRY.get(ModBlocks.LAMP_MODULE.get()).modify(shortLines, false);
        assertEquals(2, shortLines.size());
    }
}
