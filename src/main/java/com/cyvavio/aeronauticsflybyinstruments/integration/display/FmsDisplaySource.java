/*
 * Reads the fms module on a modular table and turns its selected waypoint into display-link text.
 * provideText picks a module with choose, and read turns that module's data and signals into an
 * Fms value. That value has three states: no module, a module with no selected waypoint, or a
 * Navigation leg. format then lays the value out as one or two lines, depending on the Content
 * setting, the compact flag and the target's row count. The bearing is only worked out when the
 * distance reading is valid. It is either a compass bearing wrapped to 0–359 or a bearing relative
 * to the module's mounted heading, chosen by the module's relativeBearing flag.
 */
package com.cyvavio.aeronauticsflybyinstruments.integration.display;

import com.cyvavio.aeronauticsflybyinstruments.avionics.ReadingStatus;
import com.cyvavio.aeronauticsflybyinstruments.fms.FmsLocation;
import com.cyvavio.aeronauticsflybyinstruments.fms.FmsModuleData;
import com.cyvavio.aeronauticsflybyinstruments.fms.FmsMountedPose;
import com.cyvavio.aeronauticsflybyinstruments.fms.FmsSignalSnapshot;
import com.cyvavio.aeronauticsflybyinstruments.fms.FmsWaypoint;
import com.cyvavio.aeronauticsflybyinstruments.panel.ModularTableBlockEntity;
import com.cyvavio.aeronauticsflybyinstruments.panel.PanelGrid;
import com.cyvavio.aeronauticsflybyinstruments.panel.TablePanel;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;
import com.simibubi.create.foundation.gui.ModularGuiLineBuilder;

import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.function.UnaryOperator;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Shows the Flight Management System's selected destination: the distance to it and the
 * bearing that points at it.
 */
public final class FmsDisplaySource extends LineBlockDisplaySource {
  /**
   * Config key that holds the Content index; the selection widget on the first line is built with
   * it, and provideText reads it back.
   */
  static final String CONTENT = "Content";

  /**
   * Translation key prefix; bearing appends "right" or "left" to it for relative bearings.
   */
  private static final String BEARING_KEY = "gui.aeronautics_fly_by_instruments.fms.bearing.";

  /** What the display shows. */
  enum Content {
    FULL,
    DISTANCE,
    BEARING;

    /**
     * Any index outside 0 to 2, such as -1 or 3, falls back to FULL instead of throwing.
     */
    static Content of(int index) {
      return index >= 0 && index < values().length ? values()[index] : FULL;
    }
  }

  /** An active leg: destination, distance and bearing; distance and bearing are empty when unavailable. */
  record Navigation(String destination, OptionalDouble distance, OptionalDouble degrees, boolean relative) {}

  /** Whether an fms module is installed, and the active leg, if any. */
  record Fms(boolean installed, Optional<Navigation> navigation) {
    /**
     * No fms module could be chosen.
     */
    static Fms missing() {
      return new Fms(false, Optional.empty());
    }

    /**
     * A module exists but has no selected waypoint.
     */
    static Fms idle() {
      return new Fms(true, Optional.empty());
    }

    static Fms to(Navigation navigation) {
      return new Fms(true, Optional.of(navigation));
    }
  }

  @Override
  public List<MutableComponent> provideText(DisplayLinkContext context, DisplayTargetStats stats) {
    // Only a modular table can feed this source; any other block entity yields the empty list.
    if (!(context.getSourceBlockEntity() instanceof ModularTableBlockEntity table)) {
      return EMPTY;
    }
    return format(
        read(table),
        Content.of(context.sourceConfig().getInt(CONTENT)),
        compact(context),
        stats.maxRows());
  }

  /** The fms module to read: modules on this table first, then by row and column; one with a
   *  target wins over one without. */
  static Optional<TablePanel.Placed> choose(ModularTableBlockEntity table) {
    // Collects "fms" modules from the panel, which can include modules whose owner is another
    // table. Sorting on owner != table puts false before true, so this table's own modules come
    // first, then lower rows, then lower columns.
    List<TablePanel.Placed> fms = TablePanel.of(table).modules().stream()
        .filter(placed -> placed.module().type().equals("fms"))
        .sorted(Comparator.<TablePanel.Placed, Boolean>comparing(placed -> placed.owner() != table)
            .thenComparingInt(TablePanel.Placed::row)
            .thenComparingInt(TablePanel.Placed::column))
        .toList();

    // The first module in that order whose owner reports a non-null fmsTarget wins. Without one,
    // the first module in sort order is used. It is empty only when there are no fms modules at
    // all.
    return fms.stream()
        .filter(placed -> placed.owner().fmsTarget(placed.module().column(), placed.module().row()) != null)
        .findFirst()
        .or(() -> fms.stream().findFirst());
  }

