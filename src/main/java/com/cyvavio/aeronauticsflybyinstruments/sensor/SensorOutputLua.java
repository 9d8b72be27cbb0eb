/*
 * Converts sensor configuration and outputs into plain maps for Lua, and parses Lua frequency
 * tables back into item stacks. Channel and mode names are lower-case in Lua and upper-case as
 * enum constants. Parsing returns null for malformed input, which callers can tell apart from
 * ItemStack.EMPTY, the value for an empty frequency slot.
 */
package com.cyvavio.aeronauticsflybyinstruments.sensor;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.DyedItemColor;

final class SensorOutputLua {
    private SensorOutputLua() {}

    static Map<String, Object> configuration(SensorOutputConfig config) {
        Map<String, Object> ranges = new HashMap<>();
        Map<String, Object> frequencies = new HashMap<>();
        for (SensorOutputConfig.Channel channel : config.ranges().keySet()) {
            SensorOutputConfig.Range range = config.range(channel);
            // pair.first() is an ItemStack, so the private frequency(ItemStack) overload, the more
            // specific one, is chosen here.
            ranges.put(name(channel), Map.of("min", range.min(), "max", range.max()));
            SensorOutputConfig.FrequencyPair pair = config.frequencies(channel);
            frequencies.put(name(channel), Map.of(
                    "first", frequency(pair.first()), "second", frequency(pair.second())));
        }
        return Map.of("mode", config.mode().name().toLowerCase(Locale.ROOT),
                "ranges", Map.copyOf(ranges), "frequencies", Map.copyOf(frequencies));
    }

    static Map<String, Object> outputs(Map<SensorOutputConfig.Channel, Integer> outputs) {
        Map<String, Object> result = new HashMap<>();
        outputs.forEach((channel, power) -> result.put(name(channel), power));
        return Map.copyOf(result);
    }

    static String name(SensorOutputConfig.Channel channel) {
        return channel.name().toLowerCase(Locale.ROOT);
    }

    /**
     * Matching ignores case. Unknown names, and a null value, whose toUpperCase throws, give null.
     */
    static SensorOutputConfig.Channel channel(String value) {
        try {
            return SensorOutputConfig.Channel.valueOf(value.toUpperCase(Locale.ROOT));
        } catch (RuntimeException exception) {
            return null;
        }
    }

    /**
     * Input {} or {item=""} gives an empty stack. A non-table, a non-string item, an unparseable
     * or unregistered id, or a bad color gives null.
     */
    static ItemStack frequency(Object value) {
        if (!(value instanceof Map<?, ?> table)) return null;
        Object item = table.get("item");
        if (item == null && table.isEmpty()) return ItemStack.EMPTY;
        if (!(item instanceof String id)) return null;
        if (id.isBlank()) return ItemStack.EMPTY;
        var key = ResourceLocation.tryParse(id);
        if (key == null) return null;
        var holder = BuiltInRegistries.ITEM.getHolder(key);
        if (holder.isEmpty()) return null;
        ItemStack stack = new ItemStack(holder.get());
        Object colorValue = table.get("color");
        if (colorValue != null) {
            if (!(colorValue instanceof Number number)) return null;
            // intValue truncates, so 255.9 becomes 255; values outside 0 to 0xFFFFFF are rejected.
            int rgb = number.intValue();
            if (rgb < 0 || rgb > 0xFFFFFF) return null;
            stack.set(DataComponents.DYED_COLOR, new DyedItemColor(rgb, false));
        }
        return stack;
    }

    /**
     * An empty stack is written as item "", which frequency(Object) reads back as an empty stack;
     * color is included only when the stack carries a dye color.
     */
    private static Map<String, Object> frequency(ItemStack stack) {
        if (stack.isEmpty()) return Map.of("item", "");
        Map<String, Object> result = new HashMap<>();
        result.put("item", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
        Optional.ofNullable(stack.get(DataComponents.DYED_COLOR))
                .ifPresent(color -> result.put("color", color.rgb()));
        return Map.copyOf(result);
    }
}
