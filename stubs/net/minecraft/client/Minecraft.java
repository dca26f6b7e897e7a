// Stand-in for the host (net.minecraft.client.Minecraft), written for this project; not the real host code.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** The one client: the player's view of the integrated server's world, the open screen and a task queue. */
public class Minecraft implements Executor {
    private static final Minecraft INSTANCE = new Minecraft();

    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final TextureManager textureManager = new TextureManager();
    private Entity cameraEntity;
    public Screen screen;
    public Font f_91062_ = new Font();
    public Options f_91066_ = new Options();
    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;

    protected Minecraft() {
    }

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    /** Joins the world as the given server player. */
    public void join(ServerPlayer player) {
        f_91073_ = new ClientLevel(player.m_284548_());
        f_91074_ = new LocalPlayer(f_91073_, player);
        cameraEntity = f_91074_;
    }

    /** Leaves the world. */
    public void leave() {
        m_91152_(null);
        f_91073_ = null;
        f_91074_ = null;
        cameraEntity = null;
    }

    /** One client tick: queued tasks run and the player copy follows the server player. */
    public void tick() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
        if (f_91074_ != null) {
            f_91074_.syncFromServer();
        }
    }

    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public TextureManager m_91097_() {
        return textureManager;
    }

    public void m_91118_(Entity entity) {
        cameraEntity = entity;
    }

    public void m_91152_(Screen newScreen) {
        screen = newScreen;
    }

    public Entity m_91288_() {
        return cameraEntity;
    }
}
