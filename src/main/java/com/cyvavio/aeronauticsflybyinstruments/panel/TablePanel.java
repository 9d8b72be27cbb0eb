/*
 * Builds a logical panel out of tables that join edge to edge in the plane their facing defines,
 * using a breadth-first search through connected neighbours. It caches the panel on every member
 * until the level's version counter is bumped. Each table adds a PanelGrid.SIZE square of module
 * cells. Panel coordinates come from projecting block positions onto the column and row axes and
 * subtracting the smallest projection. The leader table drives alert sampling and buzzer timing
 * for the whole panel. Static helpers resolve modules that span several tiles by looking back at
 * the tables before a tile in column and row.
 */
package com.cyvavio.aeronauticsflybyinstruments.panel;

import com.cyvavio.aeronauticsflybyinstruments.block.ModularTableBaseBlock;
import com.cyvavio.aeronauticsflybyinstruments.block.TableConnections;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.Level;

/**
 * Groups connected tables into one logical panel with a shared module coordinate space.
 */
public final class TablePanel {
    /**
     * Caps the search: once this many members are collected, tables still queued or unreached are
     * left out of the panel.
     */
    public static final int MAX_TABLES = 256;
    /**
     * Holds one single-element int array per level as a mutable counter, with weak keys so a level
     * that is no longer referenced can be collected.
     */
    private static final Map<Level, int[]> VERSIONS = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Resolves the table at a position; it defaults to levelTable and, being package-private and
     * non-final, can be reassigned within the package.
     */
    static Lookup lookup = TablePanel::levelTable;

    interface Lookup {
        ModularTableBlockEntity table(ModularTableBlockEntity from, BlockPos pos);
    }

    /**
     * Column and row are in whatever space the caller uses, either panel-wide or one table's local
     * cells; contains tests half-open ranges, so a module at column 2 with width 2 covers columns
     * 2 and 3.
     */
    public record Placed(ModularTableBlockEntity owner, PanelGrid.Module module, int column, int row) {
        public boolean contains(int x, int y) {
            return x >= column && x < column + module.width() && y >= row && y < row + module.height();
        }
    }

    /**
     * Buzzers that share a source, channel and severity form one key, so they share one timer and
     * sound together.
     */
    private record BuzzerChannel(String source, String channel, int severity) {
    }

    @FunctionalInterface
    interface BuzzerPlayer {
        void play(ModularTableBlockEntity owner, PanelGrid.Module module, int severity);
    }

    /**
     * Returns null when there is no level or the position is not loaded, so block entities are
     * read only at loaded positions.
     */
    private static ModularTableBlockEntity levelTable(ModularTableBlockEntity from, BlockPos pos) {
        var level = from.getLevel();
        if (level == null || !level.isLoaded(pos)) {
            return null;
        }
        return level.getBlockEntity(pos) instanceof ModularTableBlockEntity table ? table : null;
    }

    /**
     * A table with no level counts as loaded.
     */
    private static boolean loaded(ModularTableBlockEntity from, BlockPos pos) {
        var level = from.getLevel();
        return level == null || level.isLoaded(pos);
    }

    private final List<ModularTableBlockEntity> members;
    private final Direction facing;
    private final int minU;
    private final int minV;
    /**
     * Long.MIN_VALUE marks that alerts have never been sampled.
     */
    private long lastAlertUpdate = Long.MIN_VALUE;
    private long lastBuzzerUpdate = Long.MIN_VALUE;
    /**
     * Earliest tick at which each buzzer channel may sound again.
     */
    private final Map<BuzzerChannel, Long> nextBuzzerAt = new HashMap<>();

    private TablePanel(List<ModularTableBlockEntity> members, Direction facing) {
        this.members = List.copyOf(members);
        this.facing = facing;
        // The member with the smallest projection gets origin 0; orElse(0) applies only to an
        // empty list, and of() always passes at least the starting table.
        this.minU = members.stream().mapToInt(table -> u(table.getBlockPos(), facing)).min().orElse(0);
        this.minV = members.stream().mapToInt(table -> v(table.getBlockPos(), facing)).min().orElse(0);
    }

    /** Direction that increases a table's block position along the panel's top edge. */
    public static Vec3i columnAxis(Direction facing) {
        return switch (facing) {
            case UP, DOWN, NORTH -> new Vec3i(1, 0, 0);
            case SOUTH -> new Vec3i(-1, 0, 0);
            case WEST -> new Vec3i(0, 0, -1);
            case EAST -> new Vec3i(0, 0, 1);
        };
    }

