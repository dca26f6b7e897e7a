// Stand-in for the host (net.minecraft.client.gui.Font), written for this project; not the real host code.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;

/** A font in which every character is CHAR_WIDTH pixels wide and a line is LINE_HEIGHT high. */
public class Font {
    public static final int CHAR_WIDTH = 6;
    public static final int LINE_HEIGHT = 9;
    private static final ResourceLocation GLYPHS = new ResourceLocation("minecraft", "default");

    /** lineHeight */
    public final int f_92710_ = LINE_HEIGHT;

    public Font() {
    }

    /** plainSubstrByWidth(text, maxWidth): the longest start of the text that fits. */
    public String m_92834_(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth / CHAR_WIDTH);
        int count = text.codePointCount(0, text.length());
        return chars >= count ? text : text.substring(0, text.offsetByCodePoints(0, chars));
    }

    /** width(text) */
    public int m_92852_(FormattedText text) {
        return m_92895_(text.getString());
    }

    /** width(string) */
    public int m_92895_(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    /** split(text, maxWidth): word-wrapped lines; a word longer than a line is cut; "\n" starts a new line. */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            wrap(paragraph, maxWidth, lines);
        }
        if (lines.size() == 1 && lines.get(0).text().isEmpty()) {
            lines.clear();
        }
        return lines;
    }

    private void wrap(String paragraph, int maxWidth, List<FormattedCharSequence> lines) {
        StringBuilder line = new StringBuilder();
        for (String word : paragraph.split(" ", -1)) {
            String candidate = line.length() == 0 ? word : line + " " + word;
            if (m_92895_(candidate) <= maxWidth) {
                line.setLength(0);
                line.append(candidate);
                continue;
            }
            if (line.length() > 0) {
                lines.add(sequence(line.toString()));
                line.setLength(0);
            }
            String rest = word;
            while (m_92895_(rest) > maxWidth) {
                String part = m_92834_(rest, maxWidth);
                if (part.isEmpty()) {
                    part = rest.substring(0, rest.offsetByCodePoints(0, 1));
                }
                lines.add(sequence(part));
                rest = rest.substring(part.length());
            }
            line.append(rest);
        }
        lines.add(sequence(line.toString()));
    }

    private static FormattedCharSequence sequence(String text) {
        return () -> text;
    }

    /**
     * Stand-in helper (the host's drawInBatch): writes the text into a buffer as one quad per
     * character that is not a space, left edge at x; a recording buffer source also keeps the text.
     */
    public void drawInBatch(String text, float x, float y, Matrix4f pose, MultiBufferSource buffers, int packedLight) {
        VertexConsumer consumer = buffers.m_6299_(RenderType.text(GLYPHS));
        float left = x;
        for (int codePoint : text.codePoints().toArray()) {
            if (!Character.isWhitespace(codePoint)) {
                consumer.m_252986_(pose, left, y, 0.0F).m_85969_(packedLight).m_5752_();
                consumer.m_252986_(pose, left, y + LINE_HEIGHT - 1, 0.0F).m_85969_(packedLight).m_5752_();
                consumer.m_252986_(pose, left + CHAR_WIDTH - 1, y + LINE_HEIGHT - 1, 0.0F).m_85969_(packedLight).m_5752_();
                consumer.m_252986_(pose, left + CHAR_WIDTH - 1, y, 0.0F).m_85969_(packedLight).m_5752_();
            }
            left += CHAR_WIDTH;
        }
        if (buffers instanceof MultiBufferSource.BufferSource recorder) {
            recorder.label(text);
        }
    }
}
