// Stand-in for the host (net.minecraft.world.entity.ai.attributes.Attributes), written for this project; not the real host code.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
    protected Attributes() {
    }

    public static final Attribute f_22276_ = new Attribute("max_health", 20.0D);

    public static final Attribute f_22277_ = new Attribute("follow_range", 32.0D);

    public static final Attribute f_22279_ = new Attribute("movement_speed", 0.7D);
}
