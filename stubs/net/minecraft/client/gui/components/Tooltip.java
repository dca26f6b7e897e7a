// Stand-in for the host (net.minecraft.client.gui.components.Tooltip), written for this project; not the real host code.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** The text shown when the mouse rests on a widget. */
public class Tooltip {
    private final Component message;

    protected Tooltip(Component message) {
        this.message = message;
    }

    /** create(message) */
    public static Tooltip m_257550_(Component message) {
        return new Tooltip(message);
    }

    /** Stand-in helper: the tooltip text. */
    public Component message() {
        return message;
    }
}
