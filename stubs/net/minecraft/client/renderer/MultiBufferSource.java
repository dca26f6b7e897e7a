// Stand-in for the host (net.minecraft.client.renderer.MultiBufferSource), written for this project; not the real host code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Hands out one vertex buffer per render type. */
public interface MultiBufferSource {
    /** getBuffer(type) */
    VertexConsumer m_6299_(RenderType type);

    /**
     * A buffer source that draws nothing: it counts the vertices ended in each render type and
     * keeps the labels (name tags) written into it, in order.
     */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, int[]> vertices = new LinkedHashMap<>();
        private final List<String> labels = new ArrayList<>();

        public BufferSource() {
        }

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            int[] count = vertices.computeIfAbsent(type, key -> new int[1]);
            return new VertexConsumer() {
                @Override
                public void m_5752_() {
                    count[0]++;
                }
            };
        }

        /** Stand-in helper: a label was written (the font calls this when drawing into the world). */
        public void label(String text) {
            labels.add(text);
        }

        /** Stand-in helper: vertices per render type, in the order the types were first used. */
        public Map<RenderType, Integer> vertices() {
            Map<RenderType, Integer> counts = new LinkedHashMap<>();
            vertices.forEach((type, count) -> counts.put(type, count[0]));
            return counts;
        }

        /** Stand-in helper: the labels written, in order. */
        public List<String> labels() {
            return labels;
        }
    }
}
