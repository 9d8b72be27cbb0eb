/*
 * Formats a terrain scanner's latest scan as one line giving obstacle distance in blocks. A basic
 * scanner reports only the front sector. An advanced one reports left, front and right, and the
 * side sectors show UNKNOWN unless the opening angle is wide enough. Non-compact output drops the
 * "m" unit when the sentence would be too wide for the target.
 */
package com.cyvavio.aeronauticsflybyinstruments.integration.display;

import com.cyvavio.aeronauticsflybyinstruments.avionics.ReadingStatus;
import com.cyvavio.aeronauticsflybyinstruments.avionics.SensorAvailability;
import com.cyvavio.aeronauticsflybyinstruments.sensor.SensorOutputLogic;
import com.cyvavio.aeronauticsflybyinstruments.sensor.TerrainScanSnapshot;
import com.cyvavio.aeronauticsflybyinstruments.sensor.TerrainScannerBlockEntity;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;

import net.minecraft.network.chat.MutableComponent;

public final class TerrainScannerDisplaySource extends SingleValueDisplaySource {
  /**
   * Shown for a sector with no finite distance when the scan sampled every ray.
   */
  static final String CLEAR = "--";
  /**
   * Shown for a sector with no finite distance in an incomplete scan, and for side sectors a
   * narrow scanner does not cover.
   */
  static final String UNKNOWN = "??";

  @Override
  protected MutableComponent provideLine(DisplayLinkContext context, DisplayTargetStats stats) {
    if (!(context.getSourceBlockEntity() instanceof TerrainScannerBlockEntity scanner)) {
      return EMPTY_LINE;
    }
    return format(
        scanner.reading(),
        scanner.sensorAvailability(),
        scanner.advanced(),
        scanner.openingAngle(),
        context.level().getGameTime(),
        DisplayText.maxAge(),
        compact(context),
        stats.maxColumns());
  }

  static MutableComponent format(
      TerrainScanSnapshot reading,
      SensorAvailability availability,
      boolean advanced,
      int openingAngle,
      long gameTime,
      long maxAge,
      boolean compact,
      int maxColumns) {

    // && binds tighter than ||, so staleness only counts for VALID readings. A non-operating
    // sensor or a FAILED reading shows as inop whatever the age.
    if (!DisplayText.operating(availability, gameTime, maxAge)
        || reading.status() == ReadingStatus.FAILED
        || reading.status() == ReadingStatus.VALID
            && !DisplayText.fresh(reading.gameTime(), gameTime, maxAge)) {
      return compact ? DisplayText.inop() : DisplayText.tr("scanner.inop");
    }
    if (reading.status() != ReadingStatus.VALID) {
      return compact ? DisplayText.none() : DisplayText.tr("scanner.none");
    }

    // The scan is complete only when every ray was sampled; only a complete scan may report a
    // sector as clear.
    boolean complete = reading.sampledRays() == reading.totalRays();
    SensorOutputLogic.Sectors sectors = SensorOutputLogic.sectors(reading, advanced);

    if (!advanced) {
      if (Double.isFinite(sectors.front())) {
        String block = Long.toString(Math.round(sectors.front()));
        return compact ? DisplayText.literal(block) : DisplayText.tr("scanner.obstacle", block);
      }
      if (!complete) {
        // An incomplete scan cannot report the path as clear.
        return compact ? DisplayText.none() : DisplayText.tr("scanner.none");
      }
      return DisplayText.tr(compact ? "scanner.clear.compact" : "scanner.clear");
    }

    // Side sectors are only computed when the opening angle is strictly greater than the minimum;
    // at exactly the minimum they stay UNKNOWN.
    boolean wide = openingAngle > SensorOutputLogic.SIDE_SECTORS_MIN_ANGLE;
    String unit = compact ? "" : "m";
    String left = wide ? sector(sectors.left(), complete, unit) : UNKNOWN;
    String front = sector(sectors.front(), complete, unit);
    String right = wide ? sector(sectors.right(), complete, unit) : UNKNOWN;

    // For example "12 -- ??" means an obstacle ahead at 12 blocks, a clear left and an uncovered
    // right.
    if (compact) {
      return DisplayText.literal(left + " " + front + " " + right);
    }

    // When the full sentence does not fit the display width, the figures go without the unit.
    boolean fits = 11 + left.length() + front.length() + right.length() <= maxColumns;
    return fits
        ? DisplayText.tr("scanner.sectors", left, front, right)
        : DisplayText.tr("scanner.sectors.tight", tight(left), tight(front), tight(right));
  }

  private static String sector(double blocks, boolean complete, String unit) {
    // A finite distance is rounded and suffixed, e.g. 7.6 with unit "m" gives "8m".
    return Double.isFinite(blocks) ? Math.round(blocks) + unit : (complete ? CLEAR : UNKNOWN);
  }

  private static String tight(String figure) {
    // Strips only a trailing "m", so "8m" becomes "8" while "--" and "??" pass through unchanged.
    return figure.endsWith("m") ? figure.substring(0, figure.length() - 1) : figure;
  }
}
