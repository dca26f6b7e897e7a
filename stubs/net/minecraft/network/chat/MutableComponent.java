// Stand-in for the host (net.minecraft.network.chat.MutableComponent), written for this project; not the real host code.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    protected MutableComponent() {
    }

    public MutableComponent m_130940_(ChatFormatting p0) {
        return null;
    }

    public MutableComponent m_7220_(Component p0) {
        return null;
    }
}