  static Fms read(ModularTableBlockEntity table) {
    TablePanel.Placed placed = choose(table).orElse(null);
    if (placed == null) {
      return Fms.missing();
    }
    ModularTableBlockEntity owner = placed.owner();
    PanelGrid.Module panel = placed.module();

    // The chosen module must have fms data at its own column and row; if it does not, orElseThrow
    // throws NoSuchElementException.
    FmsModuleData data = owner.fmsAt(panel.column(), panel.row()).orElseThrow().data();
    FmsWaypoint waypoint = data.selectedWaypoint().orElse(null);
    if (waypoint == null) {
      return Fms.idle();
    }

    // The bearing is only computed when the distance is valid.
    FmsSignalSnapshot signals = owner.fmsSignals(panel.column(), panel.row());
    // The distance counts only when its status is VALID, and a VALID reading is then required to
    // carry a value.
    OptionalDouble distance = signals.distanceToWaypoint().status() == ReadingStatus.VALID
        ? OptionalDouble.of(signals.distanceToWaypoint().value().orElseThrow())
        : OptionalDouble.empty();

    OptionalDouble degrees = OptionalDouble.empty();
    if (distance.isPresent()) {
      // When the owning table is on a sub-level, positions and directions pass through that
      // sub-level's logical pose before the mounted pose is built; otherwise they pass through
      // unchanged.
      SubLevel subLevel = FmsLocation.subLevel(owner);
      UnaryOperator<Vec3> point = UnaryOperator.identity();
      UnaryOperator<Vec3> direction = UnaryOperator.identity();
      if (subLevel != null) {
        point = world -> subLevel.logicalPose().transformPosition(world);
        direction = world -> subLevel.logicalPose().transformNormal(world);
      }
      FmsMountedPose pose = FmsMountedPose.of(owner, panel, point, direction);
      // Bearing from the module's horizontal position to the waypoint, using x and z only; it is
      // in radians, since the next step converts it with toDegrees.
      double north = FmsMountedPose.bearing(
          pose.position().x, pose.position().z, waypoint.x(), waypoint.z());
      // Relative mode uses relativeDegrees against the mounted heading. Absolute mode rounds to
      // whole degrees and wraps with floorMod, so -90.4° becomes -90 then 270, and 359.6° becomes
      // 360 then 0.
      double heading = data.relativeBearing()
          ? (double) FmsMountedPose.relativeDegrees(north, pose.heading())
          : Math.floorMod(Math.round(Math.toDegrees(north)), 360L);
      degrees = OptionalDouble.of(heading);
    }

    return Fms.to(new Navigation(waypoint.name(), distance, degrees, data.relativeBearing()));
  }

  static List<MutableComponent> format(
      Fms fms, Content content, boolean compact, int maxRows) {
    // Two lines are used only for FULL content on a target with at least two rows; every other
    // case gets one.
    int lines = content == Content.FULL && maxRows > 1 ? 2 : 1;
    Navigation navigation = fms.navigation().orElse(null);
    // Without a leg, compact mode shows the none marker. Otherwise it shows "no destination" when
    // a module is installed, or "no fms" when none is. The message is padded to the chosen line
    // count.
    if (navigation == null) {
      MutableComponent message = compact
          ? DisplayText.none()
          : DisplayText.tr(fms.installed() ? "fms.no_destination" : "fms.no_fms");
      return block(lines, List.of(message));
    }

    MutableComponent distance = distance(navigation.distance(), compact);
    MutableComponent bearing = bearing(navigation, compact);
    // The single-item modes return one unpadded line.
    if (content == Content.DISTANCE) {
      return List.of(distance);
    }
    if (content == Content.BEARING) {
      return List.of(bearing);
    }
    // Compact FULL puts distance and bearing on one line separated by a space; with two rows the
    // second is padded empty.
    if (compact) {
      return block(lines, List.of(joined(distance, bearing)));
    }
    MutableComponent destination = DisplayText.tr("fms.destination", navigation.destination());
    MutableComponent course = DisplayText.literal("").append(distance).append(" · ").append(bearing);
    // With two rows the destination and course take one line each; with one row they are joined by
    // a space.
    return lines > 1 ? block(lines, List.of(destination, course)) : List.of(joined(destination, course));
  }

  private static MutableComponent distance(OptionalDouble blocks, boolean compact) {
    // A missing or non-finite distance shows the none marker.
    if (blocks.isEmpty() || !Double.isFinite(blocks.getAsDouble())) {
      return DisplayText.none();
    }
    // Non-compact tests the raw value before rounding, so 999.6 prints "1000 m" and 1500 prints
    // "1.5 km"; compact rounds to whole blocks, so 1234.6 gives "1235".
    double value = blocks.getAsDouble();
    if (compact) {
      return DisplayText.literal(Long.toString(Math.round(value)));
    }
    // Metres below 1000, kilometres from there on.
    return DisplayText.literal(
        value < 1000.0
            ? String.format(Locale.ROOT, "%.0f m", value)
            : String.format(Locale.ROOT, "%.1f km", value / 1000.0));
  }

  private static MutableComponent bearing(Navigation navigation, boolean compact) {
    if (navigation.degrees().isEmpty()) {
      return DisplayText.none();
    }
    // Rounds to whole degrees and zero-pads the magnitude to three digits, so 7.4 gives "007" and
    // -45 gives "045".
    long degrees = Math.round(navigation.degrees().getAsDouble());
    String number = String.format(Locale.ROOT, "%03d", Math.abs(degrees));
    // Absolute bearings, 0 and ±180 have no side, so they print as a plain number, with a degree
    // sign unless compact.
    if (!navigation.relative() || degrees == 0 || Math.abs(degrees) == 180) {
      return DisplayText.literal(compact ? number : number + "°");
    }
    // Positive relative bearings are "right" and negative ones "left". Compact shows a sign
    // instead, e.g. -45 gives "-045".
    String key = BEARING_KEY + (degrees > 0 ? "right" : "left");
    return compact ? DisplayText.literal((degrees > 0 ? "+" : "-") + number) : Component.translatable(key, number);
  }

  @Override
  @OnlyIn(Dist.CLIENT)
  public void initConfigurationWidgets(
      DisplayLinkContext context, ModularGuiLineBuilder builder, boolean isFirstLine) {
    // The three options are listed in Content order, so the stored index maps back through
    // Content.of; later lines get the shared format widget.
    if (isFirstLine) {
      DisplayConfigWidgets.selection(builder, CONTENT, "fms", "full", "distance", "bearing");
    } else {
      DisplayConfigWidgets.format(builder);
    }
  }
}
