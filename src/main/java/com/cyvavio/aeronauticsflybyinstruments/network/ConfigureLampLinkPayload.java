/*
 * Carries a lamp-link configuration for one cell (column, row) of the table at position: two item
 * stacks, a minimum power and a color, plus an interaction token. The compact constructor
 * normalizes every field before it is stored. equals and hashCode are replaced because ItemStack
 * does not define value equality.
 */
package com.cyvavio.aeronauticsflybyinstruments.network;

import io.netty.buffer.ByteBuf;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record ConfigureLampLinkPayload(BlockPos position, int column, int row, ItemStack first, ItemStack second,
                                       int minPower, String color, UUID interactionToken) implements CustomPacketPayload {
    public static final Type<ConfigureLampLinkPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("aeronautics_fly_by_instruments", "configure_lamp_link"));
    public static final StreamCodec<ByteBuf, ConfigureLampLinkPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> encode(buf, payload),
            ConfigureLampLinkPayload::decode
    );

    /**
     * Stacks are reduced to single-item copies, or to ItemStack.EMPTY when null. minPower is
     * clamped to 1–15, so 0 becomes 1 and 20 becomes 15. Any color other than "red", null
     * included, becomes "amber".
     */
    public ConfigureLampLinkPayload {
        position = position.immutable();
        first = first == null ? ItemStack.EMPTY : first.copyWithCount(1);
        second = second == null ? ItemStack.EMPTY : second.copyWithCount(1);
        minPower = Math.clamp(minPower, 1, 15);
        color = "red".equals(color) ? "red" : "amber";
    }

    @Override
    public boolean equals(Object other) {
        // Stacks compare by item and components rather than by identity, so two decoded payloads
        // with the same contents are equal.
        return other instanceof ConfigureLampLinkPayload p && position.equals(p.position) && column == p.column
                && row == p.row && ItemStack.isSameItemSameComponents(first, p.first)
                && ItemStack.isSameItemSameComponents(second, p.second)
                && minPower == p.minPower && color.equals(p.color) && interactionToken.equals(p.interactionToken);
    }

    @Override
    public int hashCode() {
        // Stacks are left out of the hash because equal payloads may hold distinct stack objects;
        // the remaining fields still agree whenever equals holds.
        return Objects.hash(position, column, row, minPower, color, interactionToken);
    }

    private static void encode(ByteBuf buf, ConfigureLampLinkPayload p) {
        // Wire order is position, token, column, row, both stacks, minPower, color; decode must
        // read in the same order.
        FmsNetworkWire.writePosition(buf, p.position);
        buf.writeLong(p.interactionToken.getMostSignificantBits());
        buf.writeLong(p.interactionToken.getLeastSignificantBits());
        ByteBufCodecs.VAR_INT.encode(buf, p.column);
        ByteBufCodecs.VAR_INT.encode(buf, p.row);
        FrequencyWire.writeStackIdentity(buf, p.first);
        FrequencyWire.writeStackIdentity(buf, p.second);
        ByteBufCodecs.VAR_INT.encode(buf, p.minPower);
        ByteBufCodecs.STRING_UTF8.encode(buf, p.color);
    }

    private static ConfigureLampLinkPayload decode(ByteBuf buf) {
        BlockPos position = FmsNetworkWire.readPosition(buf);
        // The token is read into a local first because it comes before column on the wire but is
        // the last constructor argument; the remaining arguments are evaluated left to right in
        // wire order.
        UUID token = new UUID(buf.readLong(), buf.readLong());
        // Decoded values pass through the compact constructor again, so an out-of-range power or
        // unknown color from the sender is normalized here.
        return new ConfigureLampLinkPayload(position, ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf), FrequencyWire.readStackIdentity(buf),
                FrequencyWire.readStackIdentity(buf), ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.STRING_UTF8.decode(buf), token);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
