/*
 * Sends an item stack as its registry id string plus a VarInt dye colour, and rebuilds a one-item
 * stack from that pair. writePair and readPair apply this to both stacks of a
 * SensorOutputConfig.FrequencyPair, first then second.
 */
package com.cyvavio.aeronauticsflybyinstruments.network;

import com.cyvavio.aeronauticsflybyinstruments.sensor.SensorOutputConfig;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.DyedItemColor;

/** Stack-identity wire helpers for frequency pairs. */
public final class FrequencyWire {

    private FrequencyWire() {
    }

    /** Encodes stack identity (item id + dyeable colour), never count, for item stacks. */
    public static void writeStackIdentity(ByteBuf buf, ItemStack stack) {
        // Null and empty stacks both write the empty string as their id.
        String item = stack == null || stack.isEmpty() ? "" : BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        ByteBufCodecs.STRING_UTF8.encode(buf, item);
        DyedItemColor color = stack == null ? null : stack.get(DataComponents.DYED_COLOR);
        // -1 marks an absent dye. For example, a red-dyed stack with rgb 0xFF0000 writes 16711680.
        ByteBufCodecs.VAR_INT.encode(buf, color == null ? -1 : color.rgb());
    }

    /** Decodes an item stack from stack identity (count 1); unknown item decodes to empty. */
    public static ItemStack readStackIdentity(ByteBuf buf) {
        String item = ByteBufCodecs.STRING_UTF8.decode(buf);
        int color = ByteBufCodecs.VAR_INT.decode(buf);
        ResourceLocation id = ResourceLocation.tryParse(item);
        // The colour has already been read at this point, so returning early still leaves the
        // buffer positioned after this identity.
        if (id == null || BuiltInRegistries.ITEM.getHolder(id).isEmpty()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getHolder(id).orElseThrow());
        // Only values in 0 to 0xFFFFFF restore a dye. The -1 marker and any out-of-range value
        // leave the stack undyed.
        if (color >= 0 && color <= 0x00FFFFFF) {
            stack.set(DataComponents.DYED_COLOR, new DyedItemColor(color, false));
        }
        return stack;
    }

    public static void writePair(ByteBuf buf, SensorOutputConfig.FrequencyPair pair) {
        // A null pair is still written as two identities, so the wire layout stays the same size
        // for readPair.
        writeStackIdentity(buf, pair == null ? ItemStack.EMPTY : pair.first());
        writeStackIdentity(buf, pair == null ? ItemStack.EMPTY : pair.second());
    }

    public static SensorOutputConfig.FrequencyPair readPair(ByteBuf buf) {
        // Left-to-right argument evaluation reads the first stack before the second, matching
        // writePair.
        return new SensorOutputConfig.FrequencyPair(readStackIdentity(buf), readStackIdentity(buf));
    }
}