    /** Direction that moves downward in the panel's view. */
    public static Vec3i rowAxis(Direction facing) {
        return switch (facing) {
            case UP -> new Vec3i(0, 0, 1);
            case DOWN -> new Vec3i(0, 0, -1);
            default -> new Vec3i(0, 1, 0);
        };
    }

    private static int u(BlockPos pos, Direction facing) {
        var axis = columnAxis(facing);
        // Dot product of the position with the column axis, e.g. facing SOUTH with x = 5 gives -5.
        return pos.getX() * axis.getX() + pos.getY() * axis.getY() + pos.getZ() * axis.getZ();
    }

    private static int v(BlockPos pos, Direction facing) {
        var axis = rowAxis(facing);
        return pos.getX() * axis.getX() + pos.getY() * axis.getY() + pos.getZ() * axis.getZ();
    }

    /** World position of the panel tile at a relative column and row. */
    public static BlockPos tilePos(BlockPos pos, Direction facing, int du, int dv) {
        var u = columnAxis(facing);
        var v = rowAxis(facing);
        // Combines both axes; facing NORTH with du = 1 and dv = 1 offsets by (1, 1, 0).
        return pos.offset(
                u.getX() * du + v.getX() * dv,
                u.getY() * du + v.getY() * dv,
                u.getZ() * du + v.getZ() * dv
        );
    }

    /** Invalidates cached panels for a level; tables rebuild their panel lazily. */
    static void invalidate(Level level) {
        if (level != null) {
            // A null level is ignored; otherwise bumping the counter makes every cached panel for
            // the level stale, so the next of() call rebuilds it.
            VERSIONS.computeIfAbsent(level, ignored -> new int[1])[0]++;
        }
    }

    static int version(Level level) {
        // Creates the counter at 0 on first access.
        return VERSIONS.computeIfAbsent(level, ignored -> new int[1])[0];
    }

    /** The logical panel containing {@code table}; the same instance is shared by all members. */
    public static TablePanel of(ModularTableBlockEntity table) {
        Direction facing = table.getBlockState().getValue(ModularTableBaseBlock.FACING);
        var level = table.getLevel();
        // A null level gives -1 and skips both the cache read and the write-back below.
        int version = level == null ? -1 : version(level);
        if (level != null && table.panel != null && table.panelVersion == version) {
            return table.panel;
        }

        List<ModularTableBlockEntity> members = new ArrayList<>();
        HashSet<BlockPos> seen = new HashSet<>();
        var queue = new ArrayDeque<ModularTableBlockEntity>();
        queue.add(table);
        seen.add(table.getBlockPos());
        // Each position enters the queue at most once because seen is keyed by position, and only
        // tables that neighbor() reports as joined are followed.
        while (!queue.isEmpty() && members.size() < MAX_TABLES) {
            var current = queue.poll();
            members.add(current);
            for (int[] step : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                var next = neighbor(current, step[0], step[1]);
                if (next != null && seen.add(next.getBlockPos())) {
                    queue.add(next);
                }
            }
        }
        // Sort by position so the order, and with it the leader, does not depend on the starting table.
        members.sort(Comparator.comparingLong(candidate -> candidate.getBlockPos().asLong()));
        TablePanel panel = new TablePanel(members, facing);
        // Without a level the panel is not stored, so every call builds a fresh one.
        if (level == null) {
            return panel;
        }
        // Every member gets the same instance, so timer state such as lastBuzzerUpdate is shared
        // no matter which table ticks.
        for (var member : members) {
            member.panel = panel;
            member.panelVersion = version;
        }
        return panel;
    }

    public List<ModularTableBlockEntity> members() {
        return members;
    }

    public ModularTableBlockEntity leader() {
        // The member with the lowest packed position, because of the sort in of().
        return members.get(0);
    }

