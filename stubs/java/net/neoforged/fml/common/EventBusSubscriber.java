// Stand-in for FML's @EventBusSubscriber (host annotation, not the real loader): the host registers the
// annotated class's static @SubscribeEvent methods on NeoForge.EVENT_BUS (the game bus) for the listed dists.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    /** Owning mod id. */
    String modid() default "";
}
