// Stand-in for the host (net.minecraftforge.fml.common.Mod), written for this project; not the real host code.
package net.minecraftforge.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import net.minecraftforge.api.distmarker.Dist;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    String value() default "";

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface EventBusSubscriber {
        Mod.EventBusSubscriber.Bus bus() default Mod.EventBusSubscriber.Bus.FORGE;

        String modid() default "";

        /**
         * Empty by default here, and the check in ModLoader lets that match every dist; Forge's
         * default lists CLIENT and DEDICATED_SERVER.
         */
        Dist[] value() default {};

        public enum Bus {
            FORGE, MOD;
        }
    }
}
