// Stand-in for the host (net.minecraft.network.syncher.EntityDataSerializers), written for this project; not the real host code.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;

public class EntityDataSerializers {
    protected EntityDataSerializers() {
    }

    public static final EntityDataSerializer<Integer> f_135028_ = null;

    public static final EntityDataSerializer<Float> f_135029_ = null;

    public static final EntityDataSerializer<String> f_135030_ = null;

    public static final EntityDataSerializer<Boolean> f_135035_ = null;

    public static final EntityDataSerializer<Optional<UUID>> f_135041_ = null;

    public static final EntityDataSerializer<Long> f_244073_ = null;
}
