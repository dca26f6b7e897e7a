// Stand-in for the host (net.minecraft.world.level.gameevent.GameEvent), written for this project; not the real host code.
package net.minecraft.world.level.gameevent;

public class GameEvent {
    public GameEvent() {
    }

    public static final GameEvent f_157806_ = new GameEvent();
}
