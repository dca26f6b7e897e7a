// Stand-in for the host (net.minecraftforge.client.event.RegisterKeyMappingsEvent), written for this project; not the real host code.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraftforge.eventbus.api.Event;

/** Mod bus: a mod's key mappings join the options' mappings (and so the controls). */
public class RegisterKeyMappingsEvent extends Event {
    private final Options options;

    protected RegisterKeyMappingsEvent() {
        this(new Options());
    }

    public RegisterKeyMappingsEvent(Options options) {
        this.options = options;
    }

    public void register(KeyMapping mapping) {
        options.addKeyMapping(mapping);
    }
}