    /**
     * Runs panel alerting once per tick, on the leader table only, and plays buzzers per channel
     * at their severity's interval.
     */
    void tickAlerts(ModularTableBlockEntity tickingTable, long now, int scanInterval, Runnable sampleAlerts,
            BuzzerPlayer player) {
        // Only the leader runs, and at most once per tick value even if it is called again in the
        // same tick.
        if (tickingTable != leader() || lastBuzzerUpdate == now) {
            return;
        }
        lastBuzzerUpdate = now;
        // Samples on the first run and then whenever scanInterval ticks have passed, e.g. last at
        // 100 with an interval of 10 gives the next sample at 110.
        if (lastAlertUpdate == Long.MIN_VALUE || now - lastAlertUpdate >= scanInterval) {
            lastAlertUpdate = now;
            sampleAlerts.run();
        }

        Map<BuzzerChannel, List<Placed>> active = new HashMap<>();
        for (var member : members) {
            // Test state expires before testingPanel is read below, so a finished test no longer
            // forces buzzers on.
            member.expirePanelTest(now);
        }
        for (var placed : modules()) {
            var module = placed.module();
            var owner = placed.owner();
            if (!module.type().equals("buzzer") || module.buzzerVolume() <= 0) {
                continue;
            }
            boolean testing = owner.testingPanel(now);
            // A running panel test forces severity 3 and bypasses mute.
            int severity = testing ? 3 : owner.moduleSeverity(module);
            if (severity == 0 || (!testing && owner.muted())) {
                continue;
            }
            String source = testing ? "panel_test" : module.outputSource();
            String channel = module.outputSource().equals("test")
                    ? module.channel()
                    : module.alertChannel();
            // During a test the channel is blanked, so every testing buzzer falls under the key
            // ("panel_test", "", 3) and beeps in step.
            var key = new BuzzerChannel(source, testing ? "" : channel, severity);
            active.computeIfAbsent(key, ignored -> new ArrayList<>()).add(placed);
        }

        // Drops timers for channels that went quiet, so a channel that becomes active again sounds
        // at once.
        nextBuzzerAt.keySet().retainAll(active.keySet());
        active.forEach((key, buzzers) -> {
            // A key with no timer defaults to Long.MIN_VALUE and plays immediately; afterwards it
            // waits the severity's interval, e.g. played at 100 with an interval of 20, it next
            // plays at 120.
            if (now < nextBuzzerAt.getOrDefault(key, Long.MIN_VALUE)) {
                return;
            }
            nextBuzzerAt.put(key, now + PanelAlertLogic.buzzerInterval(key.severity()));
            for (var buzzer : buzzers) {
                player.play(buzzer.owner(), buzzer.module(), key.severity());
            }
        });
    }

    /** Table's leftmost module column in the panel's 3×3-per-table coordinate space. */
    public int originColumn(ModularTableBlockEntity table) {
        // With a grid size of 3, a table whose projection is 7 on a panel with minU 5 starts at
        // column 6.
        return (u(table.getBlockPos(), facing) - minU) * PanelGrid.SIZE;
    }

    public int originRow(ModularTableBlockEntity table) {
        return (v(table.getBlockPos(), facing) - minV) * PanelGrid.SIZE;
    }

    /** Translates a local placement into panel coordinates, keeping its owner. */
    public Placed toPanel(ModularTableBlockEntity table, Placed local) {
        // Adds the table's origin to local cells, which may be negative or beyond the tile when
        // the module belongs to an earlier table.
        return new Placed(local.owner(), local.module(),
                local.column() + originColumn(table), local.row() + originRow(table));
    }

    /** All modules in panel-local coordinates. */
    public List<Placed> modules() {
        // Built fresh on each call, so at() and tickAlerts rebuild the whole list every time.
        List<Placed> result = new ArrayList<>();
        for (var member : members) {
            int column = originColumn(member);
            int row = originRow(member);
            for (var module : member.grid().modules()) {
                result.add(new Placed(member, module, column + module.column(), row + module.row()));
            }
        }
        return result;
    }

    public Optional<Placed> at(int column, int row) {
        // Returns the first match in member and grid order.
        return modules().stream().filter(module -> module.contains(column, row)).findFirst();
    }

    public void setMuted(boolean muted) {
        for (var member : members) {
            member.setMuted(muted);
        }
    }

    public void testPanel() {
        for (var member : members) {
            member.testPanel();
        }
    }

    public int applyBasicSetup() {
        return members.stream().mapToInt(ModularTableBlockEntity::applyBasicSetup).sum();
    }

    public boolean setTestSignal(String channel, double value) {
        // Every member is called even after one rejects; the result is true only if all of them
        // accept.
        boolean accepted = true;
        for (var member : members) {
            accepted &= member.setTestSignal(channel, value);
        }
        return accepted;
    }

    /** Connected table at a relative panel tile; offset 0,0 is the table itself. */
    public static ModularTableBlockEntity neighbor(ModularTableBlockEntity table, int du, int dv) {
        // Offset 0,0 returns the table itself without any join check.
        if (du == 0 && dv == 0) {
            return table;
        }
        // Uses this table's own facing to place the tile, and keeps the neighbour only if
        // TableConnections says the two block states join.
        var pos = tilePos(table.getBlockPos(),
                table.getBlockState().getValue(ModularTableBaseBlock.FACING), du, dv);
        var neighbor = lookup.table(table, pos);
        return neighbor != null && TableConnections.joins(table.getBlockState(), neighbor.getBlockState())
                ? neighbor
                : null;
    }

