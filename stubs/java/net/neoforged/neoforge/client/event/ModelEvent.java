// Stand-in for NeoForge's ModelEvent (host class, not the real loader): mod-bus model events. RegisterAdditional
// records the extra models; ModifyBakingResult exposes the baked model map the host passes in (nothing is baked here).
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class ModelEvent extends Event implements IModBusEvent {
    protected ModelEvent() {
    }

    /** Models to load besides those reachable from blockstates; a new event starts a fresh record. */
    public static class RegisterAdditional extends ModelEvent {
        private static final Set<ModelResourceLocation> MODELS = new LinkedHashSet<>();

        public RegisterAdditional() {
            MODELS.clear();
        }

        public void register(ModelResourceLocation model) {
            MODELS.add(model);
        }
    }

    /** Lets mods replace baked models; listeners edit the map the host passed in. */
    public static class ModifyBakingResult extends ModelEvent {
        private final Map<ModelResourceLocation, BakedModel> models;
        private final Function<Material, TextureAtlasSprite> textureGetter;

        public ModifyBakingResult(Map<ModelResourceLocation, BakedModel> models, Function<Material, TextureAtlasSprite> textureGetter) {
            this.models = models;
            this.textureGetter = textureGetter;
        }

        public Map<ModelResourceLocation, BakedModel> getModels() {
            return models;
        }

        public Function<Material, TextureAtlasSprite> getTextureGetter() {
            return textureGetter;
        }
    }
}
