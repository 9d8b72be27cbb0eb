/*
 * Turns an attitude reference unit's latest reading into Display Link text. `provideText` collects
 * the reading, availability, game time, maximum age, chosen content and format, then hands them to
 * `format`. `format` first decides whether the unit counts as operating. If not, it shows INOP,
 * sized to the row count the normal content would use. If it is, it formats heading, pitch and
 * roll, dropping each value the reading cannot support. The configuration widgets store the
 * content index and the format that later drive this text.
 */
package com.cyvavio.aeronauticsflybyinstruments.integration.display;

import com.cyvavio.aeronauticsflybyinstruments.attitude.AttitudeMath;
import com.cyvavio.aeronauticsflybyinstruments.attitude.AttitudeReading;
import com.cyvavio.aeronauticsflybyinstruments.attitude.AttitudeReferenceUnitBlockEntity;
import com.cyvavio.aeronauticsflybyinstruments.avionics.SensorAvailability;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;
import com.simibubi.create.foundation.gui.ModularGuiLineBuilder;

import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.MutableComponent;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Display Link source for the attitude reference unit. {@code Content} selects
 * what is shown: {@code full} shows heading and pitch/roll (two rows when the
 * target allows), {@code heading} shows only the heading and {@code pitch_roll}
 * only the attitude. An unavailable or stale unit shows INOP. Values are signed
 * zero-padded degrees.
 */
public final class AttitudeDisplaySource extends LineBlockDisplaySource {
	static final String CONTENT = "Content";

	/**
	 * Declaration order must match the option order given to `selection` in
	 * `initConfigurationWidgets`, since the stored index picks the constant.
	 */
	enum Content {
		FULL, HEADING, PITCH_ROLL;

		/**
		 * Any index outside 0..2, for example -1 or 3, falls back to FULL instead of throwing.
		 */
		static Content of(int index) {
			return index >= 0 && index < values().length ? values()[index] : FULL;
		}
	}

	@Override
	public List<MutableComponent> provideText(DisplayLinkContext context, DisplayTargetStats stats) {
		// A source that is not an attitude unit yields `EMPTY`.
		if (!(context.getSourceBlockEntity() instanceof AttitudeReferenceUnitBlockEntity unit)) return EMPTY;

		return format(
				unit.reading(),
				unit.sensorAvailability(),
				context.level().getGameTime(),
				DisplayText.maxAge(),
				Content.of(context.sourceConfig().getInt(CONTENT)),
				compact(context),
				stats.maxRows());
	}

	static List<MutableComponent> format(
			AttitudeReading reading,
			SensorAvailability availability,
			long gameTime,
			long maxAge,
			Content content,
			boolean compact,
			int maxRows) {
		// A reading with status UNAVAILABLE skips the freshness test. Only the unit's own
		// availability can then make it INOP; any other status must also be no older than `maxAge`
		// ticks.
		boolean operating = DisplayText.operating(availability, gameTime, maxAge)
				&& (reading.status() == AttitudeReading.Status.UNAVAILABLE
				|| DisplayText.fresh(reading.gameTime(), gameTime, maxAge));
		if (!operating) {
			// Full format uses a heading-specific INOP key when only the heading is shown; compact
			// format uses the shared short INOP text.
			MutableComponent inop = compact ? DisplayText.inop() : DisplayText.tr(
					content == Content.HEADING ? "attitude.heading.inop" : "attitude.inop");
			return block(rows(content, maxRows), List.of(inop));
		}

		boolean hasValues = reading.hasValues();
		// A DEGRADED reading still shows pitch, but heading and roll become `---`. Any non-finite
		// value also becomes `---`.
		boolean steady = hasValues && reading.status() != AttitudeReading.Status.DEGRADED;
		String heading = steady && Double.isFinite(reading.heading()) ? heading(reading.heading()) : null;
		String pitch = hasValues && Double.isFinite(reading.pitch()) ? signed(reading.pitch()) : null;
		String roll = steady && Double.isFinite(reading.roll()) ? signed(reading.roll()) : null;

		MutableComponent headingLine = headingLine(heading, compact);
		MutableComponent rpLine = compact
				? DisplayText.literal(orNone(pitch) + " " + orNone(roll))
				: DisplayText.tr("attitude.pitch_roll", degrees(pitch), degrees(roll));

		return switch (content) {
			// FULL puts heading and pitch/roll on two rows when the target has room, otherwise
			// joins them on one line.
			case FULL -> maxRows > 1 ? block(2, List.of(headingLine, rpLine)) : List.of(joined(headingLine, rpLine));
			case HEADING -> List.of(headingLine);
			case PITCH_ROLL -> List.of(rpLine);
		};
	}

	private static int rows(Content content, int maxRows) {
		return content == Content.FULL && maxRows > 1 ? 2 : 1;
	}

	private static MutableComponent headingLine(String heading, boolean compact) {
		if (compact) return DisplayText.literal(orNone(heading));
		return heading == null ? DisplayText.tr("attitude.heading.none") : DisplayText.tr("attitude.heading", heading);
	}

	static String heading(double yaw) {
		// Rounding comes after wrapping, so `floorMod` catches the edge case. For example, 359.6
		// rounds to 360, which `floorMod` turns into 0, printed as "000".
		return String.format(Locale.ROOT, "%03d", Math.floorMod(Math.round(AttitudeMath.wrapHeading(yaw)), 360L));
	}

	static String signed(double value) {
		// Rounds before choosing the sign, so -0.4 gives "+00", -3.4 gives "-03" and 5.2 gives
		// "+05". Values of 100 or more print all their digits, as in "+123".
		long rounded = Math.round(value);
		String sign = rounded < 0 ? "-" : "+";
		return sign + String.format(Locale.ROOT, "%02d", Math.abs(rounded));
	}

	private static String orNone(String value) {
		return value == null ? "---" : value;
	}

	private static String degrees(String value) {
		return value == null ? "---" : value + "°";
	}

	@OnlyIn(Dist.CLIENT)
	@Override
	public void initConfigurationWidgets(DisplayLinkContext context, ModularGuiLineBuilder builder, boolean firstLine) {
		// The first configuration line picks the content (its index is stored under `CONTENT`);
		// the second line picks the full or compact format.
		if (firstLine) DisplayConfigWidgets.selection(builder, CONTENT, "attitude",
				"full", "heading", "pitch_roll");
		else DisplayConfigWidgets.format(builder);
	}

	@Override
	protected String getTranslationKey() {
		return "attitude";
	}
}
