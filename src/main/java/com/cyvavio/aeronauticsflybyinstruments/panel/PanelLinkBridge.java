/*
 * Keeps one proxy redstone link per panel cell registered in Create's link network, so panel cells
 * can send and receive redstone-link signals. The shared `endpoints` map, keyed by cell key, holds
 * what is currently registered. `sync` reconciles it against a desired map: it drops links whose
 * spec vanished or changed, adds new ones, and then asks the network to refresh each affected
 * frequency pair. Transmitters read their strength lazily through an `IntSupplier`, and receivers
 * push a clamped strength to `onReceive` along with their cell key. Every network call is skipped
 * on the client, and `unregisterAll` tears everything down.
 */
package com.cyvavio.aeronauticsflybyinstruments.panel;

import com.cyvavio.aeronauticsflybyinstruments.sensor.SensorOutputConfig;
import com.simibubi.create.Create;
import com.simibubi.create.content.redstone.link.IRedstoneLinkable;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.IntSupplier;

import net.minecraft.world.level.Level;

/** Bridges generic panel link specs to Create's authoritative redstone-link network. */
public final class PanelLinkBridge {
    private final ModularTableBlockEntity owner;
    private final BiConsumer<Integer, Integer> onReceive;
    private final Map<Integer, Endpoint> endpoints = new HashMap<>();

    public PanelLinkBridge(ModularTableBlockEntity owner, BiConsumer<Integer, Integer> onReceive) {
        this.owner = owner;
        this.onReceive = onReceive;
    }

    public void sync(Level level, Map<Integer, LinkSpec> desired) {
        if (level == null || level.isClientSide) return;
        // Keyed by frequency pair so that each affected network is refreshed once, even when
        // several cells share the same pair.
        Map<LinkKey, Endpoint> changed = new HashMap<>();
        Iterator<Map.Entry<Integer, Endpoint>> current = endpoints.entrySet().iterator();
        while (current.hasNext()) {
            var entry = current.next();
            Endpoint endpoint = entry.getValue();
            LinkSpec wanted = desired.get(entry.getKey());
            // An endpoint is removed when its spec is gone, has no pair, is disabled, flipped
            // between receiving and transmitting, or changed frequency identity. Otherwise it
            // stays registered and only swaps in the new power supplier.
            if (wanted == null || wanted.pair() == null || !wanted.pair().enabled()
                    || endpoint.receiving != wanted.receiving() || !endpoint.pair.sameIdentity(wanted.pair())) {
                Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(level, endpoint.linkable);
                // `putIfAbsent` keeps the first removed endpoint for a pair, while additions below
                // use `put` and overwrite it, so a pair that gets a newly added endpoint is
                // refreshed through that endpoint.
                changed.putIfAbsent(endpoint.key, endpoint);
                current.remove();
            } else endpoint.txPower = wanted.txPower();
        }
        for (var entry : desired.entrySet()) {
            LinkSpec spec = entry.getValue();
            // Keys still present in `endpoints` at this point survived the removal pass unchanged,
            // so they are not registered a second time.
            if (spec == null || spec.pair() == null || !spec.pair().enabled() || endpoints.containsKey(entry.getKey())) continue;
            Endpoint endpoint = new Endpoint(entry.getKey(), spec.receiving(), spec.pair(), spec.txPower());
            endpoints.put(entry.getKey(), endpoint);
            Create.REDSTONE_LINK_NETWORK_HANDLER.addToNetwork(level, endpoint.linkable);
            changed.put(endpoint.key, endpoint);
        }
        // Refreshes run only after every removal and addition, so each network is recomputed
        // against its final membership.
        for (Endpoint endpoint : changed.values()) Create.REDSTONE_LINK_NETWORK_HANDLER.updateNetworkOf(level, endpoint.linkable);
    }

    /** Request Create's own dirty transmitter/network scan without rebuilding module link identity. */
    public void notifyPowerChanged(Level level, int cellKey) {
        if (level == null || level.isClientSide) return;
        Endpoint endpoint = endpoints.get(cellKey);
        // Only transmitters trigger a refresh; receivers and unknown cell keys are ignored.
        if (endpoint != null && !endpoint.receiving) {
            Create.REDSTONE_LINK_NETWORK_HANDLER.updateNetworkOf(level, endpoint.linkable);
        }
    }

    public void unregisterAll(Level level) {
        // On the client nothing was registered with the network, so only the local map is cleared.
        if (level == null || level.isClientSide) { endpoints.clear(); return; }
        Set<LinkKey> keys = new HashSet<>();
        for (Endpoint endpoint : endpoints.values()) {
            keys.add(endpoint.key);
            Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(level, endpoint.linkable);
        }
        // `endpoints` is still full here because clearing happens afterward, so
        // `updateNetworkForKey` finds an endpoint for every collected key.
        for (LinkKey key : keys) updateNetworkForKey(level, key);
        endpoints.clear();
    }

