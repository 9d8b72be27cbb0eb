/*
 * Tests modular table blocks and their module grids: placement and facing, tables joining into one
 * TablePanel, installing each module type into a 3-by-3 cell grid, refused installs, removal by
 * wrench, sneak-wrench and breaking, and saving and loading. The other panel tests import the
 * static helpers cell, hostWithTables, table and install, along with A. Those tests share these
 * coordinates and this behaviour, so changing a helper changes them as well.
 */
package com.cyvavio.aeronauticsflybyinstruments.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvavio.aeronauticsflybyinstruments.block.ModBlocks;
import com.cyvavio.aeronauticsflybyinstruments.block.ModularTableBaseBlock;
import com.simibubi.create.AllItems;
import dan200.computercraft.api.test.StandInComputer;
import example.ExampleHost;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Placing tables, installing and removing modules. */
class ModularTableTest {
    /**
     * A and B are neighbours along x, so tables placed at both join into one panel.
     */
    static final BlockPos A = new BlockPos(200, 65, 300);
    static final BlockPos B = A.east();

    /** A click on the top of an upward-facing table, on panel cell column,row. */
    static BlockHitResult cell(BlockPos table, int column, int row) {
        // Each cell is a third of the face. Column 0 hits x + 0.5/3 ≈ 0.17 and column 2 hits x +
        // 2.5/3 ≈ 0.83, and row works the same way on z. The point sits 0.25 above the block's
        // base.
        return new BlockHitResult(new Vec3(table.getX() + (column + 0.5) / 3.0, table.getY() + 0.25,
                table.getZ() + (row + 0.5) / 3.0), Direction.UP, table, false);
    }

