/*
 * Forge event pairing a skill and its invocation context with the SkillResult, carrying no agent
 * handle of its own; fields are final and, without @Cancelable, listeners can only inspect the
 * outcome.
 */
package com.veldazo.customsoul.api.event;

import com.veldazo.customsoul.api.skill.Skill;
import com.veldazo.customsoul.api.skill.SkillContext;
import com.veldazo.customsoul.api.skill.SkillResult;

import net.minecraftforge.eventbus.api.Event;

public final class AgentSkillPostInvokeEvent extends Event {
    private final Skill skill;
    private final SkillContext context;
    private final SkillResult result;

    public AgentSkillPostInvokeEvent(Skill skill, SkillContext context, SkillResult result) {
        this.skill = skill;
        this.context = context;
        this.result = result;
    }

    public Skill getSkill() {
        return skill;
    }

    public SkillContext getContext() {
        return context;
    }

    public SkillResult getSkillResult() {
        return result;
    }
}
