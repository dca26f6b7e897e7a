// Stand-in for the host (net.minecraft.advancements.critereon.ContextAwarePredicate), written for this project; not the real host code.
package net.minecraft.advancements.critereon;

/** A criterion's conditions on the player; the stand-in has only the one that asks nothing. */
public class ContextAwarePredicate {
    /** ANY */
    public static final ContextAwarePredicate f_285567_ = new ContextAwarePredicate();

    private ContextAwarePredicate() {
    }
}
