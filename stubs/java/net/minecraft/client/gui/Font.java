// Stand-in for Minecraft's Font (host class, not the real game): fixed-width text metrics (6 px per character, 9 px lines) and wrapping.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    /** Advance of every character, in GUI pixels. */
    public static final int CHAR_WIDTH = 6;

    public final int lineHeight = 9;

    public int width(String text) {
        if (text == null) return 0;
        return visible(text).length() * CHAR_WIDTH;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(FormattedCharSequence.plainText(text));
    }

    /** The longest start of the text no wider than maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        return plainSubstrByWidth(text, maxWidth, false);
    }

    /** The longest start (or, with tail, end) of the text no wider than maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth, boolean tail) {
        StringBuilder kept = new StringBuilder();
        int width = 0;
        int length = text.length();
        for (int i = 0; i < length; i++) {
            int index = tail ? length - 1 - i : i;
            char c = text.charAt(index);
            int advance = CHAR_WIDTH;
            if (c == '\u00a7') {
                advance = 0;
            } else if (index > 0 && text.charAt(index - 1) == '\u00a7') {
                advance = 0;
            }
            if (width + advance > maxWidth) break;
            width += advance;
            kept.append(c);
        }
        return tail ? kept.reverse().toString() : kept.toString();
    }

    /** Word-wraps the text into lines no wider than maxWidth (a word longer than a line is cut). */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String line : wrap(text.getString(), maxWidth)) {
            // Each line carries Style.EMPTY, so colours and formatting in the text are dropped,
            // unlike the game's split, which keeps each part's style.
            lines.add(FormattedCharSequence.forward(line, Style.EMPTY));
        }
        return lines;
    }

    private List<String> wrap(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                while (word.length() > perLine) {
                    if (!line.isEmpty()) {
                        lines.add(line.toString());
                        line.setLength(0);
                    }
                    lines.add(word.substring(0, perLine));
                    word = word.substring(perLine);
                }
                int needed = line.isEmpty() ? word.length() : line.length() + 1 + word.length();
                if (needed > perLine && !line.isEmpty()) {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                if (!line.isEmpty()) line.append(' ');
                line.append(word);
            }
            lines.add(line.toString());
        }
        return lines;
    }

    /** The text without section-sign formatting codes. */
    private static String visible(String text) {
        if (text.indexOf('\u00a7') < 0) return text;
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7') {
                i++;
                continue;
            }
            out.append(c);
        }
        return out.toString();
    }
}
