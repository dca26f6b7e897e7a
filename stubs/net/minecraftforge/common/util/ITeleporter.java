// Stand-in for the host (net.minecraftforge.common.util.ITeleporter), written for this project; not the real host code.
package net.minecraftforge.common.util;

import java.util.function.Function;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public interface ITeleporter {
    default Entity placeEntity(Entity p0, ServerLevel p1, ServerLevel p2, float p3, Function<Boolean,Entity> p4) {
        return null;
    }
}
