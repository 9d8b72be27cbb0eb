// Stand-in for Minecraft's Material (host class, not the real game): a texture on an atlas, resolved to its sprite.
package net.minecraft.client.resources.model;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

public class Material {
    private final ResourceLocation atlasLocation;
    private final ResourceLocation texture;

    public Material(ResourceLocation atlasLocation, ResourceLocation texture) {
        this.atlasLocation = atlasLocation;
        this.texture = texture;
    }

    public TextureAtlasSprite sprite() {
        return Minecraft.getInstance().getModelManager().getAtlas(atlasLocation).getSprite(texture);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Material material && atlasLocation.equals(material.atlasLocation)
                && texture.equals(material.texture);
    }

    @Override
    public int hashCode() {
        return 31 * atlasLocation.hashCode() + texture.hashCode();
    }

    @Override
    public String toString() {
        return "Material{atlasLocation=" + atlasLocation + ", texture=" + texture + "}";
    }
}
