/*
 * Runs the client dance logic each tick. It first updates the dance camera, then finds the nearest
 * owned agent with a non-blank dance project and starts or stops that project's audio. For a
 * non-looping dance it sends a STOP dance control once the timeline has finished. Every path with
 * no client, agent or project stops the audio.
 */
package com.veldazo.customsoul.client.avatar;

import com.veldazo.customsoul.entity.AgentEntity;
import com.veldazo.customsoul.mmd.DanceProject;
import com.veldazo.customsoul.mmd.DanceProjectManager;
import com.veldazo.customsoul.network.CustomSoulNetwork;

import java.util.Optional;

import net.minecraft.client.Minecraft;

public final class DanceClientController {
    private DanceClientController() {
    }

    public static void tick(Minecraft minecraft) {
        // The camera runs first on every call, including calls that return early below, so it
        // restores the view by itself.
        DanceCameraController.tick(minecraft);
        if (minecraft == null || minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
            DanceAudioPlayer.stop();
            return;
        }
        AgentEntity dancing = nearestDancingAgent(minecraft);
        if (dancing == null) {
            DanceAudioPlayer.stop();
            return;
        }
        DanceProject project = DanceProjectManager.load(dancing.getDanceProject()).orElse(null);
        if (project == null) {
            DanceAudioPlayer.stop();
            return;
        }
        if (project.audioFile().isBlank()) {
            DanceAudioPlayer.stop();
        } else {
            DanceAudioPlayer.play(dancing.getDanceProject(), project.audioFile(), project.audioOffsetTicks());
        }
        if (!dancing.isDanceLooping()) {
            // Sampling with partial tick 0 is enough to read the finished flag, which DanceRuntime
            // sets only once every clip has loaded.
            Optional<DanceRuntime.Frame> frame = DanceRuntime.sample(dancing, project, dancing.getAvatarId(), 0.0F);
            if (frame.isPresent() && frame.get().finished()) {
                // Sent again on each tick for as long as the agent still reports this project and
                // the finished state.
                CustomSoulNetwork.controlDance(dancing.getInstanceId(), CustomSoulNetwork.DanceAction.STOP, "", true, 1.0F, false);
            }
        }
    }

    /**
     * Clears the audio, then the camera, which puts back any saved view.
     */
    public static void clear() {
        DanceAudioPlayer.clear();
        DanceCameraController.clear();
    }

    /**
     * Unlike the camera search, this ignores the dance camera setting, so audio plays even with
     * the camera off.
     */
    private static AgentEntity nearestDancingAgent(Minecraft minecraft) {
        AgentEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        for (AgentEntity agent : minecraft.f_91073_.m_6443_(AgentEntity.class, minecraft.f_91074_.m_20191_().m_82400_(64.0D),
                value -> value.isOwnedBy(minecraft.f_91074_) && !value.getDanceProject().isBlank())) {
            double distance = minecraft.f_91074_.m_20280_(agent);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = agent;
            }
        }
        return best;
    }
}
