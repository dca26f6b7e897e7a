/*
 * Drives a client-side dance camera for the nearest owned agent whose dance project allows the
 * camera, and puts back the earlier view when no agent qualifies. tick() picks the target and
 * copies its camera clip, start tick and speed into shared static fields. It then either follows
 * the agent or, when position tracking is on, moves a separate carrier entity along the clip's
 * camera path. frame() repeats that placement each render frame with the partial tick, while
 * applyAngles() and applyFov() hand the sampled pose's angles and field of view to the viewport
 * events. restore() clears the shared state and returns the saved view, so saving and restoring
 * work as a pair.
 */
package com.veldazo.customsoul.client.avatar;

import com.veldazo.customsoul.CustomSoulMod;
import com.veldazo.customsoul.config.CustomSoulConfig;
import com.veldazo.customsoul.entity.AgentEntity;
import com.veldazo.customsoul.mmd.DanceProject;
import com.veldazo.customsoul.mmd.DanceProjectManager;
import com.veldazo.customsoul.mmd.VmdClip;

import java.util.Optional;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.client.event.ViewportEvent;

public final class DanceCameraController {
    /**
     * parkCarrier moves the carrier this many blocks forward along the view direction, used
     * together with the THIRD_PERSON_BACK mode that tick() sets.
     */
    private static final double THIRD_PERSON_ZOOM = 4.0D;
    /**
     * Together these turn MMD units into blocks: 1.8 / 20 = 0.09 blocks per unit before the avatar
     * scale is applied.
     */
    private static final float AVATAR_HEIGHT = 1.8F;
    private static final float NATIVE_MODEL_HEIGHT = 20.0F;
    /**
     * Held from the first switch until restore(); null means no view is saved.
     */
    private static Entity previousCameraEntity;
    private static CameraType previousCameraType;
    /**
     * Set on each tick that finds a target; clear() empties it.
     */
    private static String activeAgentId = "";
    private static VmdClip cameraClip;
    /**
     * danceStartTick and danceSpeed are copied from the target on each tick by updateTrack and
     * feed currentTrackPose.
     */
    private static long danceStartTick;
    private static float danceSpeed = 1.0F;
    /**
     * Built by carrier() and reused while its level matches the client level; null while the
     * camera follows the agent directly.
     */
    private static Entity carrier;
    /**
     * Agent that frame() places the carrier around; restore() sets it to null.
     */
    private static AgentEntity target;

    private DanceCameraController() {
    }

    /**
     * Runs once per client tick; a missing client, player or level, or no eligible agent, restores
     * the earlier view.
     */
    public static void tick(Minecraft minecraft) {
        if (minecraft == null || minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
            restore(minecraft);
            return;
        }
        AgentEntity found = findTarget(minecraft);
        if (found == null) {
            restore(minecraft);
            return;
        }
        // The track must be refreshed first, because cameraEntity() reads cameraClip to choose
        // between the carrier and the agent.
        updateTrack(found);
        target = found;
        activeAgentId = found.getInstanceId().toString();
        Entity camera = cameraEntity(minecraft, found);
        if (camera == null) {
            return;
        }
        // Saves the previous view only on the first switch. A later switch, to a nearer agent or a
        // new carrier, keeps the saved view, so it cannot be overwritten by a dance camera.
        if (minecraft.m_91288_() != camera) {
            if (previousCameraEntity == null) {
                previousCameraEntity = minecraft.m_91288_();
                previousCameraType = minecraft.f_91066_.m_92176_();
            }
            minecraft.m_91118_(camera);
            minecraft.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
        }
        // Places the carrier at tick time with partial tick 0; this does nothing while the camera
        // follows the agent.
        parkCarrier(found, 0.0D);
    }

    /**
     * Called per render frame so the carrier moves smoothly between ticks; it depends on tick()
     * having set both carrier and target.
     */
    public static void frame(Minecraft minecraft, double partialTick) {
        if (minecraft == null) {
            return;
        }
        if (carrier == null || target == null) {
            return;
        }
        parkCarrier(target, partialTick);
    }

    /**
     * Leaves the event untouched when there is no clip or pose, so the normal angles apply.
     */
    public static void applyAngles(ViewportEvent.ComputeCameraAngles event) {
        MmdCameraTrack.Angles angles = currentTrackAngles(event.getPartialTick());
        if (angles == null) {
            return;
        }
        event.setYaw(angles.yaw());
        event.setPitch(angles.pitch());
        event.setRoll(angles.roll());
    }

