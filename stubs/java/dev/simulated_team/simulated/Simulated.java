// Stand-in for Simulated's mod class (host class, not the real mod): a host constructs it with the mod bus to register its content.
package dev.simulated_team.simulated;

import dev.simulated_team.simulated.index.SimBlockEntityTypes;
import dev.simulated_team.simulated.index.SimBlocks;
import dev.simulated_team.simulated.index.SimDataComponents;

import net.neoforged.bus.api.IEventBus;

public final class Simulated {
    public Simulated(IEventBus modBus) {
        SimBlocks.register(modBus);
        SimBlockEntityTypes.register(modBus);
        SimDataComponents.register(modBus);
    }
}
