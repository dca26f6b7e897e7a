/*
 * Boots the mod when Forge constructs the @Mod class. The constructor attaches registries and
 * listeners to the mod event bus, then sets up config, networking, skills, avatar providers, local
 * resources, personas and dances in a fixed order, and last registers itself on the game event
 * bus.
 */
package com.veldazo.customsoul;

import com.mojang.logging.LogUtils;
import com.veldazo.customsoul.api.CustomSoulApis;
import com.veldazo.customsoul.avatar.GeoAvatarProvider;
import com.veldazo.customsoul.avatar.PlayerAvatarProvider;
import com.veldazo.customsoul.compat.VexCompat;
import com.veldazo.customsoul.config.CustomSoulConfig;
import com.veldazo.customsoul.mmd.BuiltInDances;
import com.veldazo.customsoul.network.CustomSoulNetwork;
import com.veldazo.customsoul.persona.BuiltInPersonas;
import com.veldazo.customsoul.registry.ModEntities;
import com.veldazo.customsoul.registry.ModItems;
import com.veldazo.customsoul.registry.ModTriggers;
import com.veldazo.customsoul.resource.LocalResourceManager;
import com.veldazo.customsoul.skill.SkillRegistry;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/** Forge entry point and shared service wiring for Custom Soul. */
@Mod(CustomSoulMod.MOD_ID)
public final class CustomSoulMod {
    public static final String MOD_ID = "customsoul";
    public static final Logger LOGGER = LogUtils.getLogger();

    public CustomSoulMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModEntities.register(modBus);
        ModItems.register(modBus);
        ModTriggers.register();
        modBus.addListener(ModEntities::createAttributes);
        modBus.addListener(ModItems::addCreativeTabItems);
        // Config is loaded before the networking, skill, avatar and resource steps, so each of
        // those calls runs after it.
        CustomSoulConfig.load();
        CustomSoulNetwork.register();
        VexCompat.importCloudAccountIfUnset();
        SkillRegistry.getInstance().registerBuiltIns();
        // Both providers go into the single AvatarRegistry held by CustomSoulApis, under
        // customsoul:geo and customsoul:player.
        CustomSoulApis.get().avatars().registerAvatarProvider(
                ResourceLocation.fromNamespaceAndPath(MOD_ID, "geo"), new GeoAvatarProvider());
        CustomSoulApis.get().avatars().registerAvatarProvider(
                ResourceLocation.fromNamespaceAndPath(MOD_ID, "player"), new PlayerAvatarProvider());
        LocalResourceManager.scan();
        BuiltInPersonas.register();
        BuiltInDances.installIfMissing();
        MinecraftForge.EVENT_BUS.register(this);
        // The count is read after registerBuiltIns, so it includes the built-in skills.
        LOGGER.info("Custom Soul initialized with {} skills", SkillRegistry.getInstance().size());
    }
}
