/*
 * Serializes FMS module state, optional UUIDs and block positions to and from Netty buffers for
 * the payload records in this package. writeData and readData must mirror each other field for
 * field. The fields go in this order: module id, optional selected waypoint id, relative-bearing
 * flag, a VarInt waypoint count, then each waypoint's id, name, dimension and x, y, z doubles.
 * UUIDs pass through writeUuid and readUuid, which add a presence flag so null can be sent.
 */
package com.cyvavio.aeronauticsflybyinstruments.network;

import com.cyvavio.aeronauticsflybyinstruments.fms.FmsModuleData;
import com.cyvavio.aeronauticsflybyinstruments.fms.FmsWaypoint;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;

final class FmsNetworkWire {
    private FmsNetworkWire() {
    }

    static void writeData(ByteBuf buf, FmsModuleData data) {
        writeUuid(buf, data.id());
        // An absent selection becomes null here, which writeUuid encodes as a single false flag.
        writeUuid(buf, data.selectedWaypointId().orElse(null));
        buf.writeBoolean(data.relativeBearing());
        // The count goes before the entries so readData knows how many waypoint records follow.
        ByteBufCodecs.VAR_INT.encode(buf, data.waypoints().size());
        for (FmsWaypoint waypoint : data.waypoints()) {
            writeUuid(buf, waypoint.id());
            ByteBufCodecs.STRING_UTF8.encode(buf, waypoint.name());
            ByteBufCodecs.STRING_UTF8.encode(buf, waypoint.dimension());
            buf.writeDouble(waypoint.x());
            buf.writeDouble(waypoint.y());
            buf.writeDouble(waypoint.z());
        }
    }

    static FmsModuleData readData(ByteBuf buf) {
        UUID id = readUuid(buf);
        UUID selected = readUuid(buf);
        boolean relativeBearing = buf.readBoolean();
        int count = ByteBufCodecs.VAR_INT.decode(buf);
        // A VarInt can decode as negative. Without this check a negative count would silently
        // produce an empty list instead of a decode error.
        if (count < 0) {
            throw new DecoderException("Negative FMS waypoint count");
        }
        ArrayList<FmsWaypoint> waypoints = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            UUID waypointId = readUuid(buf);
            String name = ByteBufCodecs.STRING_UTF8.decode(buf);
            String dimension = ByteBufCodecs.STRING_UTF8.decode(buf);
            // The three readDouble calls are evaluated left to right as constructor arguments, so
            // they take x, y and z in the order writeData wrote them.
            FmsWaypoint waypoint = new FmsWaypoint(
                waypointId,
                name,
                dimension,
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble()
            );
            waypoints.add(waypoint);
        }
        // The constructor takes only id, waypoints and selection, so the relative-bearing flag is
        // applied afterwards.
        FmsModuleData data = new FmsModuleData(id, waypoints, selected);
        data.setRelativeBearing(relativeBearing);
        return data;
    }

    /**
     * A null id costs one byte, the false flag. A present id costs 17: the flag plus two 8-byte
     * halves.
     */
    static void writeUuid(ByteBuf buf, UUID id) {
        buf.writeBoolean(id != null);
        if (id != null) {
            buf.writeLong(id.getMostSignificantBits());
            buf.writeLong(id.getLeastSignificantBits());
        }
    }

    static UUID readUuid(ByteBuf buf) {
        // Arguments are evaluated left to right, so the first long read becomes the most
        // significant half, matching writeUuid.
        return buf.readBoolean() ? new UUID(buf.readLong(), buf.readLong()) : null;
    }

    static void writePosition(ByteBuf buf, BlockPos position) {
        BlockPos.STREAM_CODEC.encode(buf, position);
    }

    static BlockPos readPosition(ByteBuf buf) {
        return BlockPos.STREAM_CODEC.decode(buf);
    }
}
