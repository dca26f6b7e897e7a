// Stand-in for the host (net.minecraft.client.renderer.entity.EntityRendererProvider), written for this project; not the real host code.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

public interface EntityRendererProvider<T extends Entity> {
    public static class Context {
        protected Context() {
        }
    }
}