    public static void applyFov(ViewportEvent.ComputeFov event) {
        // Passes that did not use the configured FOV keep their own value.
        if (!event.usedConfiguredFov()) {
            return;
        }
        MmdCameraTrack.Angles angles = currentTrackAngles(event.getPartialTick());
        if (angles == null) {
            return;
        }
        event.setFOV(angles.fov());
    }

    /**
     * Unlike restore(), this also empties activeAgentId.
     */
    public static void clear() {
        restore(Minecraft.m_91087_());
        activeAgentId = "";
    }

    public static String activeAgentId() {
        return activeAgentId;
    }

    /**
     * Follows the agent itself when there is no camera clip or position tracking is off in config,
     * and clears carrier so parkCarrier stops moving it; otherwise it uses the carrier and falls
     * back to the agent if none can be made.
     */
    private static Entity cameraEntity(Minecraft minecraft, AgentEntity agent) {
        if (cameraClip == null || !CustomSoulConfig.get().avatar.danceCameraTrackPosition) {
            carrier = null;
            return agent;
        }
        Entity entity = carrier(minecraft);
        return entity == null ? agent : entity;
    }

    private static void parkCarrier(AgentEntity agent, double partialTick) {
        Entity camera = carrier;
        if (camera == null) {
            return;
        }
        // Both the pose and its converted angles must exist, and the position must be finite, or
        // the carrier stays where it was.
        VmdClip.CameraPose pose = currentTrackPose(partialTick);
        MmdCameraTrack.Angles angles = pose == null ? null : MmdCameraTrack.toMinecraft(pose);
        if (pose == null || angles == null) {
            return;
        }
        double[] cameraWorld = cameraWorldPosition(agent, pose, partialTick);
        if (cameraWorld == null) {
            return;
        }
        // Example: yaw 0 and pitch 0 give forward (0, 0, 1), so the carrier sits 4 blocks further
        // along +Z than the camera point.
        double[] view = forward(angles.yaw(), angles.pitch());
        camera.m_6034_(cameraWorld[0] + view[0] * THIRD_PERSON_ZOOM,
                cameraWorld[1] + view[1] * THIRD_PERSON_ZOOM,
                cameraWorld[2] + view[2] * THIRD_PERSON_ZOOM);
        camera.m_146922_(angles.yaw());
        camera.m_146926_(angles.pitch());
        camera.m_146867_();
    }

    /**
     * Returns null for a missing, short or non-finite position.
     */
    private static double[] cameraWorldPosition(AgentEntity agent, VmdClip.CameraPose pose, double partialTick) {
        float[] mmd = pose.position();
        if (mmd == null || mmd.length < 3 || !Float.isFinite(mmd[0]) || !Float.isFinite(mmd[1]) || !Float.isFinite(mmd[2])) {
            return null;
        }
        // Converts MMD units to blocks, relative to the agent's yaw
        float scale = AVATAR_HEIGHT / NATIVE_MODEL_HEIGHT * agent.getAvatarScale();
        // Example: with avatar scale 1, scale is 0.09, so an MMD point (0, 20, -10) becomes local
        // (0, 1.8, 0.9) blocks, with Z negated.
        double localX = mmd[0] * scale;
        double localY = mmd[1] * scale;
        double localZ = -mmd[2] * scale;
        // Base position and yaw are blended by partialTick, so the camera moves with the agent
        // between ticks.
        double baseX = Mth.m_14139_(partialTick, agent.f_19854_, agent.m_20185_());
        double baseY = Mth.m_14139_(partialTick, agent.f_19855_, agent.m_20186_());
        double baseZ = Mth.m_14139_(partialTick, agent.f_19856_, agent.m_20189_());
        float yaw = Mth.m_14189_((float) partialTick, agent.f_19859_, agent.m_146908_());
        // The local offset is rotated about the vertical axis by 180 - yaw degrees. Example: yaw
        // 180 gives 0 radians (cos 1, sin 0), so the offset is added as is; yaw 0 gives cos -1 and
        // sin 0, which flips X and Z.
        double radians = Math.toRadians(180.0F - yaw);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        return new double[] {
                baseX + localX * cos + localZ * sin,
                baseY + localY,
                baseZ - localX * sin + localZ * cos
        };
    }

    /**
     * Unit view vector for yaw and pitch in degrees: positive pitch gives negative Y, and yaw 90
     * with pitch 0 gives (-1, 0, 0).
     */
    static double[] forward(float yaw, float pitch) {
        double yawRadians = Math.toRadians(yaw);
        double pitchRadians = Math.toRadians(pitch);
        double horizontal = Math.cos(pitchRadians);
        return new double[] {
                -Math.sin(yawRadians) * horizontal,
                -Math.sin(pitchRadians),
                Math.cos(yawRadians) * horizontal
        };
    }

