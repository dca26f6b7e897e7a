/*
 * Provides one advancement criterion. A single MilestoneTrigger instance is added to the vanilla
 * trigger list by register(). Its conditions parser turns each advancement's "id" into an
 * Instance. fire() ignores a null player or id. Otherwise it passes the id to trigger, which
 * completes every matching instance the player is tracking whose id equals the fired string
 * exactly, case included.
 */
package com.veldazo.customsoul.registry;

import com.google.gson.JsonObject;
import com.veldazo.customsoul.CustomSoulMod;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.advancements.critereon.AbstractCriterionTriggerInstance;
import net.minecraft.advancements.critereon.ContextAwarePredicate;
import net.minecraft.advancements.critereon.DeserializationContext;
import net.minecraft.advancements.critereon.SimpleCriterionTrigger;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * One advancement criterion, "customsoul:milestone", whose condition is the id the code fires, e.g.
 * {"trigger": "customsoul:milestone", "conditions": {"id": "first_feed"}}.
 */
public final class ModTriggers {
    /**
     * One shared instance, so register() and fire() work on the same trigger object.
     */
    private static final MilestoneTrigger MILESTONE = new MilestoneTrigger();

    private ModTriggers() {
    }

    public static void register() {
        CriteriaTriggers.m_10595_(MILESTONE);
    }

    /** Any id may be fired; one no advancement names completes nothing. */
    public static void fire(ServerPlayer player, String id) {
        if (player == null || id == null) return;
        MILESTONE.trigger(player, id);
    }

    private static final class MilestoneTrigger extends SimpleCriterionTrigger<MilestoneTrigger.Instance> {
        private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath(CustomSoulMod.MOD_ID, "milestone");

        @Override
        public ResourceLocation m_7295_() {
            // Returns the fixed criterion id "customsoul:milestone" that advancement JSON names
            // under "trigger".
            return ID;
        }

        @Override
        protected Instance m_7214_(JsonObject conditions, ContextAwarePredicate player, DeserializationContext context) {
            // A condition without "id" is stored as "". Such a criterion can only be completed by
            // fire(player, ""), because every other string fails the equals check below.
            return new Instance(player, conditions.has("id") ? conditions.get("id").getAsString() : "");
        }

        void trigger(ServerPlayer player, String id) {
            // The fired id is never null here, because fire() returns early on null. The match is
            // the plain String.equals, with no trimming or case folding.
            this.m_66234_(player, instance -> instance.id.equals(id));
        }

        static final class Instance extends AbstractCriterionTriggerInstance {
            private final String id;

            Instance(ContextAwarePredicate player, String id) {
                super(ID, player);
                this.id = id;
            }
        }
    }
}
