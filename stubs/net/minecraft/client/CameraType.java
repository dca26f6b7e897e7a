// Stand-in for the host (net.minecraft.client.CameraType), written for this project; not the real host code.
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON,
    THIRD_PERSON_BACK,
    THIRD_PERSON_FRONT;
}
