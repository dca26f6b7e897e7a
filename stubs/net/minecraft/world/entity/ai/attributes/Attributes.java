// Stand-in for the host (net.minecraft.world.entity.ai.attributes.Attributes), written for this project; not the real host code.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
    protected Attributes() {
    }

    /** max_health */
    public static final Attribute f_22276_ = new Attribute();

    /** follow_range */
    public static final Attribute f_22277_ = new Attribute();

    /** movement_speed */
    public static final Attribute f_22279_ = new Attribute();
}
