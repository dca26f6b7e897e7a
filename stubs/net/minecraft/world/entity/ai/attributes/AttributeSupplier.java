// Stand-in for the host (net.minecraft.world.entity.ai.attributes.AttributeSupplier), written for this project; not the real host code.
package net.minecraft.world.entity.ai.attributes;

public class AttributeSupplier {
    protected AttributeSupplier() {
    }

    public static class Builder {
        protected Builder() {
        }

        public AttributeSupplier.Builder m_22268_(Attribute p0, double p1) {
            return null;
        }
    }
}
