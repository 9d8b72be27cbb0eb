/*
 * Registers the sensor output configuration packets and handles them. The server sends a
 * SensorOutputScreenPayload to open or refresh the client screen, and the client sends an
 * ApplySensorOutputConfigPayload back. Both handlers defer their work through enqueueWork so it
 * runs on the main thread. On the server, apply checks chunk, block entity, reach and kind before
 * any change, and a request that fails a check is dropped silently.
 */
package com.cyvavio.aeronauticsflybyinstruments.network;

import com.cyvavio.aeronauticsflybyinstruments.avionics.ScannerSide;
import com.cyvavio.aeronauticsflybyinstruments.client.SensorOutputClient;
import com.cyvavio.aeronauticsflybyinstruments.panel.PanelSpatial;
import com.cyvavio.aeronauticsflybyinstruments.sensor.RadarAltimeterBlockEntity;
import com.cyvavio.aeronauticsflybyinstruments.sensor.SensorOutputConfig;
import com.cyvavio.aeronauticsflybyinstruments.sensor.TerrainScanGeometry;
import com.cyvavio.aeronauticsflybyinstruments.sensor.TerrainScannerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class SensorOutputNetwork {
	private SensorOutputNetwork() {
	}

	public static void registerPayloads(RegisterPayloadHandlersEvent event) {
		PayloadRegistrar registrar = event.registrar("1");
		registrar.playToServer(ApplySensorOutputConfigPayload.TYPE, ApplySensorOutputConfigPayload.STREAM_CODEC,
				(payload, context) -> context.enqueueWork(() -> apply(payload, context.player())));
		registrar.playToClient(SensorOutputScreenPayload.TYPE, SensorOutputScreenPayload.STREAM_CODEC,
				(payload, context) -> context.enqueueWork(() -> {
					// The dist check keeps the client screen code from being reached on a
					// dedicated server.
					if (FMLEnvironment.dist == Dist.CLIENT) {
						SensorOutputClient.openOrUpdate(payload);
					}
				}));
	}

	public static void open(ServerPlayer player, BlockPos pos, String kind, int angle, SensorOutputConfig config) {
		// Sends an empty string as the side.
		open(player, pos, kind, angle, "", config);
	}

	public static void open(ServerPlayer player, BlockPos pos, String kind, int angle, String side,
			SensorOutputConfig config) {
		PacketDistributor.sendToPlayer(player, new SensorOutputScreenPayload(pos, kind, angle, side, config));
	}

	private static void apply(ApplySensorOutputConfigPayload payload, Player contextPlayer) {
		if (!(contextPlayer instanceof ServerPlayer player)) {
			return;
		}
		BlockPos pos = payload.position();
		if (!player.level().hasChunkAt(pos)) {
			return;
		}
		BlockEntity blockEntity = player.level().getBlockEntity(pos);
		if (blockEntity == null || !PanelSpatial.canReach(player, blockEntity)) {
			return;
		}
		String kind = payload.kind();
		// The kind must match the block entity found: "altimeter" for a radar altimeter, or
		// "advanced" or "terrain" for a scanner depending on its advanced() flag; any other
		// pairing changes nothing.
		if (blockEntity instanceof RadarAltimeterBlockEntity altimeter && kind.equals("altimeter")) {
			if (altimeter.validOutputConfig(payload.config())) {
				altimeter.applyOutputConfig(payload.config());
			}
		} else if (blockEntity instanceof TerrainScannerBlockEntity scanner
				&& kind.equals(scanner.advanced() ? "advanced" : "terrain")) {
			// The opening angle is only checked, and later only set, for advanced scanners; for
			// other scanners it is ignored.
			boolean validAngle = !scanner.advanced()
					|| (payload.openingAngle() >= TerrainScanGeometry.MIN_APERTURE_DEGREES && payload.openingAngle() <= TerrainScanGeometry.MAX_APERTURE_DEGREES);
			// Angle and config are both validated before anything is written, so a rejected
			// request leaves the scanner unchanged.
			if (validAngle && scanner.validOutputConfig(payload.config())) {
				if (scanner.advanced()) {
					scanner.setOpeningAngle(payload.openingAngle());
				}
				// If the side string does not parse, the current side is kept.
				ScannerSide.parse(payload.side())
						.ifPresent(scanner::setSide);
				scanner.applyOutputConfig(payload.config());
			}
		}
	}

}
