// Stand-in for the host (net.minecraftforge.event.entity.player.PlayerEvent), written for this project; not the real host code.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityEvent;

public class PlayerEvent extends EntityEvent {
    protected PlayerEvent() {
    }

    public Player getEntity() {
        return null;
    }

    public static class PlayerChangedDimensionEvent extends PlayerEvent {
        protected PlayerChangedDimensionEvent() {
        }
    }

    public static class PlayerLoggedOutEvent extends PlayerEvent {
        protected PlayerLoggedOutEvent() {
        }
    }
}
