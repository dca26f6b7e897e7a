/*
 * Works out which clip, and what time inside it, an agent's dance is at. sample() lays the
 * project's matching actions end to end, each as a delay followed by its clip repeated, then
 * places the agent's elapsed dance time on that timeline and loops or clamps at the end.
 * morphWeights() turns a frame into lower-case morph weights and adds the project's fixed
 * expressions on top. Clips load through DanceMotionCache, so early calls may see a shorter
 * timeline or no frame at all.
 */
package com.veldazo.customsoul.client.avatar;

import com.veldazo.customsoul.entity.AgentEntity;
import com.veldazo.customsoul.mmd.DanceProject;
import com.veldazo.customsoul.mmd.VmdClip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

public final class DanceRuntime {
    /**
     * Caps how many morph tracks a single frame reads.
     */
    private static final int MAX_MORPH_TRACKS = 256;

    private DanceRuntime() {
    }

    /**
     * timeSeconds is the time inside the clip and is 0 during a delay, when delayPhase is true.
     * finished is set once a non-looping timeline with every clip loaded has run out.
     */
    public record Frame(VmdClip clip, float timeSeconds, boolean delayPhase, boolean finished) {
    }

    /**
     * Returns empty for a null project, or when no matching action has a loaded clip with positive
     * duration.
     */
    public static Optional<Frame> sample(AgentEntity entity, DanceProject project, String avatarId, float partialTick) {
        if (project == null) {
            return Optional.empty();
        }
        List<ActionSlot> slots = new ArrayList<>();
        float total = 0.0F;
        boolean loading = false;
        for (DanceProject.Action action : project.actions()) {
            if (!action.matches(avatarId)) {
                continue;
            }
            Optional<VmdClip> clip = DanceMotionCache.clip(project.id(), action.motion());
            // Clips still loading are left out, so the timeline is shorter until every clip
            // arrives, and it does not count as finished before then.
            if (clip.isEmpty()) {
                loading |= DanceMotionCache.loading(project.id(), action.motion());
                continue;
            }
            float duration = clip.get().getDurationSeconds();
            if (duration <= 0.0F) {
                continue;
            }
            // Example: 40 delay ticks and a 3-second clip repeated twice give a span of 2 + 6 = 8
            // seconds.
            float delay = action.delayTicks() / 20.0F;
            float span = delay + duration * action.repeat();
            slots.add(new ActionSlot(clip.get(), delay, duration, span));
            total += span;
        }
        if (slots.isEmpty()) {
            return Optional.empty();
        }
        // Uses the same elapsed-time rule as the camera: ticks since the start plus partialTick,
        // divided by 20, times the dance speed.
        float elapsed = Math.max(0.0F, entity.m_9236_().m_46467_() - entity.getDanceStartTick() + partialTick) / 20.0F
                * entity.getDanceSpeed();
        boolean finished = false;
        // At the end, a non-looping dance holds just before the last instant, so the lookup below
        // still finds the final slot; a looping dance wraps instead. Example: a total of 8 and
        // elapsed 9.5 loop to 1.5.
        if (elapsed >= total) {
            if (!entity.isDanceLooping()) {
                finished = !loading;
                elapsed = total - 0.0001F;
            } else {
                elapsed %= total;
            }
        }
        // Walks the slots to find the one containing elapsed. Time before that slot's delay gives
        // a delay frame, and time after it wraps by duration to cover repeats. Example: delay 2,
        // duration 3 and local 6.5 give (6.5 - 2) % 3 = 1.5 s into the second repeat.
        float cursor = 0.0F;
        for (ActionSlot slot : slots) {
            if (elapsed < cursor + slot.span()) {
                float local = elapsed - cursor;
                if (local < slot.delay()) {
                    return Optional.of(new Frame(slot.clip(), 0.0F, true, finished));
                }
                float within = (local - slot.delay()) % slot.duration();
                return Optional.of(new Frame(slot.clip(), within, false, finished));
            }
            cursor += slot.span();
        }
        return Optional.empty();
    }

    /**
     * Clip morphs are skipped with no frame or during a delay; expression weights are added
     * whenever the project is non-null. Clip weights at or below 0.001 are dropped and the rest
     * capped at 1. Names are lower-cased so clip and expression names merge. Example: clip 0.7
     * plus expression 0.5 on the same name gives 1.0.
     */
    public static Map<String, Float> morphWeights(Frame frame, DanceProject project) {
        Map<String, Float> weights = new HashMap<>();
        if (frame != null && frame.clip() != null && !frame.delayPhase()) {
            int count = 0;
            for (Map.Entry<String, List<VmdClip.MorphFrame>> entry : frame.clip().getMorphTracks().entrySet()) {
                // Counts tracks visited, not weights kept, so the cap follows the map's iteration
                // order.
                if (count++ >= MAX_MORPH_TRACKS) {
                    break;
                }
                float weight = frame.clip().sampleMorph(entry.getKey(), frame.timeSeconds());
                if (weight > 0.001F) {
                    weights.put(entry.getKey().toLowerCase(Locale.ROOT), Math.min(1.0F, weight));
                }
            }
        }
        if (project != null) {
            for (DanceProject.Expression expression : project.expressions()) {
                String name = expression.morph().toLowerCase(Locale.ROOT);
                weights.merge(name, expression.weight(), (existing, extra) -> Math.min(1.0F, existing + extra));
            }
        }
        return weights;
    }

    /**
     * One timeline entry, with delay and duration in seconds; span is the delay plus every repeat.
     */
    private record ActionSlot(VmdClip clip, float delay, float duration, float span) {
    }
}
