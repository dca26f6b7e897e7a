// Stand-in for the host (net.minecraft.advancements.SimpleCriterionTrigger), written for this project; not the real host code.
package net.minecraft.advancements;

import com.google.gson.JsonObject;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * A criterion trigger: advancement files name it by getId() and give "conditions", which
 * createInstance turns into a T; trigger(player, test) completes for player every criterion of
 * this trigger whose T passes test.
 */
public abstract class SimpleCriterionTrigger<T> {
    protected SimpleCriterionTrigger() {
    }

    public abstract ResourceLocation getId();

    /** Reads the "conditions" object of a criterion (an empty object when the file gives none). */
    protected abstract T createInstance(JsonObject conditions);

    protected void trigger(ServerPlayer player, Predicate<T> test) {
        Advancements.trigger(this, player, test);
    }
}
