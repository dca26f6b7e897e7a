// Stand-in for the host (net.minecraftforge.eventbus.api.SubscribeEvent), written for this project; not the real host code.
package net.minecraftforge.eventbus.api;

public @interface SubscribeEvent {
}
