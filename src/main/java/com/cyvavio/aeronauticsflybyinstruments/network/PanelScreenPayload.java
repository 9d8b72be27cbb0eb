/*
 * Carries everything the client panel screen shows. That includes the table position and the
 * selected module cell, or -1/-1 for the general panel, plus the module's type, indication and
 * volume. It also holds the table status and mute flag, module counts, the lit-lamp summary, the
 * token the client must echo back, and lamp-link settings. The compact constructor normalizes
 * fields, and equals and hashCode are written by hand because ItemStack has no value equality.
 * encode and decode use their own shared field order, which is not the record's order.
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

public record PanelScreenPayload(BlockPos position, int column, int row, String moduleType, String indication,
                                 int volume, String status, boolean muted, int moduleCount, int activeCount, String litSummary,
                                 UUID interactionToken, ItemStack linkFirst, ItemStack linkSecond, int linkMinPower,
                                 String linkColor)
        implements CustomPacketPayload {
    public static final Type<PanelScreenPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("aeronautics_fly_by_instruments", "panel_screen"));
    public static final StreamCodec<ByteBuf, PanelScreenPayload> STREAM_CODEC =
            StreamCodec.of(PanelScreenPayload::encode, PanelScreenPayload::decode);

    /**
     * Builds a screen without lamp-link data, filling in empty stacks, minimum power 1 and amber.
     */
    public PanelScreenPayload(BlockPos position, int column, int row, String moduleType, String indication,
                              int volume, String status, boolean muted, int moduleCount, int activeCount, String litSummary,
                              UUID interactionToken) {
        this(position, column, row, moduleType, indication, volume, status, muted, moduleCount, activeCount, litSummary,
                interactionToken, ItemStack.EMPTY, ItemStack.EMPTY, 1, "amber");
    }

    public PanelScreenPayload {
        // Stores an immutable copy so a mutable position passed in cannot change the payload
        // afterward.
        position = position.immutable();
        // Null becomes EMPTY, and stacks are copied with count 1, so only item identity is carried
        // and compared.
        linkFirst = linkFirst == null ? ItemStack.EMPTY : linkFirst.copyWithCount(1);
        linkSecond = linkSecond == null ? ItemStack.EMPTY : linkSecond.copyWithCount(1);
        // Minimum power is held to 1..15. For example, 0 becomes 1 and 20 becomes 15.
        linkMinPower = Math.clamp(linkMinPower, 1, 15);
        // Any color other than "red", including null, becomes "amber".
        linkColor = "red".equals(linkColor) ? "red" : "amber";
    }

    @Override
    public boolean equals(final Object other) {
        // Link stacks are compared by item and components; their counts are already 1 after
        // construction.
        return other instanceof PanelScreenPayload p && position.equals(p.position) && column == p.column && row == p.row
                && moduleType.equals(p.moduleType) && indication.equals(p.indication) && volume == p.volume && status.equals(
                p.status) && muted == p.muted && moduleCount == p.moduleCount && activeCount == p.activeCount && litSummary.equals(
                p.litSummary) && interactionToken.equals(p.interactionToken)
                && ItemStack.isSameItemSameComponents(linkFirst, p.linkFirst)
                && ItemStack.isSameItemSameComponents(linkSecond, p.linkSecond) && linkMinPower == p.linkMinPower
                && linkColor.equals(p.linkColor);
    }

    @Override
    public int hashCode() {
        // Stacks are left out of the hash, so two payloads that equals treats as equal still hash
        // the same without needing a stack hash.
        return Objects.hash(position, column, row, moduleType, indication, volume, status, muted, moduleCount,
                activeCount, litSummary, interactionToken, linkMinPower, linkColor);
    }

    private static void encode(final ByteBuf buf, final PanelScreenPayload p) {
        // Writes position, then the token, then the rest; decode must read in exactly this order.
        FmsNetworkWire.writePosition(buf, p.position);
        buf.writeLong(p.interactionToken.getMostSignificantBits());
        buf.writeLong(p.interactionToken.getLeastSignificantBits());
        ByteBufCodecs.VAR_INT.encode(buf, p.column);
        ByteBufCodecs.VAR_INT.encode(buf, p.row);
        ByteBufCodecs.STRING_UTF8.encode(buf, p.moduleType);
        ByteBufCodecs.STRING_UTF8.encode(buf, p.indication);
        ByteBufCodecs.VAR_INT.encode(buf, p.volume);
        ByteBufCodecs.STRING_UTF8.encode(buf, p.status);
        ByteBufCodecs.BOOL.encode(buf, p.muted);
        ByteBufCodecs.VAR_INT.encode(buf, p.moduleCount);
        ByteBufCodecs.VAR_INT.encode(buf, p.activeCount);
        ByteBufCodecs.STRING_UTF8.encode(buf, p.litSummary);
        FrequencyWire.writeStackIdentity(buf, p.linkFirst);
        FrequencyWire.writeStackIdentity(buf, p.linkSecond);
        ByteBufCodecs.VAR_INT.encode(buf, p.linkMinPower);
        ByteBufCodecs.STRING_UTF8.encode(buf, p.linkColor);
    }

    private static PanelScreenPayload decode(final ByteBuf buf) {
        BlockPos position = FmsNetworkWire.readPosition(buf);
        // The token is rebuilt from two longs, most significant first, matching encode.
        UUID token = new UUID(buf.readLong(), buf.readLong());
        // Java evaluates constructor arguments left to right, so these reads run in the same order
        // that encode wrote the fields.
        return new PanelScreenPayload(position, ByteBufCodecs.VAR_INT.decode(buf), ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.STRING_UTF8.decode(buf), ByteBufCodecs.STRING_UTF8.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf), ByteBufCodecs.STRING_UTF8.decode(buf),
                ByteBufCodecs.BOOL.decode(buf), ByteBufCodecs.VAR_INT.decode(buf), ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.STRING_UTF8.decode(buf), token, FrequencyWire.readStackIdentity(buf),
                FrequencyWire.readStackIdentity(buf), ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.STRING_UTF8.decode(buf));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
