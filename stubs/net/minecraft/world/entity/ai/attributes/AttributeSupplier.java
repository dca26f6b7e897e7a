// Stand-in for the host (net.minecraft.world.entity.ai.attributes.AttributeSupplier), written for this project; not the real host code.
package net.minecraft.world.entity.ai.attributes;

/** The stand-in's entities read no attribute, so the supplier keeps none. */
public class AttributeSupplier {
    public static class Builder {
        public Builder() {
        }

        public AttributeSupplier.Builder m_22268_(Attribute attribute, double value) {
            return this;
        }

        /** build() */
        public AttributeSupplier m_22265_() {
            return new AttributeSupplier();
        }
    }
}
