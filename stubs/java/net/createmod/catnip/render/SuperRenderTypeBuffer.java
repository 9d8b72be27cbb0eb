// Stand-in for Catnip's SuperRenderTypeBuffer (host class, not the real library): the buffer source Ponder and Create draw with; draws nothing here.
package net.createmod.catnip.render;

import net.minecraft.client.renderer.MultiBufferSource;

public interface SuperRenderTypeBuffer extends MultiBufferSource {
}
