// Stand-in for Simulated's registrate (host class, not the real mod): registers navigation targets once the mod bus runs registration.
package dev.simulated_team.simulated.registrate;

import dev.simulated_team.simulated.content.blocks.nav_table.navigation_target.NavigationTarget;
import dev.simulated_team.simulated.index.SimNavigationTargets;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.RegisterEvent;

public class SimulatedRegistrate {
    private final ResourceLocation name;
    private final String modid;
    private final List<Pending<?>> pending = new ArrayList<>();
    private boolean registered;

    private static final class Pending<T extends NavigationTarget> implements Supplier<T> {
        private final ResourceLocation id;
        private final Supplier<T> factory;
        private final Supplier<? extends Item> item;
        private T value;

        private Pending(ResourceLocation id, Supplier<T> factory, Supplier<? extends Item> item) {
            this.id = id;
            this.factory = factory;
            this.item = item;
        }

        private void register() {
            value = factory.get();
            SimNavigationTargets.register(id, value, item);
        }

        @Override
        public T get() {
            if (value == null) throw new IllegalStateException("Navigation target " + id + " is not registered yet");
            return value;
        }
    }

    public SimulatedRegistrate(ResourceLocation name, String modid) {
        this.name = name;
        this.modid = modid;
    }

    /** Declares a navigation target for an item; it is created and registered during registration. */
    public <T extends NavigationTarget> Supplier<T> navTarget(String id, Supplier<T> target, Supplier<? extends Item> item) {
        Pending<T> entry = new Pending<>(ResourceLocation.fromNamespaceAndPath(modid, id), target, item);
        pending.add(entry);
        return entry;
    }

    /** Hooks this registrate into the mod bus: the first RegisterEvent registers every declared entry. */
    public void registerEventListeners(IEventBus modBus) {
        modBus.addListener(RegisterEvent.class, event -> registerAll());
    }

    private synchronized void registerAll() {
        if (registered) return;
        registered = true;
        for (Pending<?> entry : pending) entry.register();
    }
}
