// Stand-in for the host's client loading (not the host): posts the client's mod-bus setup events.
package net.minecraftforge.client;

import net.minecraftforge.eventbus.api.IEventBus;

public final class ClientModLoading {
    private ClientModLoading() {
    }

    /** Posts the client setup events of the mod bus, once, after the mod is constructed. */
    public static void fireAll(IEventBus modBus) {
    }
}
