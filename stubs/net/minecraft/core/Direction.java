// Stand-in for the host (net.minecraft.core.Direction), written for this project; not the real host code.
package net.minecraft.core;

public enum Direction {
    UP;
}
