// Stand-in for the host (net.minecraftforge.fml.DistExecutor), written for this project; not the real host code.
package net.minecraftforge.fml;

import java.util.function.Supplier;
import net.minecraftforge.api.distmarker.Dist;

public final class DistExecutor {
    protected DistExecutor() {
    }

    public static void unsafeRunWhenOn(Dist p0, Supplier<Runnable> p1) {
    }
}
