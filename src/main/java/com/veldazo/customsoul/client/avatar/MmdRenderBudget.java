/*
 * Limits which agent entities may draw an avatar to the nearest ones around the camera entity. The
 * allowed set of entity ids is rebuilt at most once per distinct world time value, and every other
 * call with the same time is answered from the cached set.
 */
package com.veldazo.customsoul.client.avatar;

import com.veldazo.customsoul.config.CustomSoulConfig;
import com.veldazo.customsoul.entity.AgentEntity;

import java.util.Comparator;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

public final class MmdRenderBudget {
    /**
     * Long.MIN_VALUE makes the first call build the set; clear restores it so the next call
     * rebuilds.
     */
    private static long gameTime = Long.MIN_VALUE;
    private static Set<Integer> allowed = Set.of();

    private MmdRenderBudget() {
    }

    public static boolean allows(AgentEntity entity) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Without a level or camera entity nothing is allowed and the cache is left as it was.
        if (minecraft.f_91073_ == null || minecraft.m_91288_() == null) {
            return false;
        }
        long now = minecraft.f_91073_.m_46467_();
        if (now != gameTime) {
            Entity camera = minecraft.m_91288_();
            int maximum = CustomSoulConfig.get().avatar.maxAgentsRendered;
            // Candidates are agents inside a box around the camera position grown by 128 on every
            // side that pass the entity predicate, ordered nearest first and cut to
            // maxAgentsRendered; a maximum of 0 allows none, and a negative one makes limit throw.
            allowed = minecraft.f_91073_.m_6443_(AgentEntity.class,
                            new AABB(camera.m_20183_()).m_82400_(128.0D),
                            LivingEntity::m_6084_)
                    .stream()
                    .sorted(Comparator.comparingDouble(value -> value.m_20280_(camera)))
                    .limit(maximum)
                    .map(Entity::m_19879_)
                    .collect(Collectors.toUnmodifiableSet());
            gameTime = now;
        }
        return allowed.contains(entity.m_19879_());
    }

    public static void clear() {
        gameTime = Long.MIN_VALUE;
        allowed = Set.of();
    }
}
