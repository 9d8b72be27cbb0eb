// Stand-in for Minecraft's MultiBufferSource (host class, not the real game): hands out vertex consumers per render type; nothing is drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    /**
     * The game's batching buffer source. Here each render type gets a consumer that only counts the vertices it
     * was given, so tests can see that a renderer emitted geometry; endBatch just closes the count.
     */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, CountingConsumer> buffers = new LinkedHashMap<>();
        private final Map<RenderType, Integer> flushed = new LinkedHashMap<>();

        public BufferSource() {
        }

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return buffers.computeIfAbsent(renderType, type -> new CountingConsumer());
        }

        public void endBatch(RenderType renderType) {
            CountingConsumer consumer = buffers.remove(renderType);
            if (consumer != null) flushed.merge(renderType, consumer.vertices, Integer::sum);
        }

        /** Vertices written for a render type so far (pending and flushed). */
        public int vertexCount(RenderType renderType) {
            CountingConsumer pending = buffers.get(renderType);
            return flushed.getOrDefault(renderType, 0) + (pending == null ? 0 : pending.vertices);
        }

        /** Every vertex written through this source. */
        public int totalVertexCount() {
            int total = flushed.values().stream().mapToInt(Integer::intValue).sum();
            for (CountingConsumer consumer : buffers.values()) total += consumer.vertices;
            return total;
        }
    }

    /** A consumer that accepts every call and counts the vertices. */
    final class CountingConsumer implements VertexConsumer {
        private int vertices;

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            vertices++;
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }
    }
}
