// Stand-in for the host (net.minecraft.world.entity.Entity), written for this project; not the real host code.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.function.Function;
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
    private static int nextId = 1;

    private final EntityType<?> type;
    private Level level;
    private final int id = nextId++;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private Entity.RemovalReason removalReason;
    private CompoundTag persistentData = new CompoundTag();
    private Component customName;
    private boolean customNameVisible;
    private boolean silent;
    private final RandomSource random = RandomSource.create();

    public boolean f_19794_;
    public int f_19797_;
    public SynchedEntityData f_19804_;
    public double f_19854_;
    public double f_19855_;
    public double f_19856_;
    public float f_19859_;

    protected Entity() {
        this(null, null);
    }

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.f_19804_ = new SynchedEntityData(this);
        m_8097_();
    }

    /** Moves a copy of this entity into the destination level; this one is removed. */
    public Entity changeDimension(ServerLevel destination, ITeleporter teleporter) {
        if (!(level instanceof ServerLevel current) || type == null) {
            return null;
        }
        Function<Boolean, Entity> reposition = spawnPortal -> {
            Entity copy = type.m_20615_(destination);
            if (copy == null) {
                return null;
            }
            CompoundTag data = new CompoundTag();
            saveWithoutId(data);
            copy.load(data);
            copy.m_6034_(x, y, z);
            return copy;
        };
        Entity moved = teleporter.placeEntity(this, current, destination, yRot, reposition);
        if (moved == null) {
            return null;
        }
        setRemoved(Entity.RemovalReason.CHANGED_DIMENSION);
        destination.m_7967_(moved);
        return moved;
    }

    /** Writes the UUID, position, Forge data and the entity's own data. */
    public void saveWithoutId(CompoundTag tag) {
        // Unlike the game, which writes position as a "Pos" list and angles as a "Rotation" list
        // and also saves motion, pitch, custom name and more, this stub writes its own X, Y, Z and
        // Yaw keys, and only these fields round-trip through load.
        tag.m_128362_("UUID", uuid);
        tag.m_128347_("X", x);
        tag.m_128347_("Y", y);
        tag.m_128347_("Z", z);
        tag.m_128350_("Yaw", yRot);
        tag.m_128365_("ForgeData", persistentData);
        m_7380_(tag);
    }

    public void load(CompoundTag tag) {
        if (tag.m_128403_("UUID")) {
            uuid = tag.m_128342_("UUID");
        }
        m_6034_(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"));
        yRot = tag.m_128457_("Yaw");
        persistentData = tag.m_128469_("ForgeData");
        m_7378_(tag);
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    /**
     * Only position and yaw are recorded here, while the game also copies the pitch into its
     * previous-pitch field.
     */
    public void m_146867_() {
        f_19854_ = x;
        f_19855_ = y;
        f_19856_ = z;
        f_19859_ = yRot;
    }

    public void m_146870_() {
        setRemoved(Entity.RemovalReason.DISCARDED);
    }

    public void setRemoved(Entity.RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
            if (level != null) {
                level.removeEntity(this);
            }
        }
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public float m_146908_() {
        return yRot;
    }

    public Entity.RemovalReason m_146911_() {
        return removalReason;
    }

    public void m_146922_(float yaw) {
        yRot = yaw;
    }

    public void m_146926_(float pitch) {
        xRot = pitch;
    }

    public float xRot() {
        return xRot;
    }

    public int m_19879_() {
        return id;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274561_(x, y, z);
    }

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        deltaMovement = motion;
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    /**
     * The game returns a stored box that setPos keeps up to date, but here the box is rebuilt from
     * the position and standing size on every call.
     */
    public AABB m_20191_() {
        EntityDimensions size = m_6972_(Pose.STANDING);
        double half = size.width() / 2.0D;
        return new AABB(x - half, y, z - half, x + half, y + size.height(), z + half);
    }

    public MinecraftServer m_20194_() {
        return level == null ? null : level.m_7654_();
    }

    public float m_20206_() {
        return m_6972_(Pose.STANDING).height();
    }

    public void m_20225_(boolean silent) {
        this.silent = silent;
    }

    public double m_20280_(Entity other) {
        return m_20182_().m_82557_(other.m_20182_());
    }

    public boolean m_20310_(int level) {
        return false;
    }

    public void m_20340_(boolean visible) {
        customNameVisible = visible;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public void m_213846_(Component message) {
    }

    public RandomSource m_217043_() {
        return random;
    }

    /**
     * Plays nothing here, while the game plays the sound at the entity unless it is silent.
     */
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
    }

    public void m_6021_(double x, double y, double z) {
        m_6034_(x, y, z);
    }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public boolean m_6084_() {
        return removalReason == null;
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    /**
     * Does nothing here, while the game recomputes the size from the current pose.
     */
    public void m_6210_() {
    }

    public Direction m_6350_() {
        return Direction.fromYaw(yRot);
    }

    public void m_6593_(Component name) {
        customName = name;
    }

    public Component getCustomName() {
        return customName;
    }

    /**
     * Ignored here, while the game sets the entity's invisible flag.
     */
    public void m_6842_(boolean invisible) {
    }

    public EntityDimensions m_6972_(Pose pose) {
        return type == null ? new EntityDimensions(0.6F, 1.8F) : type.dimensions();
    }

    public void m_7378_(CompoundTag tag) {
    }

    public void m_7380_(CompoundTag tag) {
    }

    public void m_7678_(double x, double y, double z, float yaw, float pitch) {
        m_6034_(x, y, z);
        yRot = yaw;
        xRot = pitch;
        m_146867_();
    }

    public Component m_7755_() {
        if (customName != null) {
            return customName;
        }
        return type == null ? Component.m_237113_(getClass().getSimpleName()) : type.m_20676_();
    }

    protected void m_8097_() {
    }

    public void m_8119_() {
        m_146867_();
        f_19797_++;
    }

    public Level m_9236_() {
        return level;
    }

    public enum RemovalReason {
        KILLED, DISCARDED, CHANGED_DIMENSION;

        public boolean m_146965_() {
            return this != CHANGED_DIMENSION;
        }
    }
}
