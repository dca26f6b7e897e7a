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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class Mob extends LivingEntity {
    public PathNavigation f_21344_;
    public GoalSelector f_21345_;
    private final LookControl lookControl;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        f_21345_ = new GoalSelector();
        f_21344_ = new PathNavigation(this);
        lookControl = new LookControl(this);
        if (level != null && !level.f_46443_) {
            m_8099_();
        }
    }

    /** The host's entity interaction: a mob answers through mobInteract. */
    public InteractionResult interact(Player player, InteractionHand hand) {
        return m_6071_(player, hand);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_6084_() && m_9236_() != null && !m_9236_().f_46443_) {
            f_21345_.tick();
            f_21344_.tick();
            lookControl.tick();
        }
    }

    /**
     * Does nothing here, while the game marks the mob so that it never despawns.
     */
    public void m_21530_() {
    }

    public static AttributeSupplier.Builder m_21552_() {
        // Starts an empty builder, while the game's adds follow range and attack knockback.
        return new AttributeSupplier.Builder();
    }

    public LookControl m_21563_() {
        return lookControl;
    }

    public PathNavigation m_21573_() {
        return f_21344_;
    }

    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, SpawnGroupData groupData, CompoundTag tag) {
        return groupData;
    }

    /**
     * Keeps no target here, unlike the game, which stores it.
     */
    public void m_6710_(LivingEntity target) {
    }

    public boolean m_6785_(double distanceSqr) {
        return true;
    }

    protected void m_8099_() {
    }
}
