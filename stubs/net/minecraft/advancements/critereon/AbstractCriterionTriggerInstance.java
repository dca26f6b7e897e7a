// Stand-in for the host (net.minecraft.advancements.critereon.AbstractCriterionTriggerInstance), written for this project; not the real host code.
package net.minecraft.advancements.critereon;

import net.minecraft.resources.ResourceLocation;

/** What one criterion asks of its trigger; subclasses hold the conditions read from the file. */
public abstract class AbstractCriterionTriggerInstance {
    public AbstractCriterionTriggerInstance(ResourceLocation criterion, ContextAwarePredicate player) {
    }
}
