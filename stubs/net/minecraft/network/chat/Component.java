// Stand-in for the host (net.minecraft.network.chat.Component), written for this project; not the real host code.
package net.minecraft.network.chat;

public interface Component extends FormattedText {
    /** translatable(key, args): the key is looked up in Language when the text is read. */
    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(null, key, args == null ? new Object[0] : args.clone());
    }

    /** literal(text) */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null, null);
    }

    /** translatable(key) */
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    /** empty() */
    static MutableComponent m_237119_() {
        return new MutableComponent("", null, null);
    }
}
