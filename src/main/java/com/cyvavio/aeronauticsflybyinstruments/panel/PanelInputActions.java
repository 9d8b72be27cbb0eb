/*
 * Turns a panel input's stored configuration into server-side effects when a switch latches, a
 * button is pressed or a dial is set. Each apply method branches on the configured action.
 * Redstone-link actions go back to the originating table through notifyLinkPowerChanged. GPWS
 * actions go to the first avionics computer on the panel's connected control network. FMS actions
 * go to an FMS module found first among the panel's own modules and then on joined tables. Targets
 * are looked up again on every call, and an action whose target is missing or unloaded does
 * nothing, except the GPWS test, which falls back to testing the panel.
 */
package com.cyvavio.aeronauticsflybyinstruments.panel;

import com.cyvavio.aeronauticsflybyinstruments.avionics.AlertChannel;
import com.cyvavio.aeronauticsflybyinstruments.avionics.AvionicsComputerBlockEntity;
import com.cyvavio.aeronauticsflybyinstruments.avionics.AvionicsNetworkManager;
import com.cyvavio.aeronauticsflybyinstruments.avionics.GpwsSensitivity;
import com.cyvavio.aeronauticsflybyinstruments.avionics.NetworkDevice;
import com.cyvavio.aeronauticsflybyinstruments.avionics.NetworkStatus;
import com.cyvavio.aeronauticsflybyinstruments.fms.FmsWaypoint;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * Applies the server-side behaviour of the switch/button/dial controls.
 */
public final class PanelInputActions {
    private PanelInputActions() {
    }

    /**
     * The first loaded Avionics Computer wired into the same control network as the panel, if any.
     */
    public static Optional<AvionicsComputerBlockEntity> findAvionicsComputer(ServerLevel level,
            TablePanel panel) {
        // The source supplies the network's origin position and topology. Device coordinates are
        // offsets from that origin, which is why the loop below adds them to source.position().
        ModularTableBlockEntity.NetworkSource source = ModularTableBlockEntity.connectedSource(
                level, panel);
        // Any status other than CONNECTED yields empty, so a panel on a broken or absent network
        // cannot reach a computer.
        if (source.topology().status() != NetworkStatus.CONNECTED) {
            return Optional.empty();
        }
        for (NetworkDevice device : source.topology().devices()) {
            if (!"avionics_computer".equals(device.type())) {
                continue;
            }
            BlockPos pos = source.position().offset(device.x(), device.y(), device.z());
            // Devices in unloaded chunks are skipped without reading their block entity. So is a
            // position whose block entity is not an avionics computer. The search then moves on,
            // so a later device can still match.
            if (!level.hasChunkAt(pos) || !(level.getBlockEntity(pos)
                    instanceof AvionicsComputerBlockEntity computer)) {
                continue;
            }
            return Optional.of(computer);
        }
        return Optional.empty();
    }

    /** Drives the avionics layer (or the redstone link) from a latched switch. */
    public static void applySwitch(ServerLevel level, ModularTableBlockEntity origin, int cellKey,
            PanelInputData data) {
        ModularTableBlockEntity table = origin;
        switch (data.switchAction()) {
            case REDSTONE_LINK -> table.notifyLinkPowerChanged(cellKey);
            // When no computer is found the switch position is simply not forwarded. Nothing
            // records it for later.
            case GPWS_INHIBIT -> findAvionicsComputer(level, TablePanel.of(table))
                    .ifPresent(computer -> {
                        // The "all" target toggles every channel at once. Otherwise the target is
                        // matched against channel ids, and an id that matches no channel changes
                        // nothing.
                        if (PanelInputData.GPWS_TARGET_ALL.equals(data.gpwsTarget())) {
                            computer.setAllInhibited(data.switchOn());
                            return;
                        }
                        for (AlertChannel channel : AlertChannel.values()) {
                            if (channel.id().equals(data.gpwsTarget())) {
                                computer.setInhibited(channel, data.switchOn());
                                break;
                            }
                        }
                    });
            // LUA_INPUT switches have no server-side effect here. Their state is only read as
            // script input.
            case LUA_INPUT -> {
            }
        }
    }

