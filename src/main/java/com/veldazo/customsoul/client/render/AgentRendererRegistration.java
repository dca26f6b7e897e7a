/*
 * Registers AgentRenderer as the renderer for the agent entity type, once the client fires its
 * renderer registration event.
 */
package com.veldazo.customsoul.client.render;

import com.veldazo.customsoul.registry.ModEntities;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * RegisterRenderers is posted on the mod bus, not the Forge bus, and Dist.CLIENT keeps this class
 * off dedicated servers.
 */
@Mod.EventBusSubscriber(modid = "customsoul", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class AgentRendererRegistration {
    private AgentRendererRegistration() {
    }

    /**
     * Without a renderer the client fails as soon as an agent is in view.
     */
    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        // The game calls the constructor reference with its own context whenever it builds
        // renderers.
        event.registerEntityRenderer(ModEntities.AGENT.get(), AgentRenderer::new);
    }
}
