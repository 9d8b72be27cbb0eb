// Stand-in for Create's main class (host class, not the real mod): mod id, the redstone-link network and the hook that registers Create's content.
package com.simibubi.create;

import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler;

import net.neoforged.bus.api.IEventBus;

public final class Create {
    public static final String ID = "create";

    /** The one redstone-link network of the game, shared by every level (networks are kept per level). */
    public static final RedstoneLinkNetworkHandler REDSTONE_LINK_NETWORK_HANDLER = new RedstoneLinkNetworkHandler();

    private static IEventBus registeredOn;

    /**
     * Host hook, as Create's own constructor does: attaches Create's deferred registers (blocks
     * display_link, redstone_link, orange_nixie_tube; items wrench and the block items; the nixie
     * tube block entity type) to the given mod bus. Call it before the RegisterEvents are posted.
     * A second call with the same bus does nothing.
     */
    public static synchronized void init(IEventBus modBus) {
        if (registeredOn == modBus) return;
        registeredOn = modBus;
        AllBlocks.register(modBus);
        AllItems.register(modBus);
        AllBlockEntityTypes.register(modBus);
    }
}
