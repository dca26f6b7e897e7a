package com.veldazo.customsoul.compat;

import com.veldazo.customsoul.CustomSoulMod;
import com.veldazo.customsoul.config.CustomSoulConfig;

import net.minecraftforge.fml.ModList;

/**
 * Startup hook for the optional voice mods (mod ids "verity_extended" and "verity"). It runs on
 * both sides, so it checks the mods through ModList only and never loads the client bridge.
 */
public final class VexCompat {
    private VexCompat() {
    }

    /**
     * Meant to take the voice mods' cloud account over as resource.apiKey when no key is set yet.
     * Never throws.
     */
    public static void importCloudAccountIfUnset() {
        try {
            CustomSoulConfig.ResourceSettings resource = CustomSoulConfig.get().resource;
            // A key the player set is never replaced.
            if (resource.apiKey != null && !resource.apiKey.isBlank()) {
                return;
            }
            ModList mods = ModList.get();
            if (mods == null || !mods.isLoaded("verity_extended") || !mods.isLoaded("verity")) {
                return;
            }
            // Nothing in this mod shows where the voice mods keep their cloud account (no class,
            // method or file of theirs that holds it is named anywhere here), so none is read: the
            // player is only told to enter the key, and the config stays as it is.
            CustomSoulMod.LOGGER.info("Voice mods found, but their cloud account cannot be read; set the cloud key in the settings");
        } catch (Throwable error) {
            CustomSoulMod.LOGGER.warn("Could not import the cloud account of the voice mods", error);
        }
    }
}
