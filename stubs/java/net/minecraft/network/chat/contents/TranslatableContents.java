// Stand-in for Minecraft's TranslatableContents (host class, not the real game): a lang key and its arguments, resolved through Language on use.
package net.minecraft.network.chat.contents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

import org.jetbrains.annotations.Nullable;

public final class TranslatableContents implements ComponentContents {
    public static final Object[] NO_ARGS = new Object[0];
    private static final Pattern FORMAT_PATTERN = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    private final String key;
    @Nullable
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, @Nullable String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    /**
     * Splits the translated format into literal pieces and arguments: %s (and %d) take the next argument,
     * %n$s the n-th, %% is a percent sign. A malformed format or a missing argument shows the raw format.
     */
    private List<FormattedText> decompose() {
        // Decomposed again on every visit here, while Minecraft caches the parts and decomposes
        // again only when the language instance changes.
        Language language = Language.getInstance();
        String format = fallback != null ? language.getOrDefault(key, fallback) : language.getOrDefault(key);
        List<FormattedText> parts = new ArrayList<>();
        try {
            Matcher matcher = FORMAT_PATTERN.matcher(format);
            int next = 0;
            int start = 0;
            while (matcher.find(start)) {
                if (matcher.start() > start) parts.add(FormattedText.of(format.substring(start, matcher.start())));
                String type = matcher.group(2);
                String whole = format.substring(matcher.start(), matcher.end());
                if ("%".equals(type) && "%%".equals(whole)) {
                    parts.add(FormattedText.of("%"));
                } else if ("s".equals(type) || "d".equals(type)) {
                    String index = matcher.group(1);
                    int argument = index != null ? Integer.parseInt(index) - 1 : next++;
                    parts.add(argument(argument));
                } else {
                    throw new IllegalArgumentException("Unsupported format: '" + whole + "'");
                }
                start = matcher.end();
            }
            if (start < format.length()) parts.add(FormattedText.of(format.substring(start)));
        } catch (IllegalArgumentException e) {
            return List.of(FormattedText.of(format));
        }
        return parts;
    }

    private FormattedText argument(int index) {
        if (index < 0 || index >= args.length) throw new IllegalArgumentException("Missing argument " + index + " for " + key);
        Object arg = args[index];
        if (arg instanceof Component component) return component;
        return arg == null ? FormattedText.of("null") : FormattedText.of(String.valueOf(arg));
    }

    @Override
    public <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style style) {
        for (FormattedText part : decompose()) {
            Optional<T> result = part.visit(consumer, style);
            if (result.isPresent()) return result;
        }
        return Optional.empty();
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof TranslatableContents contents && key.equals(contents.key)
                && java.util.Objects.equals(fallback, contents.fallback) && Arrays.equals(args, contents.args);
    }

    @Override
    public int hashCode() {
        return 31 * key.hashCode() + Arrays.hashCode(args);
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
