// Stand-in for the host (net.minecraft.ChatFormatting), written for this project; not the real host code.
package net.minecraft;

public enum ChatFormatting {
    DARK_GRAY, GRAY;
}
