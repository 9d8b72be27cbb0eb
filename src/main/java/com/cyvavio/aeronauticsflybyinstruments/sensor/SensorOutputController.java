/*
 * Turns sensor readings into per-channel redstone power and publishes it either as block-face
 * output or through Create redstone-link networks. The owning block entity passes readings to
 * acceptAltitude or acceptTerrain, which compute new powers, store the changed ones in outputs and
 * then notify neighbours or link networks. Configuration changes all end in apply, which
 * validates, removes link registrations, swaps the config, syncs the block and registers links
 * again. The outputs and endpoints maps are shared with each Endpoint proxy, which reads its
 * channel's power when the network polls it. onLoad, onChunkUnloaded and onRemoved keep
 * registrations in step with the block entity's lifecycle.
 */
package com.cyvavio.aeronauticsflybyinstruments.sensor;

import com.simibubi.create.Create;
import com.simibubi.create.content.redstone.link.IRedstoneLinkable;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public final class SensorOutputController {
    private final BlockEntity owner;
    private final boolean altimeter;
    private final boolean advanced;
    private SensorOutputConfig config;
    /**
     * Last power stored for each channel; starts at 0 for every channel of the initial config and
     * is read live by the link proxies.
     */
    private EnumMap<SensorOutputConfig.Channel, Integer> outputs = new EnumMap<>(SensorOutputConfig.Channel.class);
    /**
     * Link registrations by channel; filled only on the server, and only for channels in LINK mode
     * with an enabled frequency pair, so it stays empty otherwise.
     */
    private final EnumMap<SensorOutputConfig.Channel, Endpoint> endpoints = new EnumMap<>(SensorOutputConfig.Channel.class);

    public SensorOutputController(BlockEntity owner, boolean altimeter, boolean advanced, int maximumRange) {
        this.owner = owner;
        this.altimeter = altimeter;
        this.advanced = advanced;
        this.config = new SensorOutputConfig(advanced, altimeter);
        this.config.clampToMaximum(maximumRange);
        this.config.ranges().keySet().forEach(channel -> outputs.put(channel, 0));
    }

    public SensorOutputConfig config() { return config.copy(); }

    /**
     * A channel this sensor does not have reads as 0.
     */
    public int power(SensorOutputConfig.Channel channel) { return outputs.getOrDefault(channel, 0); }

    /**
     * Map.copyOf returns an unmodifiable snapshot, so later transitions are not visible through
     * it.
     */
    public Map<SensorOutputConfig.Channel, Integer> outputs() { return Map.copyOf(outputs); }

    /**
     * Returns true only when the stored config actually changed; an invalid config or one that
     * same() finds equal returns false. valid() checks against the current channel set, so this
     * method can never add or drop channels.
     */
    public boolean apply(SensorOutputConfig updated, int maximumRange) {
        if (!valid(updated, maximumRange)) return false;
        updated = updated.copy();
        updated.selectAutomaticMode();
        SensorOutputConfig old = config;
        if (same(old, updated)) return false;
        // Registrations are removed before the swap, so channels whose frequency changed or that
        // left LINK mode do not stay on their old networks; refreshLinks then registers from the
        // new config.
        unregisterAll();
        config = updated.copy();
        // Marks the block entity for saving; syncBlock then updates neighbours and resends the
        // block to clients.
        owner.setChanged();
        syncBlock();
        refreshLinks();
        return true;
    }

    /**
     * Unknown channel or invalid range gives false; a range equal to the current one gives true
     * without touching anything. Any other range goes through apply, which can still refuse it.
     */
    public boolean setRange(SensorOutputConfig.Channel channel, int min, int max, int maximumRange) {
        if (!config.ranges().containsKey(channel)) return false;
        SensorOutputConfig.Range range = new SensorOutputConfig.Range(min, max);
        if (!range.valid(maximumRange)) return false;
        if (range.equals(config.range(channel))) return true;
        SensorOutputConfig next = config.copy();
        next.setRange(channel, range);
        return apply(next, maximumRange);
    }

    public boolean setMode(String name, int maximumRange) {
        try {
            SensorOutputConfig.Mode.valueOf(name.toUpperCase(Locale.ROOT));
            return true;
        } catch (RuntimeException exception) {
            return false;
        }
    }

    /**
     * Mirrors setRange, but pairs are compared with sameIdentity instead of equals, so an
     * identical pair returns true with no re-registration.
     */
    public boolean setFrequencies(SensorOutputConfig.Channel channel, ItemStack first, ItemStack second, int maximumRange) {
        if (!config.ranges().containsKey(channel)) return false;
        SensorOutputConfig.FrequencyPair replacement = new SensorOutputConfig.FrequencyPair(first, second);
        if (replacement.sameIdentity(config.frequencies(channel))) return true;
        SensorOutputConfig next = config.copy();
        next.setFrequencies(channel, replacement);
        return apply(next, maximumRange);
    }

    /**
     * Rejects null configs, a null mode, a channel set different from the current one, and any
     * channel with a null or out-of-range range or a null frequency pair.
     */
    public boolean valid(SensorOutputConfig value, int maximumRange) {
        if (value == null || value.mode() == null || !value.ranges().keySet().equals(config.ranges().keySet())) return false;
        for (Map.Entry<SensorOutputConfig.Channel, SensorOutputConfig.Range> entry : value.ranges().entrySet()) {
            if (entry.getValue() == null || !entry.getValue().valid(maximumRange)) return false;
            if (value.frequencies(entry.getKey()) == null) return false;
        }
        return true;
    }

    public boolean acceptAltitude(SensorOutputLogic.SensorReadingView reading) {
        // Terrain sensors ignore altitude readings and report no change.
        if (!altimeter) return false;
        return transition(SensorOutputLogic.altitude(reading, config));
    }

    public boolean acceptTerrain(TerrainScanSnapshot reading, int openingAngle) {
        if (altimeter) return false;
        // openingAngle is passed on because side channels only light up above
        // SensorOutputLogic.SIDE_SECTORS_MIN_ANGLE.
        return transition(SensorOutputLogic.terrain(reading, config, advanced, openingAngle));
    }

    public int weakPower(Direction face) {
        // Blocks without a horizontal facing property are treated as facing north.
        Direction facing = owner.getBlockState().hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                ? owner.getBlockState().getValue(BlockStateProperties.HORIZONTAL_FACING) : Direction.NORTH;
        return SensorOutputLogic.weakPower(outputs, config, altimeter, advanced, facing, face);
    }

    public void onLoad() { refreshLinks(); }
    public void onChunkUnloaded() { unregisterAll(); }
    public void onRemoved() { unregisterAll(); }

    /**
     * Stores only the channels whose value changed and collects their link keys. Example: FRONT 3
     * to 7 with LEFT staying 0 stores FRONT only and queues FRONT's key. When nothing changed, no
     * neighbour or network update is sent and the result is false.
     */
    private boolean transition(Map<SensorOutputConfig.Channel, Integer> nextValues) {
        boolean changed = false;
        Set<LinkKey> refresh = new HashSet<>();
        for (SensorOutputConfig.Channel channel : nextValues.keySet()) {
            int next = nextValues.get(channel);
            int previous = outputs.getOrDefault(channel, 0);
            if (previous == next) continue;
            outputs.put(channel, next);
            changed = true;
            Endpoint endpoint = endpoints.get(channel);
            if (endpoint != null) refresh.add(endpoint.key);
        }
        if (!changed) return false;
        // Sends neighbour updates only in FACES mode; link networks are handled below.
        notifyRedstoneNeighbors();
        Level level = owner.getLevel();
        if (level != null && !level.isClientSide)
            for (LinkKey key : refresh) {
                // Channels sharing a frequency pair share one LinkKey, so their network is updated
                // once through any one of their endpoints.
                var representative = endpoints.values().stream().filter(e -> e.key.equals(key)).findFirst().orElse(null);
                if (representative != null)
                    Create.REDSTONE_LINK_NETWORK_HANDLER.updateNetworkOf(level, representative.linkable);
            }
        return true;
    }

    /**
     * Server-side only. Each qualifying channel gets a fresh proxy that replaces any entry for
     * that channel, then each touched network is updated so receivers see the current strength at
     * once.
     */
    private void refreshLinks() {
        if (owner.getLevel() == null || owner.getLevel().isClientSide) return;
        Set<LinkKey> addedKeys = new HashSet<>();
        for (Map.Entry<SensorOutputConfig.Channel, SensorOutputConfig.Range> entry : config.ranges().entrySet()) {
            SensorOutputConfig.FrequencyPair pair = config.frequencies(entry.getKey());
            if (config.mode() != SensorOutputConfig.Mode.LINK || pair == null || !pair.enabled()) continue;
            Endpoint endpoint = new Endpoint(entry.getKey(), pair);
            endpoints.put(entry.getKey(), endpoint);
            Create.REDSTONE_LINK_NETWORK_HANDLER.addToNetwork(owner.getLevel(), endpoint.linkable);
            addedKeys.add(endpoint.key);
        }
        for (LinkKey key : addedKeys) updateNetwork(key);
    }

    /**
     * endpoints is cleared only after the network updates, because updateNetwork looks up its
     * representative there. On the client nothing was registered, so only the clear runs.
     */
    private void unregisterAll() {
        Level level = owner.getLevel();
        if (level != null && !level.isClientSide) {
            Set<LinkKey> keys = new HashSet<>();
            for (Endpoint endpoint : endpoints.values()) {
                keys.add(endpoint.key);
                Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(level, endpoint.linkable);
            }
            for (LinkKey key : keys) updateNetwork(key);
        }
        endpoints.clear();
    }

    private void updateNetwork(LinkKey key) {
        var representative = endpoints.values().stream().filter(e -> e.key.equals(key)).findFirst().orElse(null);
        if (representative != null && owner.getLevel() != null && !owner.getLevel().isClientSide)
            Create.REDSTONE_LINK_NETWORK_HANDLER.updateNetworkOf(owner.getLevel(), representative.linkable);
    }

    private void syncBlock() {
        Level level = owner.getLevel();
        if (level == null || level.isClientSide) return;
        BlockPos pos = owner.getBlockPos();
        level.updateNeighborsAt(pos, owner.getBlockState().getBlock());
        // Block.UPDATE_ALL notifies neighbours and sends the change to clients.
        level.sendBlockUpdated(pos, owner.getBlockState(), owner.getBlockState(), Block.UPDATE_ALL);
    }

    private void notifyRedstoneNeighbors() {
        Level level = owner.getLevel();
        if (level == null || level.isClientSide || config.mode() != SensorOutputConfig.Mode.FACES) return;
        BlockPos pos = owner.getBlockPos();
        level.updateNeighborsAt(pos, owner.getBlockState().getBlock());
    }

    /**
     * Two configs count as the same when mode, ranges, inversion flags and frequency identities
     * all match. Equal ranges maps also mean equal channel sets, so looping over a's channels
     * covers b's.
     */
    private static boolean same(SensorOutputConfig a, SensorOutputConfig b) {
        if (a.mode() != b.mode() || !a.ranges().equals(b.ranges())) return false;
        for (SensorOutputConfig.Channel channel : a.ranges().keySet())
            if (a.inverted(channel) != b.inverted(channel)
                    || !a.frequencies(channel).sameIdentity(b.frequencies(channel))) return false;
        return true;
    }

    /**
     * One redstone-link participant per channel, exposed to Create as a dynamic proxy of
     * IRedstoneLinkable.
     */
    private final class Endpoint {
        private final SensorOutputConfig.Channel channel;
        private final LinkKey key;
        private final IRedstoneLinkable linkable;
        /**
         * Built once from the frequency pair; Create groups participants by this key.
         */
        private final Object networkKey;

        private Endpoint(SensorOutputConfig.Channel channel, SensorOutputConfig.FrequencyPair pair) {
            this.channel = channel;
            this.key = new LinkKey(RedstoneLinkNetworkHandler.Frequency.of(pair.first()),
                    RedstoneLinkNetworkHandler.Frequency.of(pair.second()));
            this.networkKey = createCouple(key.first, key.second);
            this.linkable = (IRedstoneLinkable) Proxy.newProxyInstance(
                    IRedstoneLinkable.class.getClassLoader(), new Class<?>[]{IRedstoneLinkable.class}, this::invoke);
        }

        /**
         * Transmits the channel's current output, read at call time, so a new value is seen as
         * soon as the network is updated. It never listens and ignores received strength, and it
         * reports dead once removed or without a level. Identity-based hashCode and equals keep
         * two proxies with the same frequencies as separate entries. Any other method throws
         * UnsupportedOperationException.
         */
        private Object invoke(Object proxy, Method method, Object[] args) {
            return switch (method.getName()) {
                case "getTransmittedStrength" -> outputs.getOrDefault(channel, 0);
                case "setReceivedStrength" -> null;
                case "isListening" -> false;
                case "isAlive" -> owner.getLevel() != null && !owner.isRemoved();
                case "getNetworkKey" -> networkKey;
                case "getLocation" -> owner.getBlockPos();
                case "hashCode" -> System.identityHashCode(proxy);
                case "equals" -> proxy == (args == null ? null : args[0]);
                case "toString" -> "AeronauticsSensorLink[" + owner.getBlockPos() + "," + channel + "]";
                default -> throw new UnsupportedOperationException(method.getName());
            };
        }

        /**
         * Looks up the first public static two-argument create on Couple by reflection. If the
         * class or method is missing, it throws IllegalStateException, so constructing the
         * Endpoint fails.
         */
        private Object createCouple(RedstoneLinkNetworkHandler.Frequency first,
                                    RedstoneLinkNetworkHandler.Frequency second) {
            try {
                Class<?> couple = Class.forName("net.createmod.catnip.data.Couple");
                for (Method method : couple.getMethods())
                    if (method.getName().equals("create") && Modifier.isStatic(method.getModifiers())
                            && method.getParameterCount() == 2)
                        return method.invoke(null, first, second);
                throw new NoSuchMethodException("Couple.create");
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Create Catnip Couple API is unavailable", exception);
            }
        }
    }

    /**
     * Equal when both frequencies are equal; used to group endpoints that share one network.
     */
    private record LinkKey(RedstoneLinkNetworkHandler.Frequency first,
                           RedstoneLinkNetworkHandler.Frequency second) {}
}
