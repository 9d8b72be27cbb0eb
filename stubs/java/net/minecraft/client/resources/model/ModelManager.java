// Stand-in for Minecraft's ModelManager (host class, not the real game): baked models by id (filled by the host/model events), atlases, and an empty missing model.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class ModelManager {
    public static final ModelResourceLocation MISSING_MODEL_LOCATION =
            ModelResourceLocation.vanilla("builtin/missing", "missing");

    private final Map<ResourceLocation, TextureAtlas> atlases = new HashMap<>();
    private final Map<ModelResourceLocation, BakedModel> bakedRegistry = new LinkedHashMap<>();
    private final BakedModel missingModel;

    public ModelManager() {
        // Minecraft's missing model is a textured cube; here it has no quads.
        missingModel = SimpleBakedModel.empty(MISSING_MODEL_LOCATION.toString(),
                getAtlas(TextureAtlas.LOCATION_BLOCKS).getSprite(ResourceLocation.withDefaultNamespace("missingno")));
    }

    public BakedModel getModel(ModelResourceLocation id) {
        return bakedRegistry.getOrDefault(id, missingModel);
    }

    public BakedModel getMissingModel() {
        return missingModel;
    }

    public TextureAtlas getAtlas(ResourceLocation location) {
        return atlases.computeIfAbsent(location, TextureAtlas::new);
    }

    /** The model of a block state: its block's default-variant model, or the missing model. */
    public BakedModel getBlockModel(BlockState state) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        // Minecraft looks up each state's own variant; this stub uses the empty variant for every
        // state of a block.
        return id == null ? missingModel : getModel(new ModelResourceLocation(id, ""));
    }

    /** The inventory model of an item stack, or the missing model. */
    public BakedModel getItemModel(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id == null ? missingModel : getModel(ModelResourceLocation.inventory(id));
    }

    /**
     * The baked models by id, mutable: the host bakes into it and NeoForge's ModelEvent.ModifyBakingResult hands
     * it out as getModels().
     */
    public Map<ModelResourceLocation, BakedModel> bakedRegistry() {
        return bakedRegistry;
    }
}
