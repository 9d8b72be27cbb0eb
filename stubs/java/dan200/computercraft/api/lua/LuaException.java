// Stand-in for ComputerCraft's LuaException (host class, not the real mod): the error a Lua call raises.
package dan200.computercraft.api.lua;

public class LuaException extends Exception {
    /**
     * Unlike ComputerCraft's class, this stub has no getLevel(), so the level cannot be read back.
     */
    private final int level;

    public LuaException(String message) {
        this(message, 1);
    }

    public LuaException(String message, int level) {
        super(message);
        this.level = level;
    }
}
