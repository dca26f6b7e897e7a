// Stand-in for the host (net.minecraft.world.entity.ai.attributes.Attributes), written for this project; not the real host code.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
    protected Attributes() {
    }

    public static final Attribute f_22276_ = null;

    public static final Attribute f_22277_ = null;

    public static final Attribute f_22279_ = null;
}