    /**
     * Modules, in this table's local coordinates, that overlap its tile, including ones owned by
     * the connected tables before it in column or row.
     */
    public static List<Placed> covering(ModularTableBlockEntity table) {
        List<Placed> result = new ArrayList<>();
        // Checks this table and the three tiles before it (previous column, previous row, and the
        // diagonal), since a module anchored there may reach into this tile.
        for (int du = -1; du <= 0; du++) {
            for (int dv = -1; dv <= 0; dv++) {
                var owner = neighbor(table, du, dv);
                if (owner == null) {
                    continue;
                }
                for (var module : owner.grid().modules()) {
                    // Converts the owner's local cells into this table's space; e.g. an owner at
                    // du = -1 with a module at column 2 and width 2 lands at column -1, and since
                    // -1 + 2 > 0 it overlaps.
                    int column = du * PanelGrid.SIZE + module.column();
                    int row = dv * PanelGrid.SIZE + module.row();
                    if (column < PanelGrid.SIZE && column + module.width() > 0
                            && row < PanelGrid.SIZE && row + module.height() > 0) {
                        result.add(new Placed(owner, module, column, row));
                    }
                }
            }
        }
        return result;
    }

    /** Finds the module at a local cell, including one that was placed on a different table. */
    public static Optional<Placed> localAt(ModularTableBlockEntity table, int column, int row) {
        // floorDiv maps negative cells to the previous tile, e.g. column -1 gives tu = -1 rather
        // than 0.
        int tu = Math.floorDiv(column, PanelGrid.SIZE);
        int tv = Math.floorDiv(row, PanelGrid.SIZE);
        // Only the cell's own tile and the one before it on each axis are searched, which finds
        // any module up to PanelGrid.SIZE wide anchored in the previous tile.
        for (int du = tu - 1; du <= tu; du++) {
            for (int dv = tv - 1; dv <= tv; dv++) {
                var owner = neighbor(table, du, dv);
                if (owner == null) {
                    continue;
                }
                for (var module : owner.grid().modules()) {
                    var placed = new Placed(owner, module,
                            du * PanelGrid.SIZE + module.column(), dv * PanelGrid.SIZE + module.row());
                    if (placed.contains(column, row)) {
                        return Optional.of(placed);
                    }
                }
            }
        }
        return Optional.empty();
    }

    /** Whether a module fits without spanning missing tables or overlapping another module. */
    public static boolean canFit(ModularTableBlockEntity table, int column, int row, int width, int height) {
        // The anchor must lie inside this table's own tile, but the span may run into later tiles.
        if (width < 1 || height < 1 || width > PanelGrid.SIZE || height > PanelGrid.SIZE
                || column < 0 || row < 0 || column >= PanelGrid.SIZE || row >= PanelGrid.SIZE) {
            return false;
        }
        for (int x = column; x < column + width; x++) {
            for (int y = row; y < row + height; y++) {
                // Every covered cell must lie on a joined table and be free of any module,
                // including one owned by a neighbour.
                if (neighbor(table, Math.floorDiv(x, PanelGrid.SIZE), Math.floorDiv(y, PanelGrid.SIZE)) == null
                        || localAt(table, x, y).isPresent()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Whether every other tile a module on {@code table} spans is a connected table; tiles in
     * unloaded chunks are assumed present.
     */
    public static boolean supported(ModularTableBlockEntity table, PanelGrid.Module module) {
        var facing = table.getBlockState().getValue(ModularTableBaseBlock.FACING);
        // Index of the last tile the module reaches, e.g. with a grid size of 3, column 2 and
        // width 2 give 1, so tiles 0 and 1 are checked.
        int lastU = Math.floorDiv(module.column() + module.width() - 1, PanelGrid.SIZE);
        int lastV = Math.floorDiv(module.row() + module.height() - 1, PanelGrid.SIZE);
        for (int du = 0; du <= lastU; du++) {
            for (int dv = 0; dv <= lastV; dv++) {
                if (du == 0 && dv == 0) {
                    continue;
                }
                var pos = tilePos(table.getBlockPos(), facing, du, dv);
                // Missing tables fail only at loaded positions; unloaded ones are assumed present.
                if (loaded(table, pos) && neighbor(table, du, dv) == null) {
                    return false;
                }
            }
        }
        return true;
    }
}
