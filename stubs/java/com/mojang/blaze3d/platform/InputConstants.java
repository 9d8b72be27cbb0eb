// Stand-in for Blaze3D's InputConstants (host class, not the real game): key types, keys and a held-key table fed by the stand-in client.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public final class InputConstants {
    /** Keys currently held, as the stand-in Minecraft presses and releases them. */
    private static final Set<Integer> HELD = new HashSet<>();

    public static boolean isKeyDown(long window, int key) {
        // The window argument is ignored and the answer comes from the static HELD set, which only
        // setKeyDown changes; the game's isKeyDown asks GLFW for that window's key state.
        return HELD.contains(key);
    }

    /** Host side: marks a key held or released (called by the stand-in Minecraft's input methods). */
    public static void setKeyDown(int key, boolean down) {
        if (down) HELD.add(key);
        else HELD.remove(key);
    }

    public enum Type {
        KEYSYM("key.keyboard"),
        SCANCODE("scancode"),
        MOUSE("key.mouse");

        private final String defaultPrefix;
        private final Map<Integer, Key> map = new HashMap<>();

        Type(String defaultPrefix) {
            this.defaultPrefix = defaultPrefix;
        }

        public Key getOrCreate(int value) {
            return map.computeIfAbsent(value, v -> new Key(defaultPrefix + "." + v, this, v));
        }
    }

    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        /** The key's printable name: the letter or digit for keyboard keys, else the translation key. */
        public Component getDisplayName() {
            if (type == Type.KEYSYM) {
                if (value >= GLFW.GLFW_KEY_A && value <= GLFW.GLFW_KEY_Z) return Component.literal(String.valueOf((char) value));
                if (value >= GLFW.GLFW_KEY_0 && value <= GLFW.GLFW_KEY_9) return Component.literal(String.valueOf((char) value));
            }
            return Component.translatable(name);
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
