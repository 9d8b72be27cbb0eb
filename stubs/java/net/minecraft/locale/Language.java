// Stand-in for Minecraft's Language (host class, not the real game): en_us translations read lazily from the mods' lang files on the classpath.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Language {
    /** Lang files read on first use; a namespace whose file is missing contributes nothing. */
    private static final List<String> LANG_FILES = List.of("assets/aeronautics_fly_by_instruments/lang/en_us.json",
            "assets/minecraft/lang/en_us.json");
    private static volatile Language instance;

    private final Map<String, String> entries;

    protected Language(Map<String, String> entries) {
        this.entries = Collections.unmodifiableMap(entries);
    }

    public static Language getInstance() {
        Language current = instance;
        if (current == null) {
            synchronized (Language.class) {
                if (instance == null) instance = loadDefault();
                current = instance;
            }
        }
        return current;
    }

    private static Language loadDefault() {
        Map<String, String> entries = new HashMap<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = Language.class.getClassLoader();
        for (String file : LANG_FILES) {
            try {
                for (URL url : Collections.list(loader.getResources(file))) {
                    try (InputStream in = url.openStream()) {
                        entries.putAll(parseFlatJson(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException("Could not read " + file, e);
            }
        }
        return new Language(entries);
    }

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public String getOrDefault(String key, String fallback) {
        return entries.getOrDefault(key, fallback);
    }

    /** Reads a flat JSON object of string keys to string values; non-string values are skipped. */
    public static Map<String, String> parseFlatJson(String json) {
        Map<String, String> result = new HashMap<>();
        int[] pos = {0};
        skipWhitespace(json, pos);
        expect(json, pos, '{');
        skipWhitespace(json, pos);
        if (peek(json, pos) == '}') return result;
        while (true) {
            skipWhitespace(json, pos);
            String key = readString(json, pos);
            skipWhitespace(json, pos);
            expect(json, pos, ':');
            skipWhitespace(json, pos);
            if (peek(json, pos) == '"') {
                // Values are kept as written; the game's loader also rewrites %d and %f style
                // format codes to %s.
                result.put(key, readString(json, pos));
            } else {
                skipValue(json, pos);
            }
            skipWhitespace(json, pos);
            char next = json.charAt(pos[0]++);
            if (next == '}') return result;
            if (next != ',') throw new IllegalArgumentException("Expected , or } at " + (pos[0] - 1));
        }
    }

    private static char peek(String json, int[] pos) {
        return pos[0] < json.length() ? json.charAt(pos[0]) : '\0';
    }

    private static void skipWhitespace(String json, int[] pos) {
        while (pos[0] < json.length() && Character.isWhitespace(json.charAt(pos[0]))) pos[0]++;
        if (pos[0] == 0 && json.startsWith("\uFEFF")) {
            pos[0]++;
            skipWhitespace(json, pos);
        }
    }

    private static void expect(String json, int[] pos, char c) {
        if (peek(json, pos) != c) throw new IllegalArgumentException("Expected '" + c + "' at " + pos[0]);
        pos[0]++;
    }

    private static String readString(String json, int[] pos) {
        expect(json, pos, '"');
        StringBuilder builder = new StringBuilder();
        while (true) {
            char c = json.charAt(pos[0]++);
            if (c == '"') return builder.toString();
            if (c != '\\') {
                builder.append(c);
                continue;
            }
            char escaped = json.charAt(pos[0]++);
            switch (escaped) {
                case 'n' -> builder.append('\n');
                case 't' -> builder.append('\t');
                case 'r' -> builder.append('\r');
                case 'b' -> builder.append('\b');
                case 'f' -> builder.append('\f');
                case 'u' -> {
                    builder.append((char) Integer.parseInt(json.substring(pos[0], pos[0] + 4), 16));
                    pos[0] += 4;
                }
                default -> builder.append(escaped);
            }
        }
    }

    /** Skips a number, literal, array or object value. */
    private static void skipValue(String json, int[] pos) {
        int depth = 0;
        while (pos[0] < json.length()) {
            char c = json.charAt(pos[0]);
            if (c == '"') {
                readString(json, pos);
                continue;
            }
            if (c == '{' || c == '[') depth++;
            if (c == '}' || c == ']') {
                if (depth == 0) return;
                depth--;
            }
            if (c == ',' && depth == 0) return;
            pos[0]++;
        }
    }
}
