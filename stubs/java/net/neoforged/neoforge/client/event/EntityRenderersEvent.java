// Stand-in for NeoForge's EntityRenderersEvent (host class, not the real loader): mod-bus renderer registration;
// records the block entity renderer providers it is given.
package net.neoforged.neoforge.client.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class EntityRenderersEvent extends Event implements IModBusEvent {
    protected EntityRenderersEvent() {
    }

    /** Records providers by block entity type; a new event starts a fresh record. */
    public static class RegisterRenderers extends EntityRenderersEvent {
        /**
         * Kept in this stub's own static map, whereas NeoForge passes each provider on to the
         * game's BlockEntityRenderers.
         */
        private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> BLOCK_ENTITY_RENDERERS = new LinkedHashMap<>();

        public RegisterRenderers() {
            BLOCK_ENTITY_RENDERERS.clear();
        }

        public <T extends BlockEntity> void registerBlockEntityRenderer(
                BlockEntityType<? extends T> blockEntityType, BlockEntityRendererProvider<T> provider) {
            BLOCK_ENTITY_RENDERERS.put(blockEntityType, provider);
        }

        /** The providers registered in the last round, by block entity type. */
        public static Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityRenderers() {
            return Collections.unmodifiableMap(BLOCK_ENTITY_RENDERERS);
        }
    }
}
