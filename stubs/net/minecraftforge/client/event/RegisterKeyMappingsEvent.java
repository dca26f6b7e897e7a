// Stand-in for the host (net.minecraftforge.client.event.RegisterKeyMappingsEvent), written for this project; not the real host code.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    protected RegisterKeyMappingsEvent() {
    }

    public void register(KeyMapping p0) {
    }
}
