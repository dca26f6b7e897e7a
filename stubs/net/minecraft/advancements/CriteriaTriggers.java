// Stand-in for the host (net.minecraft.advancements.CriteriaTriggers), written for this project; not the real host code.
package net.minecraft.advancements;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.advancements.critereon.SimpleCriterionTrigger;
import net.minecraft.resources.ResourceLocation;

/** The criterion triggers advancement files may name, by trigger id. */
public class CriteriaTriggers {
    private static final Map<ResourceLocation, SimpleCriterionTrigger<?>> TRIGGERS = new HashMap<>();

    protected CriteriaTriggers() {
    }

    /** Keeps trigger under its id; registering the same trigger again changes nothing, another one with its id fails. */
    public static synchronized <T extends SimpleCriterionTrigger<?>> T m_10595_(T trigger) {
        SimpleCriterionTrigger<?> existing = TRIGGERS.putIfAbsent(trigger.m_7295_(), trigger);
        if (existing != null && existing != trigger) {
            throw new IllegalArgumentException("Duplicate criterion trigger " + trigger.m_7295_());
        }
        return trigger;
    }
}
