// Stand-in for the host (net.minecraft.world.entity.Entity), written for this project; not the real host code.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;

public abstract class Entity {
    protected Entity() {
    }

    public Entity changeDimension(ServerLevel p0, ITeleporter p1) {
        return null;
    }

    public boolean f_19794_;

    public int f_19797_;

    public SynchedEntityData f_19804_;

    public double f_19854_;

    public double f_19855_;

    public double f_19856_;

    public float f_19859_;

    public CompoundTag getPersistentData() {
        return null;
    }

    public void m_146867_() {
    }

    public void m_146870_() {
    }

    public float m_146908_() {
        return 0.0F;
    }

    public Entity.RemovalReason m_146911_() {
        return null;
    }

    public void m_146922_(float p0) {
    }

    public void m_146926_(float p0) {
    }

    public int m_19879_() {
        return 0;
    }

    public UUID m_20148_() {
        return null;
    }

    public Vec3 m_20182_() {
        return null;
    }

    public BlockPos m_20183_() {
        return null;
    }

    public Vec3 m_20184_() {
        return null;
    }

    public double m_20185_() {
        return 0.0D;
    }

    public double m_20186_() {
        return 0.0D;
    }

    public double m_20189_() {
        return 0.0D;
    }

    public AABB m_20191_() {
        return null;
    }

    public MinecraftServer m_20194_() {
        return null;
    }

    public float m_20206_() {
        return 0.0F;
    }

    public void m_20225_(boolean p0) {
    }

    public double m_20280_(Entity p0) {
        return 0.0D;
    }

    public boolean m_20310_(int p0) {
        return false;
    }

    public void m_20340_(boolean p0) {
    }

    public void m_213846_(Component p0) {
    }

    public RandomSource m_217043_() {
        return null;
    }

    public void m_5496_(SoundEvent p0, float p1, float p2) {
    }

    public void m_6021_(double p0, double p1, double p2) {
    }

    public void m_6034_(double p0, double p1, double p2) {
    }

    public boolean m_6084_() {
        return false;
    }

    public EntityType<?> m_6095_() {
        return null;
    }

    public void m_6210_() {
    }

    public Direction m_6350_() {
        return null;
    }

    public void m_6593_(Component p0) {
    }

    public void m_6842_(boolean p0) {
    }

    public EntityDimensions m_6972_(Pose p0) {
        return null;
    }

    public void m_7378_(CompoundTag p0) {
    }

    public void m_7380_(CompoundTag p0) {
    }

    public void m_7678_(double p0, double p1, double p2, float p3, float p4) {
    }

    public Component m_7755_() {
        return null;
    }

    protected void m_8097_() {
    }

    public void m_8119_() {
    }

    public Level m_9236_() {
        return null;
    }

    public enum RemovalReason {
        CHANGED_DIMENSION;

        public boolean m_146965_() {
            return false;
        }
    }
}
