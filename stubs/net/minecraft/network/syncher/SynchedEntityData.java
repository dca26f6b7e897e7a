// Stand-in for the host (net.minecraft.network.syncher.SynchedEntityData), written for this project; not the real host code.
package net.minecraft.network.syncher;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;

/**
 * The synced values of one entity, by accessor id. A value must be defined (once) before it is
 * read or set. Client and server share the entity object here, so nothing is sent.
 */
public class SynchedEntityData {
    /** Highest id given out per entity class. */
    private static final Map<Class<?>, Integer> LAST_IDS = new HashMap<>();

    private final Map<Integer, Object> values = Collections.synchronizedMap(new HashMap<>());

    public SynchedEntityData() {
    }

    public SynchedEntityData(Entity entity) {
    }

    /**
     * defineId(entityClass, serializer): ids of a class continue after the highest id of its
     * nearest superclass that has any, so a subclass never reuses a superclass id.
     */
    public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> entityClass, EntityDataSerializer<T> serializer) {
        synchronized (LAST_IDS) {
            int last = -1;
            for (Class<?> type = entityClass; type != null; type = type.getSuperclass()) {
                Integer known = LAST_IDS.get(type);
                if (known != null) {
                    last = known;
                    break;
                }
            }
            int id = last + 1;
            LAST_IDS.put(entityClass, id);
            return new EntityDataAccessor<>(id);
        }
    }

    /** get(accessor) */
    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> accessor) {
        return (T) values.get(defined(accessor));
    }

    /** define(accessor, initial) */
    public <T> void m_135372_(EntityDataAccessor<T> accessor, T initial) {
        if (values.containsKey(accessor.m_135015_())) {
            throw new IllegalArgumentException("Duplicate id value for " + accessor.m_135015_());
        }
        values.put(accessor.m_135015_(), initial);
    }

    /** set(accessor, value) */
    public <T> void m_135381_(EntityDataAccessor<T> accessor, T value) {
        values.put(defined(accessor), value);
    }

    private int defined(EntityDataAccessor<?> accessor) {
        if (!values.containsKey(accessor.m_135015_())) {
            throw new IllegalArgumentException("Unknown synced data id " + accessor.m_135015_());
        }
        return accessor.m_135015_();
    }
}
