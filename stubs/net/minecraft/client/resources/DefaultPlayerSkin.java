// Stand-in for the host (net.minecraft.client.resources.DefaultPlayerSkin), written for this project; not the real host code.
package net.minecraft.client.resources;

import java.util.UUID;
import net.minecraft.resources.ResourceLocation;

/** The built-in skins a player without a downloaded skin gets, picked by the player's UUID. */
public class DefaultPlayerSkin {
    private static final String[] NAMES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};

    protected DefaultPlayerSkin() {
    }

    /** getDefaultSkin(uuid) */
    public static ResourceLocation m_118627_(UUID uuid) {
        int index = Math.floorMod(uuid.hashCode(), NAMES.length * 2);
        String model = index < NAMES.length ? "slim" : "wide";
        return new ResourceLocation("minecraft", "textures/entity/player/" + model + "/" + NAMES[index % NAMES.length] + ".png");
    }
}
