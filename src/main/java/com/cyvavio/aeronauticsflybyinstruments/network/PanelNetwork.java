/*
 * Registers the panel packets and handles both directions. Server handlers look up the table block
 * entity at the sent position and check reach. Action and lamp-link handlers also compare the sent
 * token with the table's or module's current token before changing anything. Most accepted changes
 * end in open, which rebuilds a PanelScreenPayload from block-entity state and sends it back, so
 * the client screen always shows the server's view. Module rotation is kept twice: per player in
 * persistent NBT on the server, and in a static map on the client, synced at login and whenever
 * rotateClient sends a new value.
 */
package com.cyvavio.aeronauticsflybyinstruments.network;

import com.cyvavio.aeronauticsflybyinstruments.block.ModularTableBaseBlock;
import com.cyvavio.aeronauticsflybyinstruments.client.PanelClient;
import com.cyvavio.aeronauticsflybyinstruments.panel.LampIndication;
import com.cyvavio.aeronauticsflybyinstruments.panel.LampLinkData;
import com.cyvavio.aeronauticsflybyinstruments.panel.ModularTableBlockEntity;
import com.cyvavio.aeronauticsflybyinstruments.panel.ModuleRotation;
import com.cyvavio.aeronauticsflybyinstruments.panel.PanelGrid;
import com.cyvavio.aeronauticsflybyinstruments.panel.PanelInputData;
import com.cyvavio.aeronauticsflybyinstruments.panel.TableInteraction;
import com.cyvavio.aeronauticsflybyinstruments.panel.TablePanel;
import com.cyvavio.aeronauticsflybyinstruments.sensor.SensorOutputConfig;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Panel UI network layer. Server handlers re-derive every surface from authoritative BlockEntity state.
 */
public final class PanelNetwork {
    /**
     * NBT key under the "PlayerPersisted" compound that holds one int rotation per module type.
     */
    private static final String ROTATION_KEY = "AeronauticsFlyByInstrumentsModuleRotation";
    /**
     * Client-side rotation cache keyed by module type. It is concurrent because the sync handler
     * writes it straight from the network handler, without enqueueWork, while rotateClient and
     * heldRotation read it from client code.
     */
    private static final Map<String, Integer> CLIENT_ROTATIONS = new ConcurrentHashMap<>();

    private PanelNetwork() {}

