// Stand-in for the host (net.minecraftforge.fml.DistExecutor), written for this project; not the real host code.
package net.minecraftforge.fml;

import java.util.function.Supplier;
import net.minecraftforge.api.distmarker.Dist;

/** The stand-in game is a client with an integrated server, so the current dist is CLIENT. */
public final class DistExecutor {
    protected DistExecutor() {
    }

    /** Runs the supplied task now when dist is the current one. */
    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) {
        if (dist == Dist.CLIENT) {
            toRun.get().run();
        }
    }
}
