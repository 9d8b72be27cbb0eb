// Stand-in for Minecraft's EnumProperty (host class, not the real game): block-state property over enum constants.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class EnumProperty<T extends Enum<T>> extends Property<T> {
    private final List<T> values;

    protected EnumProperty(String name, Class<T> clazz, Collection<T> values) {
        super(name, clazz);
        if (values.isEmpty()) throw new IllegalArgumentException("No values for " + name);
        this.values = List.copyOf(values);
    }

    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> clazz) {
        return new EnumProperty<>(name, clazz, Arrays.asList(clazz.getEnumConstants()));
    }

    @Override
    public List<T> getPossibleValues() {
        return values;
    }

    @Override
    public String getName(T value) {
        // Enums without StringRepresentable fall back to the lower-cased constant name; the game's
        // EnumProperty accepts only StringRepresentable enums.
        return value instanceof net.minecraft.util.StringRepresentable named
                ? named.getSerializedName() : value.name().toLowerCase(Locale.ROOT);
    }
}
