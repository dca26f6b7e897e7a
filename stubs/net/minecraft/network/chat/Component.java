// Stand-in for the host (net.minecraft.network.chat.Component), written for this project; not the real host code.
package net.minecraft.network.chat;

public interface Component extends FormattedText {
    static MutableComponent m_237110_(String p0, Object... p1) {
        return null;
    }

    static MutableComponent m_237113_(String p0) {
        return null;
    }

    static MutableComponent m_237115_(String p0) {
        return null;
    }

    static MutableComponent m_237119_() {
        return null;
    }
}
