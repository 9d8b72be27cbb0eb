// Stand-in for ComputerCraft's IPeripheral (host class, not the real mod): a block's peripheral with @LuaFunction methods.
package dan200.computercraft.api.peripheral;

import org.jetbrains.annotations.Nullable;

/**
 * ComputerCraft's interface also has getAdditionalTypes(); this stub leaves it out.
 */
public interface IPeripheral {
    /** The peripheral type, as peripheral.getType returns it. */
    String getType();

    /** Whether this is the same peripheral as another; the computer keeps its attachment when true. */
    boolean equals(@Nullable IPeripheral other);

    /** Called when a computer attaches this peripheral. */
    default void attach(IComputerAccess computer) {
    }

    /** Called when a computer detaches this peripheral. */
    default void detach(IComputerAccess computer) {
    }

    /** The object this peripheral wraps (usually the block entity), or null. */
    @Nullable
    default Object getTarget() {
        return null;
    }
}
