// Stand-in for the host (net.minecraft.world.level.Level), written for this project; not the real host code.
package net.minecraft.world.level;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public abstract class Level implements BlockGetter {
    protected Level() {
    }

    public boolean f_46443_;

    public int m_141937_() {
        return 0;
    }

    public void m_142346_(Entity p0, GameEvent p1, BlockPos p2) {
    }

    public int m_151558_() {
        return 0;
    }

    public Holder<Biome> m_204166_(BlockPos p0) {
        return null;
    }

    public RandomSource m_213780_() {
        return null;
    }

    public DamageSources m_269111_() {
        return null;
    }

    public boolean m_45756_(Entity p0, AABB p1) {
        return false;
    }

    public boolean m_45786_(Entity p0) {
        return false;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> p0, AABB p1) {
        return null;
    }

    public boolean m_46462_() {
        return false;
    }

    public long m_46467_() {
        return 0;
    }

    public long m_46468_() {
        return 0;
    }

    public boolean m_46470_() {
        return false;
    }

    public boolean m_46471_() {
        return false;
    }

    public ResourceKey<Level> m_46472_() {
        return null;
    }

    public boolean m_46597_(BlockPos p0, BlockState p1) {
        return false;
    }

    public int m_46803_(BlockPos p0) {
        return 0;
    }

    public boolean m_46805_(BlockPos p0) {
        return false;
    }

    public boolean m_46953_(BlockPos p0, boolean p1, Entity p2) {
        return false;
    }

    public void m_5594_(Player p0, BlockPos p1, SoundEvent p2, SoundSource p3, float p4, float p5) {
    }

    public List<Entity> m_6249_(Entity p0, AABB p1, Predicate<? super Entity> p2) {
        return null;
    }

    public DifficultyInstance m_6436_(BlockPos p0) {
        return null;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> p0, AABB p1, Predicate<? super T> p2) {
        return null;
    }

    public int m_6924_(Heightmap.Types p0, int p1, int p2) {
        return 0;
    }

    public MinecraftServer m_7654_() {
        return null;
    }

    public BlockEntity m_7702_(BlockPos p0) {
        return null;
    }

    public boolean m_7967_(Entity p0) {
        return false;
    }

    public BlockState m_8055_(BlockPos p0) {
        return null;
    }
}
