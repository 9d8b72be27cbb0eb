/*
 * Holds one sensor block's output settings per channel: its range, an inversion flag and a pair of
 * items naming a Create redstone-link frequency. It also holds whether output goes to faces or to
 * links. The channels chosen in the constructor fix the key set of all three maps, and the setters
 * ignore any other channel. That keeps save, copy and load iterating the same channels. Loading
 * validates each range against a maximum and then clamps everything. Static helpers map measured
 * values onto redstone power 0 to 15 and block faces onto channels.
 */
package com.cyvavio.aeronauticsflybyinstruments.sensor;

import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

/** Per-block output range and optional Create redstone-link identities. */
public final class SensorOutputConfig {
    public enum Mode {
        FACES,
        LINK
    }

    public enum Channel {
        ALTITUDE,
        FRONT,
        LEFT,
        RIGHT
    }

    public record Range(int min, int max) {
        /**
         * Requires a non-negative min, a max within the limit and min strictly below max. A
         * zero-width range such as (5, 5) is therefore rejected, which matters because the power
         * formulas divide by max minus min.
         */
        public boolean valid(int maximum) {
            return min >= 0 && max <= maximum && min < max;
        }
    }

    /** Two single-item stacks identifying a Create redstone-link frequency. */
    public record FrequencyPair(ItemStack first, ItemStack second) {
        public FrequencyPair {
            // Null becomes EMPTY, and each stack is copied with a count of 1, so the pair keeps
            // its own stacks whatever the caller later does with theirs.
            first = first == null ? ItemStack.EMPTY : first.copyWithCount(1);
            second = second == null ? ItemStack.EMPTY : second.copyWithCount(1);
        }

        @Override
        public ItemStack first() {
            // Returns a copy so callers cannot change the stored stack.
            return first.copy();
        }

        @Override
        public ItemStack second() {
            return second.copy();
        }

        public boolean enabled() {
            // A pair only counts as set when both slots hold an item.
            return !first.isEmpty() && !second.isEmpty();
        }

        public boolean sameIdentity(FrequencyPair other) {
            // Compares slot by slot through Frequency.of rather than ItemStack equality, so (A, B)
            // and (B, A) are different identities.
            return other != null
                && RedstoneLinkNetworkHandler.Frequency.of(first).equals(
                    RedstoneLinkNetworkHandler.Frequency.of(other.first))
                && RedstoneLinkNetworkHandler.Frequency.of(second).equals(
                    RedstoneLinkNetworkHandler.Frequency.of(other.second));
        }
    }

    private Mode mode = Mode.FACES;
    /**
     * The keys present here are the channels this block supports, and frequencies and inverted are
     * filled with exactly the same keys.
     */
    private final EnumMap<Channel, Range> ranges = new EnumMap<>(Channel.class);
    private final EnumMap<Channel, FrequencyPair> frequencies = new EnumMap<>(Channel.class);
    private final EnumMap<Channel, Boolean> inverted = new EnumMap<>(Channel.class);

    public SensorOutputConfig(boolean advanced, boolean altimeter) {
        if (altimeter) {
            // An altimeter gets only ALTITUDE. Any other block gets FRONT, plus LEFT and RIGHT
            // when advanced.
            ranges.put(Channel.ALTITUDE, new Range(0, 32));
        } else {
            ranges.put(Channel.FRONT, new Range(4, 32));
            if (advanced) {
                ranges.put(Channel.LEFT, new Range(4, 32));
                ranges.put(Channel.RIGHT, new Range(4, 32));
            }
        }
        // Every supported channel starts with an unset frequency pair and no inversion, so lookups
        // for supported channels do not come back null.
        for (Channel channel : ranges.keySet()) {
            frequencies.put(channel, new FrequencyPair(ItemStack.EMPTY, ItemStack.EMPTY));
            inverted.put(channel, false);
        }
    }

    public Mode mode() {
        return mode;
    }

    public void mode(Mode mode) {
        this.mode = mode;
    }

    public void selectAutomaticMode() {
        // Switches to LINK as soon as any channel has both frequency items set, otherwise to
        // FACES.
        mode = frequencies.values().stream().anyMatch(FrequencyPair::enabled)
            ? Mode.LINK
            : Mode.FACES;
    }

    public Range range(Channel channel) {
        // Returns null for a channel this block does not have.
        return ranges.get(channel);
    }

    public Map<Channel, Range> ranges() {
        return Map.copyOf(ranges);
    }

    public FrequencyPair frequencies(Channel channel) {
        return frequencies.get(channel);
    }

    public boolean inverted(Channel channel) {
        return inverted.getOrDefault(channel, false);
    }

    public void setRange(Channel channel, Range range) {
        // The range is stored without calling valid, so callers must check it themselves.
        if (ranges.containsKey(channel)) {
            ranges.put(channel, range);
        }
    }

    public void setFrequencies(Channel channel, FrequencyPair frequencies) {
        if (ranges.containsKey(channel)) {
            this.frequencies.put(channel, frequencies);
        }
    }

    public void setInverted(Channel channel, boolean inverted) {
        if (ranges.containsKey(channel)) {
            this.inverted.put(channel, inverted);
        }
    }

    /** Shrinks every channel range so it fits below the given maximum while keeping min below max. */
    public void clampToMaximum(int maximum) {
        // Raising the limit to at least 1 leaves room for min below max. With (4, 32): a maximum
        // of 16 gives (4, 16), 3 gives (2, 3), and 0 gives (0, 1).
        int safeMaximum = Math.max(1, maximum);
        for (Channel channel : ranges.keySet()) {
            Range range = ranges.get(channel);
            int clampedMax = Math.min(range.max(), safeMaximum);
            int clampedMin = Math.min(range.min(), clampedMax - 1);
            ranges.put(channel, new Range(Math.max(0, clampedMin), clampedMax));
        }
    }

