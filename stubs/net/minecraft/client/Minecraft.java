// Stand-in for the host (net.minecraft.client.Minecraft), written for this project; not the real host code.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * The one client: the player's view of the integrated server's world, the open screen, the key
 * mappings and a task queue. Each tick runs the queued tasks, posts the client tick events around
 * the screen's tick, then renders one frame (the camera events, then the entities in view into a
 * buffer that only counts). Screens are GUI_WIDTH x GUI_HEIGHT (a 1920x1080 window at GUI scale 3).
 */
public class Minecraft implements Executor {
    public static final int GUI_WIDTH = 640;
    public static final int GUI_HEIGHT = 360;

    private static final Minecraft INSTANCE = new Minecraft();

    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final TextureManager textureManager = new TextureManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private Entity cameraEntity;
    private float[] cameraAngles = new float[4];

    /** screen: the open screen, or null */
    public Screen screen;

    /** font */
    public Font f_91062_ = new Font();

    /** options */
    public Options f_91066_ = new Options();

    /** level */
    public ClientLevel f_91073_;

    /** player */
    public LocalPlayer f_91074_;

    protected Minecraft() {
    }

    /** getInstance() */
    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    /** Joins the world as the given server player. */
    public void join(ServerPlayer player) {
        f_91073_ = new ClientLevel(player.m_284548_());
        f_91074_ = new LocalPlayer(f_91073_, player);
        cameraEntity = f_91074_;
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(f_91074_));
    }

    /** Leaves the world: the logging-out event goes first, then the screen closes and the world is let go. */
    public void leave() {
        if (f_91074_ != null) {
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(f_91074_));
        }
        m_91152_(null);
        f_91073_ = null;
        f_91074_ = null;
        cameraEntity = null;
    }

    /**
     * One client tick: queued tasks run, then ClientTickEvent START, the open screen's tick, the
     * player copy following the server player, ClientTickEvent END, and one frame.
     */
    public void tick() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (screen != null) {
            screen.m_86600_();
        }
        if (f_91074_ != null) {
            f_91074_.syncFromServer();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        frame(0.0F);
    }

    /**
     * Stand-in helper: one rendered frame while in a world: the camera angles start from the camera
     * entity's view and the field of view from the options; listeners of the viewport events may
     * change them (the result is kept for {@link #cameraAngles()}). Then the entities in view are
     * rendered.
     */
    public void frame(float partialTick) {
        if (f_91073_ == null || cameraEntity == null) {
            return;
        }
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(partialTick,
                cameraEntity.m_146908_(), cameraEntity.xRot(), 0.0F);
        MinecraftForge.EVENT_BUS.post(angles);
        ViewportEvent.ComputeFov fov = new ViewportEvent.ComputeFov(partialTick, f_91066_.fov(), true);
        MinecraftForge.EVENT_BUS.post(fov);
        cameraAngles = new float[] {angles.getYaw(), angles.getPitch(), angles.getRoll(), (float) fov.getFOV()};
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        for (Entity entity : entitiesInView()) {
            if (entityRenderDispatcher.getRenderer(entity) != null) {
                renderEntity(entity, partialTick, buffers);
            }
        }
    }

    /**
     * Stand-in helper: the entities within 64 blocks of the camera, but not the player's own body
     * (the stand-in has no player renderer).
     */
    public List<Entity> entitiesInView() {
        List<Entity> shown = new ArrayList<>();
        if (f_91073_ == null || cameraEntity == null) {
            return shown;
        }
        for (Entity entity : List.copyOf(f_91073_.entities())) {
            if ((f_91074_ == null || !entity.m_20148_().equals(f_91074_.m_20148_())) && entity.m_20280_(cameraEntity) <= 64.0D * 64.0D) {
                shown.add(entity);
            }
        }
        return shown;
    }

    /** Stand-in helper: renders one entity relative to the camera into the buffers. */
    public void renderEntity(Entity entity, float partialTick, MultiBufferSource buffers) {
        entityRenderDispatcher.render(entity, cameraEntity.m_20185_(), cameraEntity.m_20186_(), cameraEntity.m_20189_(),
                partialTick, new PoseStack(), buffers);
    }

    /** Stand-in helper: yaw, pitch, roll and field of view of the last frame. */
    public float[] cameraAngles() {
        return cameraAngles.clone();
    }

    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** getTextureManager() */
    public TextureManager m_91097_() {
        return textureManager;
    }

    /** setCameraEntity(entity) */
    public void m_91118_(Entity entity) {
        cameraEntity = entity;
    }

    /** setScreen(screen): the old screen is told it was removed; the new one is sized and initialised. */
    public void m_91152_(Screen newScreen) {
        Screen old = screen;
        screen = newScreen;
        if (old != null && old != newScreen) {
            old.m_7861_();
        }
        if (newScreen != null) {
            newScreen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    /** getCameraEntity() */
    public Entity m_91288_() {
        return cameraEntity;
    }

    /** getEntityRenderDispatcher() */
    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }
}
