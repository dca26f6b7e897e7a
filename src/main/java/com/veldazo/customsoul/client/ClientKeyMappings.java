/*
 * Declares the mod's four client key mappings under one shared category and hands each to the
 * key-registration event, which the Forge mod bus delivers only on the client side.
 */
package com.veldazo.customsoul.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "customsoul", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ClientKeyMappings {
    /**
     * This value must stay equal to KeyConflictDetector.CATEGORY, whose other-mod check skips
     * every mapping in this category.
     */
    public static final String CATEGORY = "category.customsoul";

    // 默认不绑定按键，由玩家自行分配。
    public static final KeyMapping OPEN_AGENT_MANAGER = new KeyMapping(
            "key.customsoul.agent_manager", InputConstants.Type.KEYSYM, InputConstants.f_84822_.m_84873_(), CATEGORY);
    public static final KeyMapping OPEN_RESOURCE_CENTER = new KeyMapping(
            "key.customsoul.resource_center", InputConstants.Type.KEYSYM, InputConstants.f_84822_.m_84873_(), CATEGORY);
    public static final KeyMapping OPEN_CONFIG = new KeyMapping(
            "key.customsoul.config", InputConstants.Type.KEYSYM, InputConstants.f_84822_.m_84873_(), CATEGORY);
    public static final KeyMapping VOICE_INPUT = new KeyMapping(
            "key.customsoul.voice_input", InputConstants.Type.KEYSYM, InputConstants.f_84822_.m_84873_(), CATEGORY);

    private ClientKeyMappings() {
    }

    /**
     * Registers the same four instances that KeyConflictDetector.ourMappings lists; a mapping
     * added here but not there is never checked for conflicts.
     */
    @SubscribeEvent
    public static void register(RegisterKeyMappingsEvent event) {
        event.register(OPEN_AGENT_MANAGER);
        event.register(OPEN_RESOURCE_CENTER);
        event.register(OPEN_CONFIG);
        event.register(VOICE_INPUT);
    }
}
