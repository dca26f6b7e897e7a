/*
 * Moves an agent to a standable spot near a target point, possibly in another level. findSafeNear
 * probes a fixed set of columns around the anchor and asks isSafe about each candidate. teleport
 * then moves the agent within its level or hands it to changeDimension with a teleporter that
 * applies the spot found beforehand.
 */
package com.veldazo.customsoul.agent;

import com.veldazo.customsoul.entity.AgentEntity;

import java.util.Optional;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;

/** Safe target discovery and dimensional movement for agents. */
public final class AgentTeleportation {
    /**
     * Eight neighbours at distance one, orthogonal then diagonal, then four orthogonal ones at
     * distance two; this order decides which safe spot wins.
     */
    private static final int[][] HORIZONTAL_OFFSETS = {
            {1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {1, -1}, {-1, 1}, {-1, -1},
            {2, 0}, {-2, 0}, {0, 2}, {0, -2}
    };
    private AgentTeleportation() {
    }

    public static Optional<Vec3> findSafeNear(AgentEntity agent, ServerLevel level, Vec3 anchor) {
        BlockPos anchorPos = BlockPos.m_274446_(anchor);
        for (int[] offset : HORIZONTAL_OFFSETS) {
            int x = anchorPos.m_123341_() + offset[0], z = anchorPos.m_123343_() + offset[1];
            // Each column is searched from two blocks above the anchor down to three below, so
            // higher spots win; an anchor at (10,64,10) tries (11,66,10) through (11,61,10) before
            // any x=9 column.
            for (int dy = 2; dy >= -3; dy--) {
                BlockPos feet = new BlockPos(x, anchorPos.m_123342_() + dy, z);
                if (isSafe(agent, level, feet)) return Optional.of(Vec3.m_82539_(feet));
            }
        }
        return Optional.empty();
    }

    public static Optional<AgentEntity> teleport(AgentEntity agent, ServerLevel targetLevel, Vec3 target) {
        Optional<Vec3> safeTarget = findSafeNear(agent, targetLevel, target);
        // With no safe spot the agent is not moved.
        if (safeTarget.isEmpty()) return Optional.empty();
        Vec3 position = safeTarget.get();
        if (agent.m_9236_() == targetLevel) {
            agent.m_6021_(position.f_82479_, position.f_82480_, position.f_82481_);
            return Optional.of(agent);
        }

        // changeDimension can return a different entity object, so callers get the returned one; a
        // null or non-agent result becomes empty.
        Entity moved = agent.changeDimension(targetLevel, new ITeleporter() {
            @Override public Entity placeEntity(Entity source, ServerLevel currentWorld,
                    ServerLevel destinationWorld, float yaw, Function<Boolean, Entity> repositionEntity) {
                Entity result = repositionEntity.apply(false);
                result.m_6021_(position.f_82479_, position.f_82480_, position.f_82481_);
                return result;
            }
        });
        return moved instanceof AgentEntity movedAgent ? Optional.of(movedAgent) : Optional.empty();
    }

    private static boolean isSafe(AgentEntity agent, ServerLevel level, BlockPos feet) {
        // The feet block must lie strictly above the first bound, and the head block (feet+1)
        // strictly below the second.
        if (feet.m_123342_() <= level.m_141937_() || feet.m_123342_() + 1 >= level.m_151558_()) return false;
        if (!level.m_46805_(feet)) return false; // refuses targets in unloaded chunks

        BlockState floor = level.m_8055_(feet.m_7495_());
        if (!floor.m_60783_(level, feet.m_7495_(), Direction.UP)) return false;
        if (!level.m_8055_(feet).m_60812_(level, feet).m_83281_()
                || !level.m_8055_(feet.m_7494_()).m_60812_(level, feet.m_7494_()).m_83281_()) return false;

        // The agent's current box, shifted by the offset from where it stands to the destination,
        // must pass the level's collision test there.
        Vec3 destination = Vec3.m_82539_(feet);
        Vec3 delta = destination.m_82546_(agent.m_20182_());
        AABB movedBox = agent.m_20191_().m_82383_(delta);
        return level.m_45756_(agent, movedBox);
    }
}
