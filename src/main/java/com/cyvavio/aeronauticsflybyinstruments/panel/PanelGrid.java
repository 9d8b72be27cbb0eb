/*
 * Tracks which modules occupy a panel face's 3x3 cells and applies edits to them. Each placement
 * checks cells through at, which scans modules in insertion order, so overlaps are prevented only
 * by going through place or placeAnchored. Modules are immutable records: every configure method
 * finds the covering module, rebuilds it with changed fields and writes it back at the same list
 * index, keeping order. Edit methods return false and change nothing when no module covers the
 * cell or, where checked, the input fails validation; modules() hands out a read-only snapshot.
 */
package com.cyvavio.aeronauticsflybyinstruments.panel;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Direction;

/** Rectangular module occupancy for a face split into a 3x3 sub-grid. */
public final class PanelGrid {
    /**
     * Cells per side; coordinates run 0..SIZE-1.
     */
    public static final int SIZE = 3;

    public record Module(String type, int column, int row, int width, int height,
                         String channel, double threshold, String outputSource,
                         String alertChannel, int minimumSeverity,
                         int buzzerVolume, Direction view, int rotation) {
        /** Canonical constructor: rotation is normalized to 0..3. */
        public Module {
            // floorMod normalization, e.g. rotation -1 becomes 3 and 5 becomes 1.
            rotation = ModuleRotation.normalize(rotation);
        }

        /** Defaults the view to north and derives the rotation from the bounds. */
        public Module(String type, int column, int row, int width, int height,
                      String channel, double threshold, String outputSource,
                      String alertChannel, int minimumSeverity,
                      int buzzerVolume) {
            // The rotation comes from the bounds, so a 1x2 lamp_2x1 built this way is already
            // turned a quarter.
            this(type, column, row, width, height, channel, threshold,
                    outputSource, alertChannel, minimumSeverity, buzzerVolume,
                    Direction.NORTH, ModuleRotation.implied(type, width, height));
        }

        public Module(String type, int column, int row, int width, int height) {
            this(type, column, row, width, height, "test", 0.5, "test",
                    "gpws.any", 2, 100);
        }

        public Module(String type, int column, int row, int width, int height,
                      String channel, double threshold) {
            this(type, column, row, width, height, channel, threshold, "test",
                    "gpws.any", 2, 100);
        }

        public boolean contains(int targetColumn, int targetRow) {
            // Half-open ranges: a module at column 1 with width 2 covers columns 1 and 2, not 3.
            return targetColumn >= column && targetColumn < column + width
                    && targetRow >= row && targetRow < row + height;
        }
    }

    private final List<Module> modules = new ArrayList<>();

    public boolean canFit(int column, int row, int width, int height) {
        // Bounds are checked before any cell is scanned, e.g. column 2 with width 2 fails because
        // 2 > 3 - 2.
        if (column < 0 || row < 0 || width < 1 || height < 1
                || width > SIZE || height > SIZE
                || column > SIZE - width || row > SIZE - height) return false;
        for (int targetColumn = column; targetColumn < column + width; targetColumn++) {
            for (int targetRow = row; targetRow < row + height; targetRow++) {
                if (at(targetColumn, targetRow).isPresent()) return false;
            }
        }
        return true;
    }

    public boolean place(Module module) {
        // Blank or null types are rejected even when the cells are free.
        if (module.type() == null || module.type().isBlank()
                || !canFit(module.column(), module.row(), module.width(), module.height())) return false;
        modules.add(module);
        return true;
    }

    /**
     * Places a module whose anchor cell lies on the grid; its footprint may
     * extend past the panel edge, but every covered cell must be free.
     */
    public boolean placeAnchored(Module module) {
        if (module.type() == null || module.type().isBlank()
                || module.width() < 1 || module.height() < 1
                || module.width() > SIZE || module.height() > SIZE
                || module.column() < 0 || module.row() < 0
                || module.column() >= SIZE || module.row() >= SIZE) {
            return false;
        }
        // Cells beyond the edge are still scanned; at only matches modules that themselves extend
        // there, so two overhanging modules cannot overlap.
        for (int targetColumn = module.column();
                targetColumn < module.column() + module.width();
                targetColumn++) {
            for (int targetRow = module.row();
                    targetRow < module.row() + module.height();
                    targetRow++) {
                if (at(targetColumn, targetRow).isPresent()) return false;
            }
        }
        modules.add(module);
        return true;
    }

