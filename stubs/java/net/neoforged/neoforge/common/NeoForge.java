// Stand-in for NeoForge's NeoForge class (host class, not the real loader): holds the game event bus.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    /** The game bus: world, player, tick, input and render events. */
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();
}
