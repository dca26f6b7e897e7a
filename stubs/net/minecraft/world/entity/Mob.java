// Stand-in for the host (net.minecraft.world.entity.Mob), written for this project; not the real host code.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class Mob extends LivingEntity {
    protected Mob() {
    }

    public PathNavigation f_21344_;

    public GoalSelector f_21345_;

    public void m_21530_() {
    }

    public static AttributeSupplier.Builder m_21552_() {
        return null;
    }

    public LookControl m_21563_() {
        return null;
    }

    public PathNavigation m_21573_() {
        return null;
    }

    protected InteractionResult m_6071_(Player p0, InteractionHand p1) {
        return null;
    }

    public SpawnGroupData m_6518_(ServerLevelAccessor p0, DifficultyInstance p1, MobSpawnType p2, SpawnGroupData p3, CompoundTag p4) {
        return null;
    }

    public void m_6710_(LivingEntity p0) {
    }

    public boolean m_6785_(double p0) {
        return false;
    }

    protected void m_8099_() {
    }
}
