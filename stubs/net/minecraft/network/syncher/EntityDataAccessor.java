// Stand-in for the host (net.minecraft.network.syncher.EntityDataAccessor), written for this project; not the real host code.
package net.minecraft.network.syncher;

/** The id of one synced value of an entity class, with the serializer of its type. */
public class EntityDataAccessor<T> {
    private final int id;
    private final EntityDataSerializer<T> serializer;

    protected EntityDataAccessor() {
        this(-1, null);
    }

    public EntityDataAccessor(int id, EntityDataSerializer<T> serializer) {
        this.id = id;
        this.serializer = serializer;
    }

    /** getId() */
    public int m_135015_() {
        return id;
    }

    /** getSerializer() */
    public EntityDataSerializer<T> m_135016_() {
        return serializer;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof EntityDataAccessor<?> that && id == that.id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "<entity data: " + id + ">";
    }
}
