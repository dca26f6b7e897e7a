// Stand-in for the host (net.minecraft.advancements.critereon.DeserializationContext), written for this project; not the real host code.
package net.minecraft.advancements.critereon;

/** What reading an advancement's criteria may look up; the stand-in's criteria need nothing. */
public class DeserializationContext {
    public DeserializationContext() {
    }
}
