// Stand-in for the host (net.minecraft.network.chat.FormattedText), written for this project; not the real host code.
package net.minecraft.network.chat;

public interface FormattedText {
    default String getString() {
        return null;
    }
}
