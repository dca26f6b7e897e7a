// Stand-in for the host's client loading (not the host): posts the client's mod-bus setup events.
package net.minecraftforge.client;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.IEventBus;

public final class ClientModLoading {
    private ClientModLoading() {
    }

    /**
     * Posts the client setup events of the mod bus, once, after the mod is constructed: renderer
     * registration, then key mapping registration; then the renderers are made, as when the
     * client's resources load.
     */
    public static void fireAll(IEventBus modBus) {
        Minecraft minecraft = Minecraft.m_91087_();
        modBus.post(new EntityRenderersEvent.RegisterRenderers(minecraft.m_91290_()));
        modBus.post(new RegisterKeyMappingsEvent(minecraft.f_91066_));
        minecraft.m_91290_().createRenderers(minecraft.f_91062_);
    }
}
