/*
 * Finds the avionics network reachable through wire connectors. It starts either from an endpoint
 * block or from a connector and works breadth-first. Each connector adds its host endpoint and any
 * far-end connectors; docked partners of an endpoint join with it as one group. An unloaded block
 * marks the result incomplete, and once connectors plus endpoints go over the limit the walk stops
 * with LIMIT_EXCEEDED. Each call builds a new single-use Traversal, and the device positions it
 * reports are relative to the origin.
 */
package com.cyvavio.aeronauticsflybyinstruments.avionics;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public final class NetworkDiscovery {

    private NetworkDiscovery() {}

    /**
     * The origin endpoint itself is never counted as an endpoint, but its docked partners are.
     */
    public static NetworkSnapshot discover(
            BlockPos origin, NetworkAccess world, int maxVisitedBlocks) {
        return new Traversal(origin, world, maxVisitedBlocks, false).run();
    }

    /**
     * The starting connector's host is found as an endpoint during expansion like any other host,
     * unless that host is the origin.
     */
    public static NetworkSnapshot discoverFromConnector(
            BlockPos connector, NetworkAccess world, int maxVisitedBlocks) {
        return new Traversal(connector, world, maxVisitedBlocks, true).run();
    }

    private static final class Traversal {
        private final BlockPos origin;
        private final NetworkAccess world;
        private final int limit;
        /**
         * Connectors already queued; adding a position to this set is what stops it from being
         * expanded twice.
         */
        private final Set<BlockPos> connectors = new HashSet<>();
        private final Set<BlockPos> endpoints = new HashSet<>();
        private final ArrayDeque<BlockPos> pending = new ArrayDeque<>();
        /**
         * incomplete records that some needed block was unloaded; exceeded records that the visit
         * count went over the limit.
         */
        private boolean incomplete, exceeded;
        /**
         * Counts every far-end entry, including ones that are unloaded or that are not connectors.
         */
        private int wireEnds;
        private final boolean fromConnector;

        private Traversal(BlockPos origin, NetworkAccess world, int limit, boolean fromConnector) {
            if (limit < 1) throw new IllegalArgumentException("maxVisitedBlocks must be positive");
            this.origin = origin;
            this.world = world;
            this.limit = limit;
            this.fromConnector = fromConnector;
        }

        private NetworkSnapshot run() {
            if (fromConnector) {
                // If the origin is unloaded or is not a connector, nothing is queued, and the
                // result is disconnected rather than incomplete.
                if (world.isLoaded(origin) && world.wireConnector(origin) != null) {
                    visit(connectors, origin);
                }
            } else {
                seedFromEndpoint();
            }
            // When no connector or endpoint was found, an unloaded neighbour gives INCOMPLETE with
            // zero endpoints; otherwise the result is DISCONNECTED.
            if (pending.isEmpty() && endpoints.isEmpty() && !exceeded) {
                return incomplete
                        ? new NetworkSnapshot(NetworkStatus.INCOMPLETE, 0, List.of())
                        : NetworkSnapshot.disconnected();
            }
            // Stops as soon as the limit is passed, so a very large network costs at most about
            // limit + 1 visits.
            while (!pending.isEmpty() && !exceeded) {
                expandConnector(pending.removeFirst());
            }
            if (exceeded) {
                // The endpoint and wire counts reached so far are kept, but no device list is
                // given.
                return new NetworkSnapshot(
                        NetworkStatus.LIMIT_EXCEEDED, endpoints.size(), List.of(), wires());
            }
            NetworkStatus status = incomplete ? NetworkStatus.INCOMPLETE : NetworkStatus.CONNECTED;
            List<NetworkDevice> devices = new ArrayList<>();
            // An incomplete network still reports its endpoint count, but its device list is
            // empty.
            if (!incomplete) {
                for (BlockPos pos : endpoints) {
                    String type = world.endpointType(pos);
                    // Endpoints whose type now reads as null are counted but not listed.
                    if (type != null) {
                        devices.add(
                                new NetworkDevice(
                                        type,
                                        pos.getX() - origin.getX(),
                                        pos.getY() - origin.getY(),
                                        pos.getZ() - origin.getZ()));
                    }
                }
            }
            return new NetworkSnapshot(status, endpoints.size(), devices, wires());
        }

        private void seedFromEndpoint() {
            if (!world.isLoaded(origin)) {
                incomplete = true;
                return;
            }
            for (BlockPos member : group(origin)) {
                // The origin is skipped, while each newly added partner is counted toward the
                // limit.
                if (!member.equals(origin) && endpoints.add(member)) checkLimit();
                seedAround(member);
            }
        }

        /**
         * Looks at all six neighbours, and an unloaded neighbour makes the result incomplete.
         */
        private void seedAround(BlockPos device) {
            for (Direction direction : Direction.values()) {
                BlockPos adjacent = device.relative(direction);
                if (!world.isLoaded(adjacent)) {
                    incomplete = true;
                    continue;
                }
                NetworkAccess.WireConnectorView connector = world.wireConnector(adjacent);
                // Only connectors whose host is this device belong to it; a connector that merely
                // touches the device is ignored.
                if (connector != null && connector.host().equals(device)) {
                    visit(connectors, adjacent);
                }
            }
        }

        /**
         * Breadth-first closure over docked partners, starting with the device itself. Partners
         * that are loaded and have an endpoint type are added once each, and an unloaded partner
         * marks the result incomplete.
         */
        private Set<BlockPos> group(BlockPos device) {
            LinkedHashSet<BlockPos> group = new LinkedHashSet<>();
            ArrayDeque<BlockPos> queue = new ArrayDeque<>();
            group.add(device);
            queue.add(device);
            while (!queue.isEmpty()) {
                for (BlockPos partner : world.docked(queue.removeFirst())) {
                    if (!world.isLoaded(partner)) {
                        incomplete = true;
                    } else if (world.endpointType(partner) != null && group.add(partner)) {
                        queue.add(partner);
                    }
                }
            }
            return group;
        }

        private void expandConnector(BlockPos pos) {
            NetworkAccess.WireConnectorView connector = world.wireConnector(pos);
            if (connector == null) return;
            BlockPos host = connector.host();
            // An unloaded host makes the result incomplete but does not stop the far ends from
            // being followed.
            if (!world.isLoaded(host)) incomplete = true;
            else endpoint(host);
            for (BlockPos far : connector.farEnds()) {
                wireEnds++;
                if (!world.isLoaded(far)) incomplete = true;
                else if (world.wireConnector(far) != null) visit(connectors, far);
            }
        }

        private void endpoint(BlockPos pos) {
            // The origin, endpoints already found, and blocks without an endpoint type are
            // skipped, so each group is gathered only once.
            if (pos.equals(origin)
                    || endpoints.contains(pos)
                    || world.endpointType(pos) == null) {
                return;
            }
            for (BlockPos member : group(pos)) {
                if (!member.equals(origin) && endpoints.add(member)) checkLimit();
            }
        }

        private void visit(Set<BlockPos> kind, BlockPos pos) {
            if (kind.add(pos)) {
                pending.addLast(pos);
                checkLimit();
            }
        }

        private void checkLimit() {
            // Connectors and endpoints share one budget. For example, with a limit of 3, two
            // connectors and two endpoints give 4, which is over 3, so the walk stops.
            if (connectors.size() + endpoints.size() > limit) exceeded = true;
        }

        private int wires() {
            // Each wire is normally seen from both ends, so the count is halved and rounded up: 4
            // ends give 2 wires, and 3 ends also give 2.
            return (wireEnds + 1) / 2;
        }
    }
}
