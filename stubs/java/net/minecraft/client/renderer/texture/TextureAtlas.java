// Stand-in for Minecraft's TextureAtlas (host class, not the real game): places 16x16 sprites on a grid, one cell per texture name.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlas {
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");

    private static final int CELL = 16;
    private static final int CELLS_PER_ROW = 64;
    private static final int SIZE = CELL * CELLS_PER_ROW;

    private final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new LinkedHashMap<>();

    public TextureAtlas(ResourceLocation location) {
        this.location = location;
    }

    /** The sprite for a texture name; a texture seen for the first time gets the next free cell. */
    public synchronized TextureAtlasSprite getSprite(ResourceLocation name) {
        // Minecraft returns the missing sprite for a name it did not stitch; this stub adds any
        // new name.
        return sprites.computeIfAbsent(name, key -> {
            int index = sprites.size();
            return new TextureAtlasSprite(location, new SpriteContents(key, CELL, CELL), SIZE, SIZE,
                    index % CELLS_PER_ROW * CELL, index / CELLS_PER_ROW * CELL);
        });
    }
}