    /** Places upward-facing tables with the table item on stone floor blocks below them. */
    static ExampleHost hostWithTables(BlockPos... tables) {
        ExampleHost host = new ExampleHost();
        // Every test built with this helper starts with the player 2.5 blocks south of A.
        host.player.setPos(A.getX() + 0.5, A.getY(), A.getZ() + 2.5);
        for (BlockPos table : tables) {
            // Stone under each position gives the table item a top face to be used on, and hitting
            // that face makes the table face UP. Called with no positions, it builds only the host
            // and player.
            host.level.setBlock(table.below(), Blocks.STONE.defaultBlockState(), 3);
            host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.MODULAR_TABLE_BASE_ITEM.get()));
            host.player.useItemOnBlock(Player.hitFace(table.below(), Direction.UP), InteractionHand.MAIN_HAND);
        }
        return host;
    }

    static ModularTableBlockEntity table(ExampleHost host, BlockPos pos) {
        // The cast is unchecked, so a position that holds some other block entity throws
        // ClassCastException.
        return (ModularTableBlockEntity) host.level.getBlockEntity(pos);
    }

    /**
     * Returns the stack that was in hand so callers can see what happened: empty means it was
     * installed, a count of 1 means it was refused.
     */
    static ItemStack install(ExampleHost host, Item item, BlockPos table, int column, int row) {
        ItemStack stack = new ItemStack(item);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        host.player.useItemOnBlock(cell(table, column, row), InteractionHand.MAIN_HAND);
        return stack;
    }

    @Test
    void placeTablesJoinAndFallWithSupport() {
        ExampleHost host = hostWithTables(A, B);
        assertEquals(Direction.UP, host.level.getBlockState(A).getValue(ModularTableBaseBlock.FACING));
        // members() holds both tables, showing that A and B joined.
        assertEquals(2, TablePanel.of(table(host, A)).members().size());
        assertTrue(TablePanel.of(table(host, A)).members().contains(table(host, B)));
        // Removing B's floor breaks B, and the panel drops back to A alone.
        host.level.setBlock(B.below(), Blocks.AIR.defaultBlockState(), 3);
        assertTrue(host.level.getBlockState(B).isAir());
        assertEquals(1, TablePanel.of(table(host, A)).members().size());
    }

    @Test
    void installEachModule() {
        ExampleHost host = hostWithTables(A, B);
        StandInComputer computer = new StandInComputer();
        // Only A's three installs below show up as placed events on this computer.
        computer.attach(host.level, A, null);
        ItemStack fms = install(host, ModBlocks.FMS_MODULE.get(), A, 0, 0);
        install(host, ModBlocks.LAMP_MODULE.get(), A, 2, 0);
        install(host, ModBlocks.BUZZER_MODULE.get(), A, 2, 1);
        install(host, ModBlocks.ATTITUDE_INDICATOR_MODULE.get(), B, 0, 0);
        // The 2x1 lamp at column 0, row 2 sits among B's five modules.
        install(host, ModBlocks.LAMP_MODULE_2X1.get(), B, 0, 2);
        install(host, ModBlocks.SWITCH_MODULE.get(), B, 2, 0);
        install(host, ModBlocks.BUTTON_MODULE.get(), B, 2, 1);
        ItemStack dial = install(host, ModBlocks.DIAL_MODULE.get(), B, 2, 2);
        // Installing uses up the held stack.
        assertTrue(dial.isEmpty() && fms.isEmpty());
        CompoundTag saved = table(host, B).saveWithoutMetadata(host.level.registryAccess());
        // A new entity is loaded from B's saved tag to show the grid round-trips in install order.
        ModularTableBlockEntity loaded = new ModularTableBlockEntity(B, host.level.getBlockState(B));
        loaded.loadWithComponents(saved, host.level.registryAccess());
        assertEquals(List.of("attitude_indicator", "lamp_2x1", "switch", "button", "dial"),
                loaded.grid().modules().stream().map(PanelGrid.Module::type).toList());
        assertEquals(3, table(host, A).grid().modules().size());
        // Counts modular_table_changed events whose argument at index 1 is placed; there are
        // three, one for each module installed on A.
        assertEquals(3, computer.events().stream().filter(event -> event.name().equals("modular_table_changed")
                && event.arg(1).equals("placed")).count());
    }

    @Test
    void installMistakesAreRefused() {
        ExampleHost host = hostWithTables(A);
        // The off-hand click below installs nothing, so this stack keeps its one item.
        ItemStack offHand = new ItemStack(ModBlocks.LAMP_MODULE.get());
        host.player.setItemInHand(InteractionHand.OFF_HAND, offHand);
        host.player.useItemOnBlock(cell(A, 0, 0), InteractionHand.OFF_HAND);
        host.player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        // This lamp is installed at 0,0 and its stack is emptied.
        ItemStack wrongSide = install(host, ModBlocks.LAMP_MODULE.get(), A, 0, 0);
        // The click on A's north face is made with the main-hand stack, which is now empty.
        host.player.useItemOnBlock(Player.hitFace(A, Direction.NORTH), InteractionHand.MAIN_HAND);
        install(host, ModBlocks.ATTITUDE_INDICATOR_MODULE.get(), A, 1, 1);
        // Cell 0,0 already holds the lamp, so the FMS is refused and its stack is kept.
        ItemStack noRoom = install(host, ModBlocks.FMS_MODULE.get(), A, 0, 0);
        assertEquals(1, offHand.getCount());
        assertEquals(1, noRoom.getCount());
        assertTrue(wrongSide.isEmpty());
        // Only the lamp and the attitude indicator end up in A's grid, in install order.
        assertEquals(List.of("lamp", "attitude_indicator"),
                table(host, A).grid().modules().stream().map(PanelGrid.Module::type).toList());
    }

    @Test
    void removeModulesByWrenchSneakWrenchAndBreaking() {
        ExampleHost host = hostWithTables(A, B);
        install(host, ModBlocks.LAMP_MODULE.get(), A, 0, 0);
        // A 2x1 lamp at column 2 of A reaches over into B. That is why breaking B below drops it
        // and leaves A's grid empty.
        install(host, ModBlocks.LAMP_MODULE_2X1.get(), A, 2, 0);
        install(host, ModBlocks.BUZZER_MODULE.get(), B, 1, 1);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AllItems.WRENCH.get()));
        // A plain wrench click on a cell returns that module to the player's inventory.
        host.player.useItemOnBlock(cell(A, 0, 0), InteractionHand.MAIN_HAND);
        assertTrue(host.player.getInventory().contains(new ItemStack(ModBlocks.LAMP_MODULE.get())));
        host.player.destroyBlock(B);
        List<Item> dropped = host.level.droppedItems().stream().map(ItemStack::getItem).toList();
        assertTrue(dropped.containsAll(List.of(ModBlocks.LAMP_MODULE_2X1.get(), ModBlocks.BUZZER_MODULE.get())));
        assertTrue(table(host, A).grid().modules().isEmpty());
        install(host, ModBlocks.DIAL_MODULE.get(), A, 1, 1);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AllItems.WRENCH.get()));
        // With sneak held, a wrench click on the top face removes the whole table and drops its
        // module.
        host.player.setShiftKeyDown(true);
        host.player.useItemOnBlock(Player.hitFace(A, Direction.UP), InteractionHand.MAIN_HAND);
        assertTrue(host.level.getBlockState(A).isAir());
        assertTrue(host.level.droppedItems().stream().anyMatch(stack -> stack.is(ModBlocks.DIAL_MODULE.get())));
    }

    @Test
    void tableHeldByAvionicsComputerAndRefusedOnLooseSupport() {
        ExampleHost host = hostWithTables();
        // The computer stands three blocks north of A.
        BlockPos computer = A.north(3);
        host.level.setBlock(computer, ModBlocks.AVIONICS_COMPUTER.get().defaultBlockState(), 3);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.MODULAR_TABLE_BASE_ITEM.get()));
        host.player.setShiftKeyDown(true);
        // Sneak-placing against the computer's south face puts a table at computer.south() facing
        // SOUTH.
        host.player.useItemOnBlock(Player.hitFace(computer, Direction.SOUTH), InteractionHand.MAIN_HAND);
        assertEquals(Direction.SOUTH, host.level.getBlockState(computer.south()).getValue(ModularTableBaseBlock.FACING));
        ItemStack loose = new ItemStack(ModBlocks.MODULAR_TABLE_BASE_ITEM.get());
        host.player.setItemInHand(InteractionHand.MAIN_HAND, loose);
        // A table used against another table's face is refused: nothing appears two blocks south,
        // and the stack keeps its one item.
        host.player.useItemOnBlock(Player.hitFace(computer.south(), Direction.SOUTH), InteractionHand.MAIN_HAND);
        assertFalse(host.level.getBlockState(computer.south(2)).is(ModBlocks.MODULAR_TABLE_BASE.get()));
        assertEquals(1, loose.getCount());
    }
    @Test
    void spanningModuleLeftUnsupportedDropsOnNextTick() {
        // x = 207 is the last column of chunk 12 and 208 is the first of chunk 13. West and east
        // therefore sit in different chunks, and the west table can be unloaded alone.
        BlockPos west = new BlockPos(207, 65, 300);
        BlockPos east = west.east();
        ExampleHost host = hostWithTables(west, east);
        // Moves the player beside east for the break below.
        host.player.setPos(east.getX(), east.getY(), east.getZ() + 2.5);
        // At column 2 the 2x1 lamp spans from west into east.
        install(host, ModBlocks.LAMP_MODULE_2X1.get(), west, 2, 0);
        host.level.unloadChunk(new ChunkPos(west));
        // The lamp's home table is unloaded, so breaking east drops nothing on the next tick.
        host.player.destroyBlock(east);
        host.tick(1);
        assertTrue(host.level.droppedItems().stream().noneMatch(stack -> stack.is(ModBlocks.LAMP_MODULE_2X1.get())));
        // Once the chunk is back, the next tick finds the lamp unsupported, drops it and empties
        // the west grid.
        host.level.loadChunk(new ChunkPos(west));
        host.tick(1);
        assertTrue(host.level.droppedItems().stream().anyMatch(stack -> stack.is(ModBlocks.LAMP_MODULE_2X1.get())));
        assertTrue(table(host, west).grid().modules().isEmpty());
    }

    @Test
    void saved2x2FmsAtTheFaceEdgeSurvivesLoad() {
        ExampleHost host = hostWithTables(A);
        install(host, ModBlocks.FMS_MODULE.get(), A, 0, 0);
        table(host, A).addFmsWaypoint(0, 0, "Home", 1, 2, 3);
        CompoundTag saved = table(host, A).saveWithoutMetadata(host.level.registryAccess());
        // Edits the saved tag to put the FMS at column 2 with height 2, which reaches the edge of
        // the 3-wide face.
        CompoundTag fms = saved.getList("Modules", Tag.TAG_COMPOUND).getCompound(0);
        fms.putInt("Column", 2);
        fms.putInt("Height", 2);
        table(host, A).loadWithComponents(saved, host.level.registryAccess());
        PanelGrid.Module loaded = table(host, A).grid().modules().getFirst();
        // Loading keeps the module where the tag put it (column 2, row 0, height 2) and keeps its
        // waypoint data.
        assertEquals(List.of("fms", 2, 0, 2), List.of(loaded.type(), loaded.column(), loaded.row(), loaded.height()));
        assertEquals("Home", table(host, A).fmsAt(2, 0).orElseThrow().data().waypoints().getFirst().name());
        // Breaking the table still drops the FMS item.
        host.player.destroyBlock(A);
        assertTrue(host.level.droppedItems().stream().anyMatch(stack -> stack.is(ModBlocks.FMS_MODULE.get())));
    }
}
