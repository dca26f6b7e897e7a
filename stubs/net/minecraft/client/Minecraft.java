// Stand-in for the host (net.minecraft.client.Minecraft), written for this project; not the real host code.
package net.minecraft.client;

import java.util.concurrent.Executor;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.world.entity.Entity;

public class Minecraft implements Executor {
    protected Minecraft() {
    }

    public void execute(Runnable p0) {
    }

    public Font f_91062_;

    public Options f_91066_;

    public ClientLevel f_91073_;

    public LocalPlayer f_91074_;

    public static Minecraft m_91087_() {
        return null;
    }

    public TextureManager m_91097_() {
        return null;
    }

    public void m_91118_(Entity p0) {
    }

    public void m_91152_(Screen p0) {
    }

    public Entity m_91288_() {
        return null;
    }
}