    public SensorOutputConfig copy() {
        // The constructor flags are inferred from the keys (LEFT means advanced, ALTITUDE means
        // altimeter), and then every map is overwritten. Frequency pairs are rebuilt so the copy
        // holds its own stacks.
        SensorOutputConfig copy = new SensorOutputConfig(
            ranges.containsKey(Channel.LEFT),
            ranges.containsKey(Channel.ALTITUDE));
        copy.mode = mode;
        copy.ranges.clear();
        copy.ranges.putAll(ranges);
        copy.frequencies.clear();
        frequencies.forEach((channel, pair) ->
            copy.frequencies.put(channel, new FrequencyPair(pair.first, pair.second)));
        copy.inverted.clear();
        copy.inverted.putAll(inverted);
        return copy;
    }

    public CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag root = new CompoundTag();
        root.putString("Mode", mode.name());
        CompoundTag channels = new CompoundTag();
        for (Channel channel : ranges.keySet()) {
            CompoundTag tag = new CompoundTag();
            Range range = ranges.get(channel);
            tag.putInt("Min", range.min());
            tag.putInt("Max", range.max());
            tag.putBoolean("Inverted", inverted(channel));
            FrequencyPair pair = frequencies.get(channel);
            // Empty stacks are not written, and on load a missing key reads back as EMPTY.
            if (!pair.first.isEmpty()) {
                tag.put("FrequencyA", pair.first.save(registries));
            }
            if (!pair.second.isEmpty()) {
                tag.put("FrequencyB", pair.second.save(registries));
            }
            channels.put(channel.name(), tag);
        }
        root.put("Channels", channels);
        return root;
    }

    public static SensorOutputConfig load(
        CompoundTag root,
        HolderLookup.Provider registries,
        boolean advanced,
        boolean altimeter,
        int maximum
    ) {
        // Starts from this block kind's defaults, so absent or rejected data falls back to them.
        SensorOutputConfig config = new SensorOutputConfig(advanced, altimeter);
        if (root.contains("Mode", Tag.TAG_STRING)) {
            try {
                // An unrecognized mode name falls back to FACES.
                config.mode = Mode.valueOf(root.getString("Mode"));
            } catch (IllegalArgumentException ignored) {
                config.mode = Mode.FACES;
            }
        }
        CompoundTag channels = root.getCompound("Channels");
        for (Channel channel : config.ranges.keySet()) {
            if (!channels.contains(channel.name(), Tag.TAG_COMPOUND)) {
                continue;
            }
            CompoundTag tag = channels.getCompound(channel.name());
            // Missing Min or Max read as 0. An invalid range keeps the default, but the inversion
            // flag and frequencies from the tag are still loaded.
            Range range = new Range(tag.getInt("Min"), tag.getInt("Max"));
            if (range.valid(maximum)) {
                config.ranges.put(channel, range);
            }
            config.setInverted(channel, tag.getBoolean("Inverted"));
            ItemStack first = readStack(tag, "FrequencyA", registries);
            ItemStack second = readStack(tag, "FrequencyB", registries);
            config.frequencies.put(channel, new FrequencyPair(first, second));
        }
        // Clamping afterwards also trims defaults that were never replaced, such as a default max
        // of 32 when the maximum is 16.
        config.clampToMaximum(maximum);
        return config;
    }

    private static ItemStack readStack(
        CompoundTag tag,
        String key,
        HolderLookup.Provider registries
    ) {
        if (!tag.contains(key, Tag.TAG_COMPOUND)) {
            return ItemStack.EMPTY;
        }
        // A stack that fails to parse becomes EMPTY, which leaves that pair unset.
        return ItemStack.parse(registries, tag.getCompound(key)).orElse(ItemStack.EMPTY);
    }

    public static int altitudePower(double altitude, Range range) {
        // Power rises with altitude: 0 at or below min and 15 at or above max. With range (0, 32),
        // altitude 16 gives 16 * 15 / 32 = 7.5, which rounds to 8. NaN and infinities give 0.
        if (!Double.isFinite(altitude) || altitude <= range.min()) {
            return 0;
        }
        if (altitude >= range.max()) {
            return 15;
        }
        return clampPower(
            (altitude - range.min()) * 15.0D / (range.max() - range.min()));
    }

    public static int proximityPower(double distance, Range range) {
        // Power rises as distance shrinks: 15 at or below min and 0 at or beyond max. With range
        // (4, 32), distance 18 gives (32 - 18) * 15 / 28 = 7.5, which rounds to 8.
        if (!Double.isFinite(distance) || distance >= range.max()) {
            return 0;
        }
        if (distance <= range.min()) {
            return 15;
        }
        return clampPower(
            (range.max() - distance) * 15.0D / (range.max() - range.min()));
    }

    private static int clampPower(double exact) {
        // Rounds to the nearest whole power, with halves going up, then bounds the result to 0 to
        // 15.
        return Math.clamp((int) Math.round(exact), 0, 15);
    }

    public static Channel channelForFace(Direction facing, Direction outputFace) {
        // The facing face is FRONT, the counter-clockwise neighbour is LEFT and the clockwise
        // neighbour is RIGHT. Any other face has no channel.
        if (outputFace == facing) {
            return Channel.FRONT;
        }
        if (outputFace == facing.getCounterClockWise()) {
            return Channel.LEFT;
        }
        if (outputFace == facing.getClockWise()) {
            return Channel.RIGHT;
        }
        return null;
    }
}