    /** Fires a pressed button (panel silence, GPWS test or FMS action). */
    public static void applyButton(ServerLevel level, ModularTableBlockEntity origin,
            PanelInputData data, @Nullable ServerPlayer player) {
        ModularTableBlockEntity table = origin;
        TablePanel panel = TablePanel.of(table);
        switch (data.buttonAction()) {
            case REDSTONE_LINK_PULSE -> {
                // No action on press here. The case stays explicit so every action is a
                // deliberate choice.
            }
            case SILENCE_PANEL -> {
                panel.setMuted(true);
                // The acknowledgement message needs a player, but the mute is applied even when
                // none is given.
                if (player != null) {
                    player.displayClientMessage(Component.translatable(
                            "message.aeronautics_fly_by_instruments.panel.acknowledged"), true);
                }
            }
            case GPWS_TEST -> {
                Optional<AvionicsComputerBlockEntity> computer = findAvionicsComputer(level, panel);
                // With a computer present the self-test runs there. The panel's own test is used
                // only when no computer is on the network.
                if (computer.isPresent()) {
                    computer.get().startTest();
                } else {
                    // No avionics computer on the network: test the panel itself.
                    panel.testPanel();
                }
            }
            case FMS_CYCLE -> findFms(level, panel).ifPresent(fms -> {
                List<FmsWaypoint> waypoints = fms.fms().data().waypoints();
                if (waypoints.isEmpty()) {
                    return;
                }
                UUID selected = fms.fms().data().selectedWaypointId().orElse(null);
                // The index stays -1 when nothing is selected or the selected id is no longer in
                // the list, so (-1 + 1) % size picks the first waypoint. With 3 waypoints and
                // index 2 selected, (2 + 1) % 3 = 0 wraps back to the first.
                int index = -1;
                for (int i = 0; i < waypoints.size(); i++) {
                    if (waypoints.get(i).id().equals(selected)) {
                        index = i;
                        break;
                    }
                }
                FmsWaypoint next = waypoints.get((index + 1) % waypoints.size());
                // The selection is written through the table that owns the FMS module, addressed
                // by the module's column and row.
                fms.owner().selectFmsWaypoint(fms.fms().column(), fms.fms().row(), next.id());
            });
            // Passing null as the waypoint id clears the selection.
            case FMS_CLEAR -> findFms(level, panel).ifPresent(fms ->
                    fms.owner().selectFmsWaypoint(fms.fms().column(), fms.fms().row(), null));
            case LUA_INPUT -> {
                // No action on press here. Kept explicit so a new action is not silently ignored.
            }
        }
    }

    /** Drives the avionics layer (or the redstone link) from a dialled setting. */
    public static void applyDial(ServerLevel level, ModularTableBlockEntity origin, int cellKey,
            PanelInputData data) {
        ModularTableBlockEntity table = origin;
        switch (data.dialAction()) {
            case REDSTONE_LINK -> table.notifyLinkPowerChanged(cellKey);
            case GPWS_SENSITIVITY -> findAvionicsComputer(level, TablePanel.of(table))
                    .ifPresent(computer -> {
                        // The dial's value is mapped to a sensitivity level. 0 maps to LOW and 2
                        // to HIGH. Every other value, including 1, maps to NORMAL. For this action
                        // PanelInputData caps the dial at 0..2.
                        GpwsSensitivity sensitivity = switch (data.dialValue()) {
                            case 0 -> GpwsSensitivity.LOW;
                            case 2 -> GpwsSensitivity.HIGH;
                            default -> GpwsSensitivity.NORMAL;
                        };
                        computer.setSensitivity(sensitivity);
                    });
            // LUA_INPUT dials have no server-side effect. Their position is only script input.
            case LUA_INPUT -> {
            }
        }
    }

    /**
     * Pairs an FMS module's location with the table that owns it, because selection changes must
     * be made through that owner.
     */
    private record FmsTarget(ModularTableBlockEntity owner, ModularTableBlockEntity.FmsModuleAt fms) {
    }

    /**
     * The first FMS this panel can operate: one of the panel's own modules, otherwise the first FMS
     * on the joined tables of the same control network.
     */
    private static Optional<FmsTarget> findFms(ServerLevel level, TablePanel panel) {
        // Modules placed on the panel itself win over any FMS elsewhere on the network.
        Optional<FmsTarget> local = firstFms(panel);
        if (local.isPresent()) {
            return local;
        }
        ModularTableBlockEntity.NetworkSource source = ModularTableBlockEntity.connectedSource(
                level, panel);
        if (source.topology().status() != NetworkStatus.CONNECTED) {
            return Optional.empty();
        }
        // Tables that already belong to this panel are excluded, since firstFms has already
        // covered their modules.
        HashSet<ModularTableBlockEntity> members = new HashSet<>(panel.members());
        ArrayList<ModularTableBlockEntity> tables = new ArrayList<>();
        // The topology's device list is passed through withJoinedTables before filtering. Only
        // entries of type modular_table are considered, and only when their chunk is loaded.
        for (NetworkDevice device : AvionicsNetworkManager.withJoinedTables(level,
                source.position(), source.topology().devices())) {
            if (!"modular_table".equals(device.type())) {
                continue;
            }
            BlockPos pos = source.position().offset(device.x(), device.y(), device.z());
            if (!level.hasChunkAt(pos) || !(level.getBlockEntity(pos)
                    instanceof ModularTableBlockEntity table)
                    || members.contains(table)) {
                continue;
            }
            tables.add(table);
        }
        // Walk joined tables in a stable order so the same FMS is always chosen.
        tables.sort(Comparator.comparingLong(table -> table.getBlockPos().asLong()));
        for (ModularTableBlockEntity table : tables) {
            // The first table in position order that has any FMS module decides the result, and
            // its first module is used.
            List<ModularTableBlockEntity.FmsModuleAt> fms = table.fmsModules();
            if (!fms.isEmpty()) {
                return Optional.of(new FmsTarget(table, fms.get(0)));
            }
        }
        return Optional.empty();
    }

    private static Optional<FmsTarget> firstFms(TablePanel panel) {
        for (TablePanel.Placed placed : panel.modules()) {
            // Only modules typed "fms" are checked. If fmsAt finds nothing at that cell, the
            // search continues with the next module instead of giving up.
            if (!"fms".equals(placed.module().type())) {
                continue;
            }
            Optional<ModularTableBlockEntity.FmsModuleAt> found = placed.owner().fmsAt(
                    placed.module().column(), placed.module().row());
            if (found.isPresent()) {
                return Optional.of(new FmsTarget(placed.owner(), found.get()));
            }
        }
        return Optional.empty();
    }
}
