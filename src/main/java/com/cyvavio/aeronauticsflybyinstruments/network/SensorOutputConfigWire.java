/*
 * Serializes a SensorOutputConfig and the fields of a sensor output screen payload to and from a
 * ByteBuf. encode writes the mode name, then for each Channel in declaration order its range
 * bounds, inverted flag and frequency pair, and decode must read the same fields in the same
 * order. encodePayload and decodePayload wrap that block with position, kind, angle and side, and
 * the decoded kind selects the flags of the new config.
 */
package com.cyvavio.aeronauticsflybyinstruments.network;

import com.cyvavio.aeronauticsflybyinstruments.sensor.SensorOutputConfig;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;

final class SensorOutputConfigWire {
	private SensorOutputConfigWire() {
	}

	static void encode(ByteBuf buf, SensorOutputConfig config) {
		ByteBufCodecs.STRING_UTF8.encode(buf, config.mode().name());
		for (SensorOutputConfig.Channel channel : SensorOutputConfig.Channel.values()) {
			var range = config.range(channel);
			// A channel with no range is written as -1/-1, which decode then drops because it
			// requires min >= 0.
			ByteBufCodecs.VAR_INT.encode(buf, range == null ? -1 : range.min());
			ByteBufCodecs.VAR_INT.encode(buf, range == null ? -1 : range.max());
			ByteBufCodecs.BOOL.encode(buf, config.inverted(channel));
			FrequencyWire.writePair(buf, config.frequencies(channel));
		}
	}

	static SensorOutputConfig decode(ByteBuf buf, String kind) {
		boolean altimeter = kind.equals("altimeter");
		boolean advanced = kind.equals("advanced");
		SensorOutputConfig config = new SensorOutputConfig(advanced, altimeter);
		try {
			// An unknown mode name falls back to FACES instead of failing the whole packet.
			config.mode(SensorOutputConfig.Mode.valueOf(ByteBufCodecs.STRING_UTF8.decode(buf)));
		} catch (IllegalArgumentException ignored) {
			config.mode(SensorOutputConfig.Mode.FACES);
		}
		for (SensorOutputConfig.Channel channel : SensorOutputConfig.Channel.values()) {
			// All four fields are read for every channel even when they are discarded, so the
			// buffer stays aligned for the next channel.
			int min = ByteBufCodecs.VAR_INT.decode(buf),
					max = ByteBufCodecs.VAR_INT.decode(buf);
			boolean inverted = ByteBufCodecs.BOOL.decode(buf);
			var pair = FrequencyWire.readPair(buf);
			// A channel is applied only if the new config already has a range entry for it and 0
			// <= min < max; for example 0/15 is kept, while 5/5 or -1/-1 leaves whatever the
			// constructor set.
			if (config.ranges().containsKey(channel) && min >= 0 && max > min) {
				config.setRange(channel, new SensorOutputConfig.Range(min, max));
				config.setInverted(channel, inverted);
				config.setFrequencies(channel, pair);
			}
		}
		return config;
	}

	static void encodePayload(ByteBuf buf, BlockPos position, String kind, int angle, String side, SensorOutputConfig config) {
		BlockPos.STREAM_CODEC.encode(buf, position);
		ByteBufCodecs.STRING_UTF8.encode(buf, kind);
		ByteBufCodecs.VAR_INT.encode(buf, angle);
		ByteBufCodecs.STRING_UTF8.encode(buf, side);
		encode(buf, config);
	}

	static PayloadFields decodePayload(ByteBuf buf) {
		BlockPos position = BlockPos.STREAM_CODEC.decode(buf);
		String kind = ByteBufCodecs.STRING_UTF8.decode(buf);
		int angle = ByteBufCodecs.VAR_INT.decode(buf);
		String side = ByteBufCodecs.STRING_UTF8.decode(buf);
		return new PayloadFields(position, kind, angle, side, decode(buf, kind));
	}

	record PayloadFields(BlockPos position, String kind, int angle, String side, SensorOutputConfig config) {
	}
}
