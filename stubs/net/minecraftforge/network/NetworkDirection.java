// Stand-in for the host (net.minecraftforge.network.NetworkDirection), written for this project; not the real host code.
package net.minecraftforge.network;

public enum NetworkDirection {
    PLAY_TO_CLIENT, PLAY_TO_SERVER;
}
