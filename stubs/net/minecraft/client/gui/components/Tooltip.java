// Stand-in for the host (net.minecraft.client.gui.components.Tooltip), written for this project; not the real host code.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Tooltip {
    protected Tooltip() {
    }

    public static Tooltip m_257550_(Component p0) {
        return null;
    }
}
