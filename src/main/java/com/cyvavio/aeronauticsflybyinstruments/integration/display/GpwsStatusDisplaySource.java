/*
 * Turns the avionics computer's status, its alert map and its sensor list into display-link lines.
 * provideText judges the latest sample live or stale against game time and the display max age.
 * format replaces a stale status with INOP on the sensor-fail channel. In compact mode format
 * returns a single level line. Otherwise it builds a headline, then the other active alerts and a
 * sensor summary. These are trimmed to the smaller of the target's rows and MAX_ROWS, then padded
 * to that count.
 */
package com.cyvavio.aeronauticsflybyinstruments.integration.display;

import com.cyvavio.aeronauticsflybyinstruments.avionics.AlertChannel;
import com.cyvavio.aeronauticsflybyinstruments.avionics.AlertReading;
import com.cyvavio.aeronauticsflybyinstruments.avionics.AlertSeverity;
import com.cyvavio.aeronauticsflybyinstruments.avionics.AlertState;
import com.cyvavio.aeronauticsflybyinstruments.avionics.AvionicsComputerBlockEntity;
import com.cyvavio.aeronauticsflybyinstruments.avionics.AvionicsComputerStatus;
import com.cyvavio.aeronauticsflybyinstruments.avionics.AvionicsSensor;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;
import com.simibubi.create.foundation.gui.ModularGuiLineBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.MutableComponent;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Prints the avionics computer's status and, when there is room, the other active alerts and a
 * summary of the connected sensors. In compact mode it shows the status level only.
 */
public final class GpwsStatusDisplaySource extends LineBlockDisplaySource {
  /** The most lines this source fills. */
  static final int MAX_ROWS = 4;

  @Override
  public List<MutableComponent> provideText(DisplayLinkContext context, DisplayTargetStats stats) {
    if (!(context.getSourceBlockEntity() instanceof AvionicsComputerBlockEntity computer)) {
      return EMPTY;
    }
    // Live means the computer's latest sample is no older than DisplayText.maxAge() in game ticks.
    boolean live =
        DisplayText.fresh(computer.latestSample().gameTime(), context.level().getGameTime(), DisplayText.maxAge());
    return format(
        computer.status(),
        computer.evaluation().alerts(),
        computer.sensors(),
        live,
        compact(context),
        stats.maxRows());
  }

  static List<MutableComponent> format(
      AvionicsComputerStatus evaluated,
      Map<AlertChannel, AlertReading> alerts,
      List<AvionicsSensor> sensors,
      boolean live,
      boolean compact,
      int maxRows) {

    // A stale sample shows as inoperative.
    AvionicsComputerStatus status = live
        ? evaluated
        : new AvionicsComputerStatus(AvionicsComputerStatus.Level.INOP, AlertChannel.SENSOR_FAIL);

    // Compact mode returns a single unpadded line keyed by the level id.
    if (compact) {
      return List.of(DisplayText.tr("gpws.compact." + status.level().id()));
    }

    // Caution and warning headlines name their channel; the other levels show the level alone.
    MutableComponent headline = switch (status.level()) {
      case CAUTION, WARNING -> alert(status.level().id(), status.channel());
      case NORMAL, INOP, TEST -> DisplayText.tr("gpws." + status.level().id());
    };
    // A one-row target gets only the headline, with no padding.
    if (maxRows <= 1) {
      return List.of(headline);
    }

    // The other active alerts, warnings before cautions, in priority order.
    List<MutableComponent> body = new ArrayList<>();
    // Skipped when stale or in TEST. Otherwise every warning is listed in PRIORITY order, then
    // every caution. Only ACTIVE readings count, and the headline's channel is left out so it is
    // not repeated.
    if (live && status.level() != AvionicsComputerStatus.Level.TEST) {
      for (AlertSeverity severity : List.of(AlertSeverity.WARNING, AlertSeverity.CAUTION)) {
        for (AlertChannel channel : AvionicsComputerStatus.PRIORITY) {
          AlertReading reading = alerts.get(channel);
          if (channel != status.channel()
              && reading != null
              && reading.state() == AlertState.ACTIVE
              && reading.severity() == severity) {
            body.add(alert(severity == AlertSeverity.WARNING ? "warning" : "caution", channel));
          }
        }
      }
    }

    // The sensor summary is only shown for a live sample.
    if (live) {
      addSensors(body, sensors);
    }

    // From here lines is at least 2, since a single row returned earlier. If the body fits in the
    // rows under the headline it is shown whole. Otherwise lines-2 entries are kept and a "more"
    // line counts the rest; with 4 lines and 5 entries, two are kept and "more" reports 3. With 2
    // lines nothing is kept, and the first entry replaces the count.
    int lines = Math.min(maxRows, MAX_ROWS);
    List<MutableComponent> shown = new ArrayList<>();
    shown.add(headline);
    if (body.size() <= lines - 1) {
      shown.addAll(body);
    } else {
      shown.addAll(body.subList(0, lines - 2));
      shown.add(lines == 2
          ? body.getFirst()
          : DisplayText.tr("gpws.more", body.size() - (lines - 2)));
    }
    return block(lines, shown);
  }

  /**
   * Wraps the translated channel name in the level's message key.
   */
  private static MutableComponent alert(String level, AlertChannel channel) {
    return DisplayText.tr("gpws." + level, DisplayText.tr("gpws.alert." + channel.id()));
  }

  private static void addSensors(List<MutableComponent> body, List<AvionicsSensor> sensors) {
    // An empty sensor list still adds one line, saying there are none.
    if (sensors.isEmpty()) {
      body.add(DisplayText.tr("gpws.sensors.none"));
      return;
    }
    // Any status other than "ok" counts as a fault.
    List<AvionicsSensor> failed = sensors.stream()
        .filter(sensor -> !sensor.status().equals("ok"))
        .toList();
    if (failed.isEmpty()) {
      body.add(DisplayText.tr("gpws.sensors.ok", sensors.size()));
      return;
    }
    // One summary line with the failed and total counts is followed by a line per failed sensor;
    // format trims any that exceed the row limit.
    body.add(DisplayText.tr("gpws.sensors.fault", failed.size(), sensors.size()));
    for (AvionicsSensor sensor : failed) {
      body.add(DisplayText.tr(
          "gpws.sensor",
          DisplayText.tr("gpws.sensor.type." + sensor.type()),
          DisplayText.tr("gpws.sensor.status." + sensor.status())));
    }
  }

  @Override
  @OnlyIn(Dist.CLIENT)
  public void initConfigurationWidgets(
      DisplayLinkContext context, ModularGuiLineBuilder builder, boolean isFirstLine) {
    // Only the first line gets a widget, the format choice.
    if (isFirstLine) {
      DisplayConfigWidgets.format(builder);
    }
  }
}