    public static void registerPayloads(final RegisterPayloadHandlersEvent event) {
        // Protocol version string for this registrar; client and server must register the same one
        // for these payloads to be accepted.
        PayloadRegistrar registrar = event.registrar("4");
        registrar.playToServer(SetModuleRotationPayload.TYPE, SetModuleRotationPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    // Only types listed in ModuleRotation.TYPES are stored, so arbitrary type
                    // strings from the client never become keys in the player's saved data.
                    if (ModuleRotation.TYPES.contains(payload.moduleType()))   storeRotation(context.player(), payload.moduleType(), payload.rotation());
                }));
        registrar.playToClient(SyncModuleRotationPayload.TYPE, SyncModuleRotationPayload.STREAM_CODEC,
                (payload, context) -> CLIENT_ROTATIONS.put(payload.moduleType(), ModuleRotation.normalize(payload.rotation())));
        registrar.playToServer(PanelActionPayload.TYPE, PanelActionPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player)       handle(payload, player);
                }));
        registrar.playToServer(ConfigureLampLinkPayload.TYPE, ConfigureLampLinkPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player)       handleLampLink(payload, player);
                }));
        registrar.playToServer(PanelScrollPayload.TYPE, PanelScrollPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player)       scroll(payload, player);
                }));
        registrar.playToClient(PanelScreenPayload.TYPE, PanelScreenPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    // The dist check keeps PanelClient from being loaded on a dedicated server.
                    if (FMLEnvironment.dist == Dist.CLIENT)
                        PanelClient.open(payload);
                }));
    }

    public static void onPlayerLoggedIn(final PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;
        // Sends one sync per known type at login; a type never stored reads as 0 through
        // heldRotation.
        for (String type : ModuleRotation.TYPES)      PacketDistributor.sendToPlayer(player, new SyncModuleRotationPayload(type, heldRotation(player, type)));
    }


    /**
     * Returns 0 for a null player. On the client it reads the cache, and on the server it reads
     * the saved NBT, where missing compounds or keys read as 0.
     */
    public static int heldRotation(final Player player, final String type) {
        if (player == null)
            return 0;
        if (player.level() != null && player.level().isClientSide)        return CLIENT_ROTATIONS.getOrDefault(type, 0);
        return ModuleRotation.normalize(player.getPersistentData().getCompound("PlayerPersisted").getCompound(ROTATION_KEY).getInt(type));
    }

    private static void storeRotation(final Player player, final String type, final int rotation) {
        // getCompound hands back a new detached empty tag when a key is absent. For that reason
        // both nested tags are put back at the end; without those puts, a player's first stored
        // rotation would be lost.
        CompoundTag data = player.getPersistentData();
        CompoundTag persisted = data.getCompound("PlayerPersisted");
        CompoundTag rotations = persisted.getCompound(ROTATION_KEY);
        rotations.putInt(type, ModuleRotation.normalize(rotation));
        persisted.put(ROTATION_KEY, rotations);
        data.put("PlayerPersisted", persisted);
    }

    public static int rotateClient(final String type, final int step) {
        // Updates the local cache before the server has stored anything, then sends the normalized
        // value, which the server normalizes again.
        int rotation = ModuleRotation.normalize(CLIENT_ROTATIONS.getOrDefault(type, 0) + step);
        CLIENT_ROTATIONS.put(type, rotation);
        PacketDistributor.sendToServer(new SetModuleRotationPayload(type, rotation));
        return rotation;
    }


    /**
     * A null selection opens the general panel for the whole table, and otherwise the screen for
     * one module; nothing is sent if the player is out of reach.
     */
    public static void open(final ServerPlayer player, final ModularTableBlockEntity table, final TablePanel.Placed selected) {
        if (!canReach(player, table))
            return;

        boolean general = selected == null;
        PanelGrid.Module module = general ? null : selected.module();
        // Only lamp, buzzer and fms modules count toward the general panel's module list.
        List<TablePanel.Placed> listed = TablePanel.of(table).modules()
                .stream()
                .filter(m -> ModularTableBlockEntity.isLampModule(m.module())
                || m.module().type().equals("buzzer")
                || m.module().type().equals("fms"))
                .toList();
        List<TablePanel.Placed> lit = listed.stream().filter(m -> ModularTableBlockEntity.isLampModule(m.module()) && m.owner().isModuleActive(m.module())).toList();
        // active counts every listed module that is active, while lit holds only active lamps,
        // since only lamps go into the summary.
        int active = (int) listed.stream().filter(m -> m.owner().isModuleActive(m.module())).count();
        // Each lit lamp becomes "type,column,row,indication,color" with a lower-case color, and
        // entries are joined by ";". For example, two lit lamps give two such groups separated by
        // one semicolon. The summary is empty for module screens.
        String summary = general ? lit.stream().map(m -> m.module().type() + ","
                + m.column() + "," + m.row() + "," + m.owner().indication(m.module()) + ","
                + m.owner().lampColor(m.module()).name().toLowerCase(Locale.ROOT)).collect(Collectors.joining(";")) : "";
        // Link settings are read only for a selected lamp; every other screen gets a default
        // LampLinkData.
        LampLinkData link = !general && ModularTableBlockEntity.isLampModule(module) ? selected.owner().lampLinkDataAt(
                module.column(), module.row())
                : new LampLinkData();
        // The general screen uses column and row -1, volume 100 and the table's interaction token.
        // A module screen carries the owner's token for that module instead. Later actions must
        // echo the matching token back.
        PacketDistributor.sendToPlayer(player, new PanelScreenPayload(table.getBlockPos(),
                general ? -1 : selected.column(), general ? -1 : selected.row(),
                general ? "" : module.type(), general ? "" : selected.owner().indication(module),
                general ? 100 : module.buzzerVolume(), table.panelStatusId(), table.muted(), general ? listed.size() : 1,
                general ? active : selected.owner().isModuleActive(module) ? 1 : 0,
                summary, general ? table.interactionToken() : selected.owner().moduleToken(module.column(), module.row()),
                link.frequencies().first(), link.frequencies().second(), link.minPower(),
                link.color().name().toLowerCase(Locale.ROOT)));
    }

    /**
     * A zero direction is ignored. The target module is resolved on the server from the face and
     * hit point, not from a cell sent by the client.
     */
    private static void scroll(final PanelScrollPayload p, final ServerPlayer player) {
        if (p.direction() == 0 || !player.level().hasChunkAt(p.position()) || !(player.level().getBlockEntity(
                p.position()) instanceof ModularTableBlockEntity table) || !canReach(player, table))
            return;
        TablePanel.Placed selected = TableInteraction.target(table, p.face(), p.hit()).module();
        if (selected == null)
            return;
        var module = selected.module();
        var owner = selected.owner();
        boolean wrench = ModularTableBaseBlock.isCreateWrench(player.getMainHandItem());
        // Dials step on any scroll unless the player holds a module item, and no wrench is needed.
        if ("dial".equals(module.type()) && !TableInteraction.isModule(
                player.getMainHandItem())) {
            owner.stepDialModule(module.column(), module.row(), p.direction());
            return;
        }
        // All remaining scroll adjustments require a main-hand item accepted by isCreateWrench.
        if (!wrench)
            return;
        if (ModularTableBlockEntity.isLampModule(module)) {
            owner.setIndication(module.column(), module.row(), LampIndication.next("lamp",
                    owner.indication(module), p.direction()));
        } else if (module.type().equals("buzzer")) {
            // Volume moves in steps of 10 and is clamped to 0..100. For example, 95 scrolled up
            // gives 105, clamped to 100; 5 scrolled down gives -5, clamped to 0.
            owner.setBuzzerVolume(module.column(), module.row(),
                    Math.clamp(module.buzzerVolume() + (p.direction() > 0 ? 10 : -10), 0, 100));
        }
    }

    private static void handleLampLink(final ConfigureLampLinkPayload p, final ServerPlayer player) {
        // Columns and rows outside 0..767 are rejected before any lookup.
        int limit = 768;
        if (p.column() < 0 || p.column() >= limit || p.row() < 0 || p.row() >= limit || !player.level()
                .hasChunkAt(p.position()) || !(player.level().getBlockEntity(
                        p.position()) instanceof ModularTableBlockEntity clicked) || !canReach(
                                player, clicked))
            return;
        TablePanel panel = TablePanel.of(clicked);
        // The sent cell is resolved to a placed module, and the token and link config are then
        // keyed by that module's own column and row rather than by the sent cell.
        TablePanel.Placed selected = panel.at(p.column(), p.row()).orElse(null);
        if (selected == null || !ModularTableBlockEntity.isLampModule(selected.module()))
            return;
        // The owner holds the module and its token. The clicked table is still used for reaching
        // and for reopening the screen.
        ModularTableBlockEntity table = selected.owner();
        int column = selected.module().column();
        int row = selected.module().row();
        UUID expectedToken = table.moduleToken(column, row);
        if (expectedToken == null || !expectedToken.equals(p.interactionToken()))
            return;
        // Any color string other than "red" is stored as amber.
        LampIndication.Color color = "red".equals(p.color()) ? LampIndication.Color.RED : LampIndication.Color.AMBER;
        table.setLampLinkConfig(column, row, new SensorOutputConfig.FrequencyPair(
                p.first(), p.second()), p.minPower(), color);
        // Looks the module up again after the change, so the reopened screen shows the new link
        // settings.
        open(player, clicked, panel.at(p.column(), p.row()).orElse(null));
    }

    private static boolean canReach(final ServerPlayer player, final ModularTableBlockEntity table) {
        return TableInteraction.canReach(player, table);
    }

    /**
     * Column and row must both be -1 for the general panel, or both lie in 0..767 for a module.
     * For example, (-1, 3) is rejected.
     */
    private static void handle(final PanelActionPayload p, final ServerPlayer player) {
        int limit = 768;
        if (p.column() < -1 || p.column() >= limit || p.row() < -1 || p.row() >= limit
                || (p.column() == -1) != (p.row() == -1) || !player.level().hasChunkAt(
                        p.position()))
            return;

        var blockEntity = player.level().getBlockEntity(p.position());
        if (!(blockEntity instanceof ModularTableBlockEntity clicked) || !canReach(player,
                clicked))
            return;

        boolean generalPanel = p.column() == -1;
        boolean tableAction = generalPanel || p.action().equals("open_module");
        TablePanel panel = TablePanel.of(clicked);
        TablePanel.Placed selected = generalPanel ? null : panel.at(p.column(), p.row()).orElse(null);
        if (!generalPanel && selected == null)
            return;
        ModularTableBlockEntity table = generalPanel ? clicked : selected.owner();
        int column = generalPanel ? -1 : selected.module().column();
        int row = generalPanel ? -1 : selected.module().row();
        // Table-level actions, meaning anything from the general panel and open_module, check the
        // clicked table's interaction token; that is the token the general screen was sent. Every
        // other action checks the owner's token for the selected module.
        UUID expectedToken = tableAction ? clicked.interactionToken()
                : table.moduleToken(column, row);
        if (expectedToken == null || !expectedToken.equals(p.interactionToken()))
            return;

        switch (p.action()) {
            case "refresh" -> {
                // Refresh only applies to the general panel; a module screen is reopened by the
                // actions that change it.
                if (generalPanel)
                    open(player, clicked, null);
            }
            case "indication" -> {
                if (generalPanel)
                    return;
                table.setIndication(column, row, p.channel());
                // Reopens the module screen so the client sees the indication that was just set.
                open(player, clicked, panel.at(p.column(), p.row()).orElse(null));
            }
            case "volume" -> {
                // Volumes outside 0..100 are dropped, and no screen is resent after a volume
                // change.
                if (generalPanel || p.volume() < 0 || p.volume() > 100)
                    return;
                table.setBuzzerVolume(column, row, p.volume());
            }
            case "test" -> {
                if (generalPanel)
                    panel.testPanel();
            }
            case "test_buzzer" -> {
                // A buzzer test needs a module screen, a volume in 0..100 and a module whose type
                // is buzzer.
                if (generalPanel || p.volume() < 0 || p.volume() > 100 || !selected.module().type().equals(
                        "buzzer"))
                    return;
                table.testBuzzer(column, row, p.volume());
            }
            case "open_module" -> {
                if (generalPanel)
                    return;
                PanelGrid.Module module = selected.module();
                // open_module dispatches by module type: lamps and buzzers get this panel screen,
                // fms modules get FmsNetwork, input types get PanelInputNetwork, and any other
                // type gets nothing.
                if (ModularTableBlockEntity.isLampModule(module) || module.type().equals(
                        "buzzer"))
                    open(player, clicked, selected);
                else if (module.type().equals("fms"))
                    FmsNetwork.open(player, table.getBlockPos(), column, row, table);
                else if (PanelInputData.isInputType(module.type()))
                    PanelInputNetwork.open(player, clicked, selected);
            }
            case "mute" -> {
                if (generalPanel)
                    panel.setMuted(true);
            }
            case "unmute" -> {
                if (generalPanel)
                    panel.setMuted(false);
            }
            default -> {
            }
        }
        // Test, mute and unmute change state shown on the general panel, so that panel is resent
        // after the switch.
        if (generalPanel && List.of("test", "mute", "unmute").contains(p.action()))
            open(player, clicked, null);
    }
}
