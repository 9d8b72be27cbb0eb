// Stand-in for Minecraft's KeyMapping (host class, not the real game, with NeoForge's conflict-context constructor): a named key binding with click count and held state.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.settings.IKeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

public class KeyMapping implements Comparable<KeyMapping> {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final String category;
    private final InputConstants.Key defaultKey;
    private final IKeyConflictContext keyConflictContext;
    private InputConstants.Key key;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this(name, KeyConflictContext.UNIVERSAL, type, keyCode, category);
    }

    public KeyMapping(String name, IKeyConflictContext keyConflictContext, InputConstants.Type type, int keyCode,
            String category) {
        this(name, keyConflictContext, type.getOrCreate(keyCode), category);
    }

    public KeyMapping(String name, IKeyConflictContext keyConflictContext, InputConstants.Key key, String category) {
        this.name = name;
        this.category = category;
        this.defaultKey = key;
        this.key = key;
        this.keyConflictContext = keyConflictContext;
        ALL.put(name, this);
    }

    /** A press of the key: every mapping bound to it counts one click. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : ALL.values()) {
            if (mapping.key.equals(key)) mapping.clickCount++;
        }
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public String getName() {
        return name;
    }

    public Component getTranslatedKeyMessage() {
        return key.getDisplayName();
    }

    @Override
    public int compareTo(KeyMapping other) {
        // Compares raw category and name strings; the game sorts categories by their registered
        // order and names by their translated text.
        return category.equals(other.category) ? name.compareTo(other.name) : category.compareTo(other.category);
    }

    @Override
    public String toString() {
        return "KeyMapping[" + name + " -> " + key + "]";
    }
}
