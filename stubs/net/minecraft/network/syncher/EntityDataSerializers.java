// Stand-in for the host (net.minecraft.network.syncher.EntityDataSerializers), written for this project; not the real host code.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;

public class EntityDataSerializers {
    protected EntityDataSerializers() {
    }

    /** INT */
    public static final EntityDataSerializer<Integer> f_135028_ = named("int");

    /** FLOAT */
    public static final EntityDataSerializer<Float> f_135029_ = named("float");

    /** STRING */
    public static final EntityDataSerializer<String> f_135030_ = named("string");

    /** BOOLEAN */
    public static final EntityDataSerializer<Boolean> f_135035_ = named("boolean");

    /** OPTIONAL_UUID */
    public static final EntityDataSerializer<Optional<UUID>> f_135041_ = named("optional_uuid");

    /** LONG */
    public static final EntityDataSerializer<Long> f_244073_ = named("long");

    /**
     * A serializer here carries only a name and encodes nothing, unlike the host, whose
     * serializers write values to network buffers and read them back.
     */
    private static <T> EntityDataSerializer<T> named(String name) {
        return new EntityDataSerializer<>() {
            @Override
            public String toString() {
                return name;
            }
        };
    }
}
