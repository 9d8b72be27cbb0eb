/*
 * Serves the client's wiring view over the network: status requests name connector positions and
 * get back a WiringStatusPayload, and cut requests remove a named cable route. Each server handler
 * runs through enqueueWork and acts only for a ServerPlayer. Both server paths measure squared
 * distance from the player's eyes with Sable.HELPER.distanceSquaredWithSubLevels, against
 * VIEW_RANGE for status and CUT_REACH for cuts. hostIsDevice is a separate query about a wire
 * node's host block.
 */
package com.cyvavio.aeronauticsflybyinstruments.network;

import com.cyvavio.aeronauticsflybyinstruments.avionics.AvionicsEndpoints;
import com.cyvavio.aeronauticsflybyinstruments.avionics.AvionicsNetworkManager;
import com.cyvavio.aeronauticsflybyinstruments.avionics.NetworkSnapshot;
import com.cyvavio.aeronauticsflybyinstruments.client.WiringView;
import com.cyvavio.aeronauticsflybyinstruments.wire.WireMaintenance;
import com.cyvavio.aeronauticsflybyinstruments.wire.WireNodeBlock;
import com.cyvavio.aeronauticsflybyinstruments.wire.WireNodeBlockEntity;
import com.cyvavio.aeronauticsflybyinstruments.wire.WirePath;
import com.cyvavio.aeronauticsflybyinstruments.wire.WireRoute;

import dev.ryanhcode.sable.Sable;

import java.util.ArrayList;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Networking for the wiring view: status queries and cable cuts.
 */
public final class WireNetwork {
	/**
	 * Distance in blocks within which connector status is reported; the literal 9216.0 in
	 * answerStatus is its square (48 * 48), so the two must change together.
	 */
	public static final double VIEW_RANGE = 48.0;
	/**
	 * Largest eye distance in blocks to any centre-line point of a cable that still allows a cut;
	 * it is compared squared, so 64.
	 */
	private static final double CUT_REACH = 8.0;

	private WireNetwork() {}

	public static void registerPayloads(RegisterPayloadHandlersEvent event) {
		PayloadRegistrar registrar = event.registrar("1");
		registrar.playToServer(WiringStatusRequestPayload.TYPE, WiringStatusRequestPayload.STREAM_CODEC,
				(payload, context) -> context.enqueueWork(() -> {
					if (context.player() instanceof ServerPlayer player) {
						answerStatus(player, payload);
					}
				}));
		registrar.playToServer(CutWirePayload.TYPE, CutWirePayload.STREAM_CODEC,
				(payload, context) -> context.enqueueWork(() -> {
					if (context.player() instanceof ServerPlayer player) {
						cut(player, payload);
					}
				}));
		registrar.playToClient(WiringStatusPayload.TYPE, WiringStatusPayload.STREAM_CODEC,
				(payload, context) -> context.enqueueWork(() -> {
					if (FMLEnvironment.dist == Dist.CLIENT) {
						WiringView.acceptStatus(payload);
					}
				}));
	}

	private static void answerStatus(ServerPlayer player, WiringStatusRequestPayload payload) {
		ServerLevel level = player.serverLevel();
		ArrayList<WiringStatusPayload.Entry> entries = new ArrayList<>();
		// Positions that are unloaded, not connector nodes, or farther than 48 blocks are skipped
		// silently, so the reply may hold fewer entries than were requested.
		for (BlockPos pos : payload.connectors()) {
			if (!level.isLoaded(pos) || !(level.getBlockEntity(pos) instanceof WireNodeBlockEntity node)
					|| !node.isConnector()
					|| Sable.HELPER.distanceSquaredWithSubLevels(level, player.getEyePosition(),
							Vec3.atCenterOf(pos)) > 9216.0) {
				continue;
			}
			NetworkSnapshot snapshot = AvionicsNetworkManager.connectorSnapshot(level, pos);
			// Status travels as its enum ordinal, so the client must decode it against the same
			// constant order.
			entries.add(new WiringStatusPayload.Entry(pos, snapshot.status().ordinal(), snapshot.endpointCount()));
		}
		// A reply is always sent, even when the list is empty.
		PacketDistributor.sendToPlayer(player, new WiringStatusPayload(entries));
	}

	private static void cut(ServerPlayer player, CutWirePayload payload) {
		ServerLevel level = player.serverLevel();
		BlockPos holder = payload.holder();
		if (!level.isLoaded(holder) || !(level.getBlockEntity(holder) instanceof WireNodeBlockEntity node)) {
			return;
		}
		// Only the first route on the holder node whose id matches is cut.
		Optional<WireRoute> route = node.routes().stream()
				.filter(candidate -> candidate.id().equals(payload.route()))
				.findFirst();
		if (route.isEmpty()) {
			return;
		}
		// Reach check against any point along the cable's centre line
		boolean near = false;
		for (Vec3 point : WirePath.centreLine(level, holder, route.get())) {
			// Centre-line points are offsets from the holder's lower corner, so each is shifted
			// into world coordinates before the distance test.
			Vec3 world = Vec3.atLowerCornerOf(holder).add(point);
			if (Sable.HELPER.distanceSquaredWithSubLevels(level, player.getEyePosition(), world)
					<= CUT_REACH * CUT_REACH) {
				near = true;
				break;
			}
		}
		if (!near) {
			return;
		}
		ItemStack refund = WireMaintenance.cutEverywhere(level, holder, route.get());
		// Players with instabuild get no refund; everyone else receives the returned stack through
		// placeItemBackInInventory.
		if (!player.getAbilities().instabuild) {
			player.getInventory().placeItemBackInInventory(refund);
		}
		// A null player sends the sound to every nearby player, the cutter included.
		level.playSound(null, holder, SoundEvents.CHAIN_BREAK, SoundSource.BLOCKS, 0.8F, 1.2F);
	}

	/** Whether the node's host is an avionics device. */
	public static boolean hostIsDevice(Level level, WireNodeBlockEntity node) {
		// Returns false when the host's chunk is not loaded, without reading its block entity.
		BlockPos host = WireNodeBlock.host(node.getBlockState(), node.getBlockPos());
		return level.isLoaded(host) && AvionicsEndpoints.typeOf(level.getBlockEntity(host)) != null;
	}
}
