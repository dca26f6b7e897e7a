// Stand-in for the host (net.minecraft.world.entity.ai.attributes.Attribute), written for this project; not the real host code.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
}
