/*
 * State handed to a skill when it runs: the server level, the acting agent, its owner and the
 * agent's position.
 */
package com.veldazo.customsoul.api.skill;

import com.veldazo.customsoul.api.agent.AgentHandle;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public interface SkillContext {
    ServerLevel level();
    AgentHandle agent();
    Player owner();
    Vec3 agentPos();
}
