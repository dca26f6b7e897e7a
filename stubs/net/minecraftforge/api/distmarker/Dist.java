// Stand-in for the host (net.minecraftforge.api.distmarker.Dist), written for this project; not the real host code.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT;
}
