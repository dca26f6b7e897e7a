// Stand-in for the host (net.minecraft.network.chat.FormattedText), written for this project; not the real host code.
package net.minecraft.network.chat;

public interface FormattedText {
    /** The plain text, with translations resolved; implementations override this. */
    default String getString() {
        return "";
    }
}
