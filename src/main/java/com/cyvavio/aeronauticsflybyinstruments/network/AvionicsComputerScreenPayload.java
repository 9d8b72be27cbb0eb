/*
 * Carries a snapshot of an avionics computer's display for one block position: five status strings
 * plus lists of sensor lines and function lines. The compact constructor normalizes the position
 * and freezes both lists. STREAM_CODEC pairs encode and decode, which must write and read the
 * fields in exactly the same order. Both directions cap each list at MAX_LINES, so a payload never
 * puts more than 64 lines of either kind on the wire.
 */
package com.cyvavio.aeronauticsflybyinstruments.network;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record AvionicsComputerScreenPayload(
        BlockPos position,
        String state,
        String alert,
        String sensitivity,
        String phase,
        String network,
        List<SensorLine> sensors,
        List<FunctionLine> functions
) implements CustomPacketPayload {
    /**
     * Channel id that identifies this payload when it is registered and sent; type() returns it.
     */
    public static final Type<AvionicsComputerScreenPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("aeronautics_fly_by_instruments", "avionics_computer_screen")
    );
    public static final StreamCodec<ByteBuf, AvionicsComputerScreenPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> encode(buf, payload),
            AvionicsComputerScreenPayload::decode
    );

    /**
     * One sensor row; value travels as a full 8-byte double, while every other part is a UTF-8
     * string.
     */
    public record SensorLine(String type, String role, String status, double value, String issue) {
    }

    public record FunctionLine(String id, String state, String severity, String reason) {
    }

    /**
     * Upper bound on the lines in each list; encode and decode both apply it.
     */
    private static final int MAX_LINES = 64;

    /**
     * Keeps an immutable copy of the position and unmodifiable copies of both lists, so later
     * changes to the caller's lists or mutable position do not alter the payload; List.copyOf also
     * rejects null elements.
     */
    public AvionicsComputerScreenPayload {
        position = position.immutable();
        sensors = List.copyOf(sensors);
        functions = List.copyOf(functions);
    }

    private static void encode(ByteBuf buf, AvionicsComputerScreenPayload p) {
        BlockPos.STREAM_CODEC.encode(buf, p.position);
        for (String value : List.of(p.state, p.alert, p.sensitivity, p.phase, p.network)) {
            ByteBufCodecs.STRING_UTF8.encode(buf, value);
        }
        // The count written must equal the number of entries that follow; for 100 sensors this
        // writes 64 and sends only the first 64, dropping the rest.
        ByteBufCodecs.VAR_INT.encode(buf, Math.min(MAX_LINES, p.sensors.size()));
        for (SensorLine line : p.sensors.subList(0, Math.min(MAX_LINES, p.sensors.size()))) {
            ByteBufCodecs.STRING_UTF8.encode(buf, line.type());
            ByteBufCodecs.STRING_UTF8.encode(buf, line.role());
            ByteBufCodecs.STRING_UTF8.encode(buf, line.status());
            buf.writeDouble(line.value());
            ByteBufCodecs.STRING_UTF8.encode(buf, line.issue());
        }
        ByteBufCodecs.VAR_INT.encode(buf, Math.min(MAX_LINES, p.functions.size()));
        for (FunctionLine line : p.functions.subList(0, Math.min(MAX_LINES, p.functions.size()))) {
            ByteBufCodecs.STRING_UTF8.encode(buf, line.id());
            ByteBufCodecs.STRING_UTF8.encode(buf, line.state());
            ByteBufCodecs.STRING_UTF8.encode(buf, line.severity());
            ByteBufCodecs.STRING_UTF8.encode(buf, line.reason());
        }
    }

    private static AvionicsComputerScreenPayload decode(ByteBuf buf) {
        BlockPos position = BlockPos.STREAM_CODEC.decode(buf);
        String state = ByteBufCodecs.STRING_UTF8.decode(buf);
        String alert = ByteBufCodecs.STRING_UTF8.decode(buf);
        String sensitivity = ByteBufCodecs.STRING_UTF8.decode(buf);
        String phase = ByteBufCodecs.STRING_UTF8.decode(buf);
        String network = ByteBufCodecs.STRING_UTF8.decode(buf);
        // Reads the count and caps it at 64 before building the list, matching the limit encode
        // applied.
        int sensorCount = Math.min(MAX_LINES, ByteBufCodecs.VAR_INT.decode(buf));
        List<SensorLine> sensors = new ArrayList<>();
        for (int index = 0; index < sensorCount; index++) {
            // Constructor arguments are evaluated left to right, so these reads follow the encode
            // order: type, role, status, value, issue.
            sensors.add(new SensorLine(ByteBufCodecs.STRING_UTF8.decode(buf), ByteBufCodecs.STRING_UTF8.decode(buf),
                    ByteBufCodecs.STRING_UTF8.decode(buf), buf.readDouble(),
                    ByteBufCodecs.STRING_UTF8.decode(buf)));
        }
        // Function lines follow directly after the last sensor line, so any mismatch in the sensor
        // fields shifts every read from here on.
        int functionCount = Math.min(MAX_LINES, ByteBufCodecs.VAR_INT.decode(buf));
        List<FunctionLine> functions = new ArrayList<>();
        for (int index = 0; index < functionCount; index++) {
            functions.add(new FunctionLine(ByteBufCodecs.STRING_UTF8.decode(buf), ByteBufCodecs.STRING_UTF8.decode(buf),
                    ByteBufCodecs.STRING_UTF8.decode(buf), ByteBufCodecs.STRING_UTF8.decode(buf)));
        }
        return new AvionicsComputerScreenPayload(position, state, alert, sensitivity, phase, network, sensors, functions);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
