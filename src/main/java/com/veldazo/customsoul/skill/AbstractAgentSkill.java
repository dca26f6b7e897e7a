/*
 * Hands a skill the agent entity behind its context, but only when the context's handle is
 * entity-backed and m_6084_ on that entity returns true; any other handle type, or a false result,
 * ends in an AGENT_UNAVAILABLE exception.
 */
package com.veldazo.customsoul.skill;

import com.veldazo.customsoul.agent.EntityAgentHandle;
import com.veldazo.customsoul.api.skill.Skill;
import com.veldazo.customsoul.api.skill.SkillContext;
import com.veldazo.customsoul.api.skill.SkillException;
import com.veldazo.customsoul.entity.AgentEntity;

/** Base for skills that need the live agent entity behind the context. */
public abstract class AbstractAgentSkill implements Skill {
  protected final AgentEntity requireEntity(SkillContext context) throws SkillException {
    if (context.agent() instanceof EntityAgentHandle handle && handle.entity().m_6084_()) {
      return handle.entity();
    }
    throw new SkillException("AGENT_UNAVAILABLE", "The agent is currently unavailable");
  }
}
