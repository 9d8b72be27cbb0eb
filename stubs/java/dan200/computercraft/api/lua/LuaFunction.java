// Stand-in for ComputerCraft's @LuaFunction (host class, not the real mod): marks a peripheral method callable from Lua.
package dan200.computercraft.api.lua;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * ComputerCraft's annotation also has unsafe(); this stub omits it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LuaFunction {
    /** Lua names for the method; empty means the Java method name. */
    String[] value() default {};

    /** Whether the call must run on the server thread (the stand-in computer always calls directly). */
    boolean mainThread() default false;
}
