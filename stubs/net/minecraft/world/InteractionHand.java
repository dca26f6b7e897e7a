// Stand-in for the host (net.minecraft.world.InteractionHand), written for this project; not the real host code.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND;
}
