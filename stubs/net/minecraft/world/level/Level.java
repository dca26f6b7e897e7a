// Stand-in for the host (net.minecraft.world.level.Level), written for this project; not the real host code.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

/**
 * Blocks in a map over a flat world (bedrock at -64, stone up to 62, grass at 63, air above) and
 * entities in a list. A client level shares the maps of the server level it shows.
 */
public abstract class Level implements BlockGetter {
    public static final int GROUND_Y = 63;

    public boolean f_46443_;
    protected final Map<BlockPos, BlockState> blocks;
    protected final List<Entity> entities;
    private final ResourceKey<Level> dimension;
    private final RandomSource random = RandomSource.create();
    private final DamageSources damageSources = new DamageSources();
    protected long gameTime;
    protected long dayTime;
    public boolean raining;
    public boolean thundering;

    protected Level(ResourceKey<Level> dimension, boolean clientSide, Map<BlockPos, BlockState> blocks, List<Entity> entities) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
        this.blocks = blocks;
        this.entities = entities;
    }

    /** A level that shows the blocks and entities of another, e.g. the client's view of the server's. */
    protected Level(Level shown, boolean clientSide) {
        this(shown.dimension, clientSide, shown.blocks, shown.entities);
    }

    protected Level(ResourceKey<Level> dimension) {
        this(dimension, false, new HashMap<>(), new ArrayList<>());
    }

    public int m_141937_() {
        return -64;
    }

    public void m_142346_(Entity entity, GameEvent event, BlockPos pos) {
    }

    public int m_151558_() {
        return 320;
    }

    public Holder<Biome> m_204166_(BlockPos pos) {
        return Biome.PLAINS;
    }

    public RandomSource m_213780_() {
        return random;
    }

    public DamageSources m_269111_() {
        return damageSources;
    }

    public boolean m_45756_(Entity entity, AABB box) {
        // The real check uses block shapes, entities and the world border; this stub counts only
        // blocks flagged solid, as full cubes.
        for (BlockPos pos : BlockPos.m_121940_(BlockPos.m_274561_(box.minX, box.minY, box.minZ),
                BlockPos.m_274561_(box.maxX - 1.0E-7D, box.maxY - 1.0E-7D, box.maxZ - 1.0E-7D))) {
            if (m_8055_(pos).m_60734_().solid) {
                return false;
            }
        }
        return true;
    }

    public boolean m_45786_(Entity entity) {
        return m_45756_(entity, entity.m_20191_());
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, entity -> true);
    }

    public boolean m_46462_() {
        // The real isNight follows sky darkening, which weather also changes; this stub uses a
        // fixed window of day time, so 37000, which is 13000 into a day, is night.
        long time = m_46468_() % 24000L;
        return time >= 13000L && time < 23000L;
    }

    public long m_46467_() {
        return gameTime;
    }

    public long m_46468_() {
        return dayTime;
    }

    public void setDayTime(long time) {
        dayTime = time;
    }

    public boolean m_46470_() {
        return thundering;
    }

    public boolean m_46471_() {
        return raining;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public boolean m_46597_(BlockPos pos, BlockState state) {
        // The real setBlock fails outside build height or on an unchanged state, and it notifies
        // neighbours; this stub always stores the state and returns true.
        blocks.put(pos.m_7949_(), state);
        return true;
    }

    /** Sky light by day or night where nothing solid is above, else the light of the nearest torch. */
    public int m_46803_(BlockPos pos) {
        int light = 0;
        if (m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.m_123341_(), pos.m_123343_()) <= pos.m_123342_()) {
            light = m_46462_() ? 4 : 15;
        }
        // Real light spreads through a light engine and is stopped by opaque blocks; here torch
        // light passes through anything, so a torch 3 blocks away gives 11.
        for (Map.Entry<BlockPos, BlockState> entry : blocks.entrySet()) {
            if (entry.getValue().m_60734_() == Blocks.f_50081_) {
                BlockPos torch = entry.getKey();
                int distance = Math.abs(torch.m_123341_() - pos.m_123341_()) + Math.abs(torch.m_123342_() - pos.m_123342_())
                        + Math.abs(torch.m_123343_() - pos.m_123343_());
                light = Math.max(light, 14 - distance);
            }
        }
        return light;
    }

    public boolean m_46805_(BlockPos pos) {
        return true;
    }

    public boolean m_46953_(BlockPos pos, boolean drop, Entity breaker) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) {
            return false;
        }
        m_46597_(pos, Blocks.AIR.m_49966_());
        // Real drops follow loot tables, so stone gives cobblestone; this stub drops the block's
        // own item.
        Item item = state.m_60734_().m_5456_();
        if (drop && item != Items.AIR) {
            m_7967_(new ItemEntity(this, pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, new ItemStack(item)));
        }
        return true;
    }

    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity entity : List.copyOf(entities)) {
            if (entity != except && entity.m_6084_() && entity.m_20191_().intersects(box) && filter.test(entity)) {
                out.add(entity);
            }
        }
        return out;
    }

    public DifficultyInstance m_6436_(BlockPos pos) {
        return new DifficultyInstance();
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity entity : m_6249_(null, box, type::isInstance)) {
            T typed = type.cast(entity);
            if (filter.test(typed)) {
                out.add(typed);
            }
        }
        return out;
    }

    /** The y above the highest block that is not air in the column. */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        // Real heightmaps depend on the type, and the motion-blocking types skip torches; this
        // stub counts any block that is not air, so a torch on grass gives 65.
        int top = GROUND_Y;
        for (BlockPos pos : blocks.keySet()) {
            if (pos.m_123341_() == x && pos.m_123343_() == z) {
                top = Math.max(top, pos.m_123342_());
            }
        }
        for (int y = top; y >= m_141937_(); y--) {
            if (!m_8055_(new BlockPos(x, y, z)).m_60795_()) {
                return y + 1;
            }
        }
        return m_141937_();
    }

    public MinecraftServer m_7654_() {
        return null;
    }

    public BlockEntity m_7702_(BlockPos pos) {
        return null;
    }

    /** Adds the entity to this level. */
    public boolean m_7967_(Entity entity) {
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    /** Called when an entity is removed; the level lets go of it. */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public List<Entity> entities() {
        return entities;
    }

    public BlockState m_8055_(BlockPos pos) {
        BlockState placed = blocks.get(pos);
        if (placed != null) {
            return placed;
        }
        return groundAt(pos.m_123342_()).m_49966_();
    }

    private Block groundAt(int y) {
        if (y == m_141937_()) {
            return Blocks.BEDROCK;
        }
        if (y > m_141937_() && y < GROUND_Y) {
            return Blocks.STONE;
        }
        return y == GROUND_Y ? Blocks.GRASS_BLOCK : Blocks.AIR;
    }
}
