// Stand-in for the host (net.minecraft.network.syncher.EntityDataAccessor), written for this project; not the real host code.
package net.minecraft.network.syncher;

/** The id of one synced value of an entity class. */
public class EntityDataAccessor<T> {
    private final int id;

    public EntityDataAccessor(int id) {
        this.id = id;
    }

    /** getId() */
    public int m_135015_() {
        return id;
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
