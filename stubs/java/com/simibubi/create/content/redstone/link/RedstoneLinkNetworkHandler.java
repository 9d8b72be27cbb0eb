// Stand-in for Create's RedstoneLinkNetworkHandler (host class, not the real mod): per-level link networks keyed by frequency pairs; members share the highest transmitted power.
package com.simibubi.create.content.redstone.link;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

public class RedstoneLinkNetworkHandler {
    /** Members farther apart than this many blocks (per axis distance, Euclidean) do not reach each other. */
    public static int linkRange = 256;

    private final Map<LevelAccessor, Map<Couple<Frequency>, Set<IRedstoneLinkable>>> connections = new IdentityHashMap<>();

    /** The network of this key in this level (created empty on demand; members kept by identity). */
    public synchronized Set<IRedstoneLinkable> getNetworkOf(LevelAccessor world, IRedstoneLinkable actor) {
        Couple<Frequency> key = actor.getNetworkKey();
        return connections.computeIfAbsent(world, w -> new LinkedHashMap<>())
                .computeIfAbsent(key, k -> Collections.newSetFromMap(new IdentityHashMap<>()));
    }

    /** Adds the member to its network and updates that network. */
    public synchronized void addToNetwork(LevelAccessor world, IRedstoneLinkable actor) {
        getNetworkOf(world, actor).add(actor);
        updateNetworkOf(world, actor);
    }

    /** Removes the member from its network; the rest of the network is updated (an empty network is dropped). */
    public synchronized void removeFromNetwork(LevelAccessor world, IRedstoneLinkable actor) {
        Map<Couple<Frequency>, Set<IRedstoneLinkable>> networks = connections.get(world);
        if (networks == null) return;
        Couple<Frequency> key = actor.getNetworkKey();
        Set<IRedstoneLinkable> network = networks.get(key);
        if (network == null) return;
        network.remove(actor);
        if (network.isEmpty()) {
            networks.remove(key);
            return;
        }
        updateNetworkOf(world, actor);
    }

    /**
     * Recomputes the actor's network: dead members are dropped, the highest transmitted power of
     * the members within range of the actor is found (capped at 15), and every listening member in
     * range gets it through setReceivedStrength.
     */
    public synchronized void updateNetworkOf(LevelAccessor world, IRedstoneLinkable actor) {
        Map<Couple<Frequency>, Set<IRedstoneLinkable>> networks = connections.get(world);
        if (networks == null) return;
        Set<IRedstoneLinkable> network = networks.get(actor.getNetworkKey());
        if (network == null) return;
        int power = 0;
        for (Iterator<IRedstoneLinkable> iterator = network.iterator(); iterator.hasNext(); ) {
            IRedstoneLinkable other = iterator.next();
            // Create also drops members whose position is not loaded in the level; this stub keeps
            // them.
            if (!other.isAlive()) {
                iterator.remove();
                continue;
            }
            if (!withinRange(actor, other)) continue;
            if (power < 15) power = Math.max(power, other.getTransmittedStrength());
        }
        power = Math.max(0, Math.min(15, power));
        // Copy first: a receiver may change the network from inside setReceivedStrength.
        for (IRedstoneLinkable other : new ArrayList<>(network)) {
            if (other.isListening() && withinRange(actor, other)) other.setReceivedStrength(power);
        }
        if (network.isEmpty()) networks.remove(actor.getNetworkKey());
    }

    /** The members of the network of this key in this level (a copy; empty when there is none). */
    public synchronized List<IRedstoneLinkable> membersOf(LevelAccessor world, Couple<Frequency> key) {
        Map<Couple<Frequency>, Set<IRedstoneLinkable>> networks = connections.get(world);
        Set<IRedstoneLinkable> network = networks == null ? null : networks.get(key);
        return network == null ? List.of() : new ArrayList<>(network);
    }

    public static boolean withinRange(IRedstoneLinkable from, IRedstoneLinkable to) {
        if (from == to) return true;
        BlockPos a = from.getLocation();
        BlockPos b = to.getLocation();
        if (a == null || b == null) return true;
        double dx = a.getX() - b.getX(), dy = a.getY() - b.getY(), dz = a.getZ() - b.getZ();
        return dx * dx + dy * dy + dz * dz < (double) linkRange * linkRange;
    }

    /** One frequency slot: an item together with its data components (count ignored). */
    public static final class Frequency {
        public static final Frequency EMPTY = new Frequency(ItemStack.EMPTY);
        private final ItemStack stack;
        private final Item item;

        private Frequency(ItemStack stack) {
            this.stack = stack;
            this.item = stack.getItem();
        }

        public static Frequency of(ItemStack stack) {
            if (stack == null || stack.isEmpty()) return EMPTY;
            return new Frequency(stack.copyWithCount(1));
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof Frequency frequency)) return false;
            if (stack.isEmpty() || frequency.stack.isEmpty()) return stack.isEmpty() && frequency.stack.isEmpty();
            return ItemStack.isSameItemSameComponents(stack, frequency.stack);
        }

        @Override
        public int hashCode() {
            return stack.isEmpty() ? 0 : System.identityHashCode(item);
        }

        @Override
        public String toString() {
            return "Frequency[" + (stack.isEmpty() ? "empty" : stack) + "]";
        }
    }
}
