/*
 * Formats a radar altimeter's latest reading as a single line of height above ground in whole
 * blocks. In compact mode it uses the short inop and none markers and a bare number; otherwise it
 * uses translated sentences.
 */
package com.cyvavio.aeronauticsflybyinstruments.integration.display;

import com.cyvavio.aeronauticsflybyinstruments.avionics.ReadingStatus;
import com.cyvavio.aeronauticsflybyinstruments.avionics.SensorAvailability;
import com.cyvavio.aeronauticsflybyinstruments.avionics.SensorReading;
import com.cyvavio.aeronauticsflybyinstruments.sensor.RadarAltimeterBlockEntity;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;

import net.minecraft.network.chat.MutableComponent;

public final class RadarAltimeterDisplaySource extends SingleValueDisplaySource {
  @Override
  protected MutableComponent provideLine(DisplayLinkContext context, DisplayTargetStats stats) {
    if (!(context.getSourceBlockEntity() instanceof RadarAltimeterBlockEntity altimeter)) {
      return EMPTY_LINE;
    }
    return format(
        altimeter.reading(),
        altimeter.sensorAvailability(),
        context.level().getGameTime(),
        DisplayText.maxAge(),
        compact(context));
  }

  static MutableComponent format(
      SensorReading<Double> reading,
      SensorAvailability availability,
      long gameTime,
      long maxAge,
      boolean compact) {

    // A sensor that is not operating, or a FAILED reading, shows as inoperative.
    if (!DisplayText.operating(availability, gameTime, maxAge)
        || reading.status() == ReadingStatus.FAILED) {
      return compact ? DisplayText.inop() : DisplayText.tr("altimeter.inop");
    }
    // Any remaining non-VALID status means no reading yet, shown as none rather than inop.
    if (reading.status() != ReadingStatus.VALID) {
      return compact ? DisplayText.none() : DisplayText.tr("altimeter.none");
    }

    // A VALID reading without a value becomes NaN, which the next check treats as inoperative.
    double altitude = reading.value().orElse(Double.NaN);
    // A stale sample, a non-finite altitude or a negative altitude all show as inoperative.
    if (!DisplayText.fresh(reading.gameTime(), gameTime, maxAge) || !Double.isFinite(altitude) || altitude < 0) {
      return compact ? DisplayText.inop() : DisplayText.tr("altimeter.inop");
    }

    // Rounded to whole blocks.
    String block = Long.toString(Math.round(altitude));
    // Math.round rounds halves up, so 12.5 shows as 13 and 12.4 as 12.
    return compact ? DisplayText.literal(block) : DisplayText.tr("altimeter.value", block);
  }
}
