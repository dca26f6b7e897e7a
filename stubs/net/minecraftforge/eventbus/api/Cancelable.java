// Stand-in for the host (net.minecraftforge.eventbus.api.Cancelable), written for this project; not the real host code.
package net.minecraftforge.eventbus.api;

public @interface Cancelable {
}
