// Stand-in for the host (net.minecraft.advancements.critereon.SimpleCriterionTrigger), written for this project; not the real host code.
package net.minecraft.advancements.critereon;

import com.google.gson.JsonObject;
import java.util.function.Predicate;
import net.minecraft.advancements.Advancements;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * A criterion trigger: advancement files name it by m_7295_() and give "conditions", which
 * m_5868_ turns into a T; m_66234_(player, test) completes for player every criterion of this
 * trigger whose T passes test.
 */
public abstract class SimpleCriterionTrigger<T extends AbstractCriterionTriggerInstance> {
    protected SimpleCriterionTrigger() {
    }

    /** getId() */
    public abstract ResourceLocation m_7295_();

    /** createInstance(conditions, player, context): reads the "conditions" object of a criterion. */
    protected abstract T m_7214_(JsonObject conditions, ContextAwarePredicate player, DeserializationContext context);

    /** createInstance(conditions, context); the stand-in asks nothing of the player. */
    public final T m_5868_(JsonObject conditions, DeserializationContext context) {
        return m_7214_(conditions, ContextAwarePredicate.f_285567_, context);
    }

    /** trigger(player, test) */
    protected void m_66234_(ServerPlayer player, Predicate<T> test) {
        Advancements.trigger(this, player, test);
    }
}
