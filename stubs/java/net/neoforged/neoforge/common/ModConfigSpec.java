// Stand-in for NeoForge's ModConfigSpec (host class, not the real loader): config values with defaults and ranges,
// loaded by the host from a path -> value map (an empty map gives every default).
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import net.neoforged.fml.config.IConfigSpec;
import org.jetbrains.annotations.Nullable;

public final class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    /** Loads each value from the map by its path; a missing, mistyped or out-of-range value is corrected to its default. */
    @Override
    public void load(Map<String, ?> given) {
        for (ConfigValue<?> value : values) {
            // Values come from the map the host passes in; NeoForge reads them from the mod's
            // config file.
            value.load(given.get(value.getPathString()));
        }
        loaded = true;
    }

    @Override
    public void unload() {
        for (ConfigValue<?> value : values) {
            value.load(null);
        }
        loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private @Nullable String pendingComment;

        public Builder comment(String comment) {
            pendingComment = comment;
            return this;
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            if (defaultValue < min || defaultValue > max) {
                throw new IllegalArgumentException("Default " + defaultValue + " of " + path + " is outside " + min + ".." + max);
            }
            IntValue value = new IntValue(List.of(path.split("\\.")), defaultValue, min, max, pendingComment);
            pendingComment = null;
            values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        /**
         * Only stored: this stub writes no file, so the comment never shows, unlike NeoForge,
         * which writes it into the config file.
         */
        private final @Nullable String comment;
        private @Nullable T loadedValue;

        ConfigValue(List<String> path, T defaultValue, @Nullable String comment) {
            this.path = List.copyOf(path);
            this.defaultValue = defaultValue;
            this.comment = comment;
        }

        String getPathString() {
            return String.join(".", path);
        }

        public T getDefault() {
            return defaultValue;
        }

        /** The loaded value, or the default while the config is not loaded. */
        @Override
        public T get() {
            return loadedValue != null ? loadedValue : defaultValue;
        }

        /** Converts a raw loaded value, or returns null if it is not valid for this entry. */
        @Nullable
        T convert(Object raw) {
            return null;
        }

        void load(@Nullable Object raw) {
            loadedValue = raw == null ? null : convert(raw);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(List<String> path, int defaultValue, int min, int max, @Nullable String comment) {
            super(path, defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        @Nullable
        Integer convert(Object raw) {
            if (!(raw instanceof Number number)) {
                return null;
            }
            double d = number.doubleValue();
            if (d != Math.rint(d) || d < min || d > max) {
                return null;
            }
            return (int) d;
        }
    }
}
