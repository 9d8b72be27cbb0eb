/*
 * Holds and persists one lamp's link settings, keeping every field non-null and minPower within
 * 1..15 at construction and in each setter. save writes the two frequency stacks only when they
 * are non-empty, plus the power and the colour name. load reads them back, treating missing or
 * unparsable entries as empty stacks, power 1 or AMBER, then routes everything through the
 * clamping constructor. Equality compares power, colour and frequency identity, while the hash
 * uses only power and colour.
 */
package com.cyvavio.aeronauticsflybyinstruments.panel;

import com.cyvavio.aeronauticsflybyinstruments.sensor.SensorOutputConfig;

import java.util.Objects;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

/**
 * Link settings for one lamp: a wireless frequency pair, a minimum signal
 * power (1..15) and the colour shown when the lamp is lit.
 */
public final class LampLinkData {

    private SensorOutputConfig.FrequencyPair frequencies;
    private int minPower;
    private LampIndication.Color color;

    public LampLinkData() {
        this(new SensorOutputConfig.FrequencyPair(ItemStack.EMPTY, ItemStack.EMPTY),
                1, LampIndication.Color.AMBER);
    }

    public LampLinkData(SensorOutputConfig.FrequencyPair frequencies, int minPower,
                        LampIndication.Color color) {
        this.frequencies = frequencies == null
                ? new SensorOutputConfig.FrequencyPair(ItemStack.EMPTY, ItemStack.EMPTY)
                : frequencies;
        // Out-of-range power is clamped, not rejected: 0 becomes 1 and 20 becomes 15.
        this.minPower = Math.clamp(minPower, 1, 15);
        this.color = color == null ? LampIndication.Color.AMBER : color;
    }

    public SensorOutputConfig.FrequencyPair frequencies() { return frequencies; }
    public int minPower() { return minPower; }
    public LampIndication.Color color() { return color; }

    public void setFrequencies(SensorOutputConfig.FrequencyPair value) {
        this.frequencies = value == null
                ? new SensorOutputConfig.FrequencyPair(ItemStack.EMPTY, ItemStack.EMPTY)
                : value;
    }

    public void setMinPower(int value) { this.minPower = Math.clamp(value, 1, 15); }

    public void setColor(LampIndication.Color value) {
        this.color = value == null ? LampIndication.Color.AMBER : value;
    }

    public LampLinkData copy() {
        // A new FrequencyPair is built, so a later setFrequencies on either object leaves the
        // other's pair untouched.
        return new LampLinkData(
                new SensorOutputConfig.FrequencyPair(frequencies.first(), frequencies.second()),
                minPower, color);
    }

    public CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // Empty stacks are omitted rather than saved; readStack turns the missing key back into
        // ItemStack.EMPTY, so the pair round-trips.
        if (!frequencies.first().isEmpty()) {
            tag.put("FrequencyA", frequencies.first().save(registries));
        }
        if (!frequencies.second().isEmpty()) {
            tag.put("FrequencyB", frequencies.second().save(registries));
        }
        tag.putInt("MinPower", minPower);
        tag.putString("Color", color.name());
        return tag;
    }

    public static LampLinkData load(CompoundTag tag, HolderLookup.Provider registries) {
        ItemStack first = readStack(tag, "FrequencyA", registries);
        ItemStack second = readStack(tag, "FrequencyB", registries);
        // A stored value outside 1..15 is clamped by the constructor, e.g. 0 loads as 1.
        int loadedPower = tag.contains("MinPower", Tag.TAG_INT) ? tag.getInt("MinPower") : 1;
        LampIndication.Color loadedColor = LampIndication.Color.AMBER;
        if (tag.contains("Color", Tag.TAG_STRING)) {
            try {
                // Colour is stored by enum name, so an unknown name falls back to AMBER instead of
                // failing the load.
                loadedColor = LampIndication.Color.valueOf(tag.getString("Color"));
            } catch (IllegalArgumentException ignored) {
                loadedColor = LampIndication.Color.AMBER;
            }
        }
        return new LampLinkData(
                new SensorOutputConfig.FrequencyPair(first, second), loadedPower, loadedColor);
    }

    private static ItemStack readStack(CompoundTag tag, String key,
                                       HolderLookup.Provider registries) {
        if (!tag.contains(key, Tag.TAG_COMPOUND)) return ItemStack.EMPTY;
        // A compound that does not parse to a stack also yields EMPTY.
        return ItemStack.parse(registries, tag.getCompound(key)).orElse(ItemStack.EMPTY);
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof LampLinkData other
                && minPower == other.minPower
                && color == other.color
                // Frequencies compare by item identity.
                && frequencies.sameIdentity(other.frequencies);
    }

    @Override
    public int hashCode() { return Objects.hash(minPower, color); }
}