    /** Whether a module's footprint leaves the 3x3 face instead of fitting inside. */
    public static boolean spans(Module module) {
        // True for modules added by placeAnchored that overhang, e.g. column 2 with width 2 gives
        // 4 > 3.
        return module.column() + module.width() > SIZE
                || module.row() + module.height() > SIZE;
    }

    public Optional<Module> at(int column, int row) {
        // findFirst returns the earliest placed module covering the cell.
        return modules.stream().filter(module -> module.contains(column, row)).findFirst();
    }

    public Optional<Module> removeAt(int column, int row) {
        Optional<Module> removed = at(column, row);
        // List.remove removes the first element equal to the found record.
        removed.ifPresent(modules::remove);
        return removed;
    }

    /** Replace the module's channel and threshold and reset its output source to "test". */
    public boolean configureAt(int column, int row, String channel, double threshold) {
        Optional<Module> existing = at(column, row);
        if (existing.isEmpty()) return false;
        Module module = existing.get();
        // Writing back at the found index keeps placement order; alert settings, volume, view and
        // rotation carry over unchanged.
        modules.set(modules.indexOf(module), new Module(module.type(), module.column(),
                module.row(), module.width(), module.height(), channel, threshold,
                "test", module.alertChannel(), module.minimumSeverity(),
                module.buzzerVolume(), module.view(), module.rotation()));
        return true;
    }

    /** Configure an indicator or buzzer source. Invalid input leaves state unchanged. */
    public boolean configureAlertAt(int column, int row, String source,
                                    String alertId, int minimumSeverity) {
        Optional<Module> existing = at(column, row);
        if (existing.isEmpty()) return false;
        // The module's current channel and threshold are passed on, so a switch to test is
        // validated against them and keeps them.
        return configureAlertAt(column, row, source, alertId, minimumSeverity,
                existing.get().channel(), existing.get().threshold());
    }

    public boolean configureAlertAt(int column, int row, String source,
                                    String alertId, int minimumSeverity,
                                    String localChannel, double localThreshold) {
        Optional<Module> existing = at(column, row);
        // The local channel and threshold matter only when the source is test: the channel must be
        // non-blank and at most 64 chars, and the threshold must be finite.
        boolean selfTestValid = !source.equals("test") || (
                localChannel != null && !localChannel.isBlank() && localChannel.length() <= 64
                        && Double.isFinite(localThreshold));
        // && binds tighter than ||: a buzzer accepts only gpws or test, while other modules also
        // accept redstone_link or lua; the alert id must be non-blank and at most 64 chars, and
        // the minimum rank must be 1..3.
        boolean valid = !existing.isEmpty()
                && (source.equals("gpws")
                || source.equals("test")
                || !existing.get().type().equals("buzzer")
                && (source.equals("redstone_link")
                || source.equals("lua")))
                && alertId != null && !alertId.isBlank()
                && alertId.length() <= 64 && minimumSeverity >= 1
                && minimumSeverity <= 3 && selfTestValid;
        if (!valid) return false;
        Module module = existing.get();
        // Only a test source replaces channel and threshold; other sources keep the module's own
        // values.
        modules.set(modules.indexOf(module), new Module(module.type(), module.column(),
                module.row(), module.width(), module.height(),
                source.equals("test") ? localChannel : module.channel(),
                source.equals("test") ? localThreshold : module.threshold(), source,
                alertId, minimumSeverity, module.buzzerVolume(),
                module.view(), module.rotation()));
        return true;
    }

    public boolean setBuzzerVolumeAt(int column, int row, int volume) {
        Optional<Module> existing = at(column, row);
        // Only buzzers take a volume, and it must be 0..100, the range
        // PanelAlertLogic.audibleRadius accepts.
        if (existing.isEmpty() || !existing.get().type().equals("buzzer") || volume < 0 || volume > 100) return false;
        Module module = existing.get();
        modules.set(modules.indexOf(module), new Module(module.type(), module.column(),
                module.row(), module.width(), module.height(), module.channel(),
                module.threshold(), module.outputSource(), module.alertChannel(),
                module.minimumSeverity(), volume, module.view(), module.rotation()));
        return true;
    }

    /**
     * An unmodifiable copy, so callers cannot change the grid's list.
     */
    public List<Module> modules() { return List.copyOf(modules); }
}
