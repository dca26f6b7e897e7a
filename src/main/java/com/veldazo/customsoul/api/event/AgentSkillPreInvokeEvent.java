/*
 * Cancelable Forge event for a skill about to run, holding the skill, its context and a parameter
 * object that listeners may edit in place or replace.
 */
package com.veldazo.customsoul.api.event;

import com.google.gson.JsonObject;
import com.veldazo.customsoul.api.skill.Skill;
import com.veldazo.customsoul.api.skill.SkillContext;

import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

@Cancelable
public final class AgentSkillPreInvokeEvent extends Event {
    private final Skill skill;
    private final SkillContext context;
    private JsonObject parameters;

    public AgentSkillPreInvokeEvent(Skill skill, SkillContext context, JsonObject parameters) {
        this.skill = skill;
        this.context = context;
        // Deep-copying detaches the event from the caller's JsonObject, and null becomes an empty
        // object, as in setParameters, so getParameters never returns null.
        this.parameters = parameters == null ? new JsonObject() : parameters.deepCopy();
    }

    public Skill getSkill() {
        return skill;
    }

    public SkillContext getContext() {
        return context;
    }

    public JsonObject getParameters() {
        return parameters;
    }

    public void setParameters(JsonObject value) {
        parameters = value == null ? new JsonObject() : value.deepCopy();
    }
}
