package com.veldazo.customsoul.registry;

import com.google.gson.JsonObject;
import com.veldazo.customsoul.CustomSoulMod;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.advancements.SimpleCriterionTrigger;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * One advancement criterion, "customsoul:milestone", whose condition is the id the code fires, e.g.
 * {"trigger": "customsoul:milestone", "conditions": {"id": "first_feed"}}.
 */
public final class ModTriggers {
    private static final MilestoneTrigger MILESTONE = new MilestoneTrigger();

    private ModTriggers() {
    }

    public static void register() {
        CriteriaTriggers.register(MILESTONE);
    }

    /** Any id may be fired; one no advancement names completes nothing. */
    public static void fire(ServerPlayer player, String id) {
        if (player == null || id == null) return;
        MILESTONE.trigger(player, id);
    }

    private static final class MilestoneTrigger extends SimpleCriterionTrigger<MilestoneTrigger.Instance> {
        private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath(CustomSoulMod.MOD_ID, "milestone");

        @Override
        public ResourceLocation getId() {
            return ID;
        }

        @Override
        protected Instance createInstance(JsonObject conditions) {
            return new Instance(conditions.has("id") ? conditions.get("id").getAsString() : "");
        }

        void trigger(ServerPlayer player, String id) {
            this.trigger(player, instance -> instance.id().equals(id));
        }

        record Instance(String id) {
        }
    }
}