    private void updateNetworkForKey(Level level, LinkKey key) {
        // Linear scan for the first endpoint with an equal frequency pair; if none matches,
        // nothing is refreshed.
        Endpoint any = endpoints.values().stream().filter(endpoint -> endpoint.key.equals(key)).findFirst().orElse(null);
        if (any != null) Create.REDSTONE_LINK_NETWORK_HANDLER.updateNetworkOf(level, any.linkable);
    }

    /**
     * A null `txPower` is treated as a constant 0 by `Endpoint`.
     */
    public record LinkSpec(boolean receiving, SensorOutputConfig.FrequencyPair pair, IntSupplier txPower) {}
    /**
     * Record equality over the two frequencies is what lets endpoints on the same pair share one
     * entry in the `changed` map.
     */
    private record LinkKey(RedstoneLinkNetworkHandler.Frequency first, RedstoneLinkNetworkHandler.Frequency second) {}

    /**
     * One registered link whose `IRedstoneLinkable` is a dynamic proxy that routes every interface
     * call into `invoke`.
     */
    private final class Endpoint {
        private final int cellKey;
        private final boolean receiving;
        private final SensorOutputConfig.FrequencyPair pair;
        private final LinkKey key;
        private final Object networkKey;
        private final IRedstoneLinkable linkable;
        private IntSupplier txPower;

        private Endpoint(int cellKey, boolean receiving, SensorOutputConfig.FrequencyPair pair, IntSupplier txPower) {
            this.cellKey = cellKey;
            this.receiving = receiving;
            // Builds its own `FrequencyPair` from the spec's two values rather than storing the
            // spec's instance.
            this.pair = new SensorOutputConfig.FrequencyPair(pair.first(), pair.second());
            this.txPower = txPower == null ? () -> 0 : txPower;
            this.key = new LinkKey(RedstoneLinkNetworkHandler.Frequency.of(this.pair.first()),
                    RedstoneLinkNetworkHandler.Frequency.of(this.pair.second()));
            // Built once per endpoint, so `getNetworkKey` returns the same object on every call.
            this.networkKey = createCouple(key.first, key.second);
            this.linkable = (IRedstoneLinkable) Proxy.newProxyInstance(
                    IRedstoneLinkable.class.getClassLoader(), new Class<?>[]{IRedstoneLinkable.class}, this::invoke);
        }

        private Object invoke(Object proxy, Method method, Object[] args) {
            return switch (method.getName()) {
                // Transmitters clamp the supplier's value into 0..15, so 20 becomes 15 and -3
                // becomes 0; receivers always report 0.
                case "getTransmittedStrength" -> receiving ? 0 : Math.clamp(txPower.getAsInt(), 0, 15);
                case "setReceivedStrength" -> {
                    // Received strength is forwarded only for receivers and only when a single
                    // `Integer` argument arrives, clamped into 0..15 the same way.
                    if (receiving && args != null && args.length == 1 && args[0] instanceof Integer power)
                        onReceive.accept(cellKey, Math.clamp(power, 0, 15));
                    yield null;
                }
                case "isListening" -> receiving;
                // The link counts as alive while its owning block entity has a level and has not
                // been removed.
                case "isAlive" -> owner.getLevel() != null && !owner.isRemoved();
                case "getNetworkKey" -> networkKey;
                case "getLocation" -> owner.getBlockPos();
                // Identity hash and identity equality keep each proxy distinct from every other
                // endpoint in hashed collections.
                case "hashCode" -> System.identityHashCode(proxy);
                case "equals" -> proxy == (args == null ? null : args[0]);
                case "toString" -> "AeronauticsPanelLink[" + owner.getBlockPos() + "," + cellKey + (receiving ? ",RX" : ",TX") + "]";
                // Any other interface method throws `UnsupportedOperationException`.
                default -> throw new UnsupportedOperationException(method.getName());
            };
        }

        /**
         * Looks up `Couple` by name and invokes the first public static `create` with two
         * parameters. Any reflective failure, including finding no match, becomes an
         * `IllegalStateException` that escapes the `Endpoint` constructor and therefore `sync`.
         */
        private static Object createCouple(RedstoneLinkNetworkHandler.Frequency first,
                RedstoneLinkNetworkHandler.Frequency second) {
            try {
                Class<?> couple = Class.forName("net.createmod.catnip.data.Couple");
                for (Method method : couple.getMethods()) {
                    if (!method.getName().equals("create") || !Modifier.isStatic(method.getModifiers())
                            || method.getParameterCount() != 2) continue;
                    return method.invoke(null, first, second);
                }
                throw new NoSuchMethodException("Couple.create");
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Create Catnip Couple API is unavailable", e);
            }
        }
    }
}
