// Stand-in for Minecraft's FormattedCharSequence (host class, not the real game): styled characters in display order.
package net.minecraft.util;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = sink -> true;

    /** Feeds each character to the sink; false if the sink stopped early. */
    boolean accept(FormattedCharSink sink);

    static FormattedCharSequence forward(String text, Style style) {
        return sink -> {
            for (int i = 0; i < text.length(); ) {
                int codePoint = text.codePointAt(i);
                if (!sink.accept(i, style, codePoint)) return false;
                i += Character.charCount(codePoint);
            }
            return true;
        };
    }

    static FormattedCharSequence composite(List<FormattedCharSequence> parts) {
        return sink -> {
            for (FormattedCharSequence part : parts) {
                if (!part.accept(sink)) return false;
            }
            return true;
        };
    }

    static FormattedCharSequence composite(FormattedCharSequence... parts) {
        return composite(List.of(parts));
    }

    /** The text's pieces, each with its style (stand-in helper; the game builds this in Language). */
    static FormattedCharSequence fromFormattedText(FormattedText text) {
        java.util.List<FormattedCharSequence> parts = new java.util.ArrayList<>();
        text.visit((style, piece) -> {
            parts.add(forward(piece, style));
            return Optional.empty();
        }, Style.EMPTY);
        return composite(parts);
    }

    /** The plain characters of a sequence (stand-in helper for measuring and tests). */
    static String plainText(FormattedCharSequence sequence) {
        StringBuilder builder = new StringBuilder();
        sequence.accept((index, style, codePoint) -> {
            builder.appendCodePoint(codePoint);
            return true;
        });
        return builder.toString();
    }
}