    /**
     * Samples the camera clip at the dance's elapsed time and wraps it, so the camera track loops
     * whether or not the dance does.
     */
    private static VmdClip.CameraPose currentTrackPose(double partialTick) {
        VmdClip clip = cameraClip;
        if (clip == null) {
            return null;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null || minecraft.f_91073_ == null) {
            return null;
        }
        float duration = clip.getDurationSeconds();
        if (duration <= 0.0F) {
            return null;
        }
        // Elapsed seconds = (game time - start tick + partial tick) / 20 * speed, clamped at zero.
        // Example: 50 ticks at speed 2 gives 5 seconds, which wraps to 1 second on a 4-second
        // clip.
        float elapsed = Math.max(0.0F, minecraft.f_91073_.m_46467_() - danceStartTick + (float) partialTick) / 20.0F * danceSpeed;
        return clip.sampleCamera(elapsed % duration);
    }

    private static MmdCameraTrack.Angles currentTrackAngles(double partialTick) {
        VmdClip.CameraPose pose = currentTrackPose(partialTick);
        return pose == null ? null : MmdCameraTrack.toMinecraft(pose);
    }

    /**
     * Reuses the carrier while its level is the current client level, so a level change builds a
     * new one. Any failure is logged and leaves carrier null, and cameraEntity then falls back to
     * the agent.
     */
    private static Entity carrier(Minecraft minecraft) {
        if (carrier != null && carrier.m_9236_() == minecraft.f_91073_) {
            return carrier;
        }
        carrier = null;
        try {
            Entity created = EntityType.f_147036_.m_20615_(minecraft.f_91073_);
            if (created != null) {
                created.f_19794_ = true;
                created.m_6842_(true);
                created.m_20225_(true);
                carrier = created;
            }
        } catch (Throwable failure) {
            CustomSoulMod.LOGGER.warn("Custom Soul could not create the dance camera carrier; falling back to following the agent", failure);
            carrier = null;
        }
        return carrier;
    }

    /**
     * Runs on every tick, so a changed project, start tick or speed takes effect at once; a speed
     * of zero or below counts as 1.
     */
    private static void updateTrack(AgentEntity agent) {
        DanceProject project = DanceProjectManager.load(agent.getDanceProject()).orElse(null);
        cameraClip = project == null ? null : findCameraClip(project);
        danceStartTick = agent.getDanceStartTick();
        danceSpeed = agent.getDanceSpeed() <= 0.0F ? 1.0F : agent.getDanceSpeed();
    }

    /**
     * Returns the first motion file, in project order, that has finished loading and has a camera
     * track. Clips still loading are skipped, so the camera track may only appear on a later tick.
     */
    private static VmdClip findCameraClip(DanceProject project) {
        for (String file : project.motionFiles()) {
            Optional<VmdClip> loaded = DanceMotionCache.clip(project.id(), file);
            if (loaded.isPresent() && loaded.get().hasCameraTrack()) {
                return loaded.get();
            }
        }
        return null;
    }

    /**
     * Picks the closest owned agent in the 64-block search area that has the dance camera on, a
     * non-blank project, and a project that allows the camera; on a tie the first one found is
     * kept.
     */
    private static AgentEntity findTarget(Minecraft minecraft) {
        AgentEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        for (AgentEntity agent : minecraft.f_91073_.m_6443_(AgentEntity.class, minecraft.f_91074_.m_20191_().m_82400_(64.0D),
                value -> value.isOwnedBy(minecraft.f_91074_)
                        && value.isDanceCameraEnabled()
                        && !value.getDanceProject().isBlank())) {
            if (!cameraAllowed(agent)) {
                continue;
            }
            double distance = minecraft.f_91074_.m_20280_(agent);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = agent;
            }
        }
        return best;
    }

    private static boolean cameraAllowed(AgentEntity agent) {
        DanceProject project = DanceProjectManager.load(agent.getDanceProject()).orElse(null);
        return project != null && project.cameraEnabled();
    }

    /**
     * Always drops the clip, target and carrier. The saved view is put back only if one was
     * stored, then forgotten so a later switch saves it afresh.
     */
    private static void restore(Minecraft minecraft) {
        cameraClip = null;
        target = null;
        carrier = null;
        if (previousCameraEntity == null || minecraft == null) {
            return;
        }
        if (minecraft.m_91288_() != previousCameraEntity) {
            minecraft.m_91118_(previousCameraEntity);
        }
        if (previousCameraType != null) {
            minecraft.f_91066_.m_92157_(previousCameraType);
        }
        previousCameraEntity = null;
        previousCameraType = null;
    }
}
