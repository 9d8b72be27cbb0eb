/*
 * Registers the terrain scanner angle packets: a client request to change an advanced scanner's
 * opening angle, and the server message that opens or refreshes the scanner screen. On the server,
 * the request is applied only after the player, chunk, distance, block entity type and angle range
 * checks pass, and the stored angle is then sent back. openConfiguration sends the same screen
 * message directly.
 */
package com.cyvavio.aeronauticsflybyinstruments.network;

import com.cyvavio.aeronauticsflybyinstruments.client.TerrainScannerClient;
import com.cyvavio.aeronauticsflybyinstruments.sensor.TerrainScanGeometry;
import com.cyvavio.aeronauticsflybyinstruments.sensor.TerrainScannerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class TerrainScannerNetwork {
	private TerrainScannerNetwork() {
	}

	public static void registerPayloads(RegisterPayloadHandlersEvent event) {
		PayloadRegistrar registrar = event.registrar("1");
		registrar.playToServer(TerrainScannerSetAnglePayload.TYPE, TerrainScannerSetAnglePayload.STREAM_CODEC,
				(payload, context) -> context.enqueueWork(() -> {
					if (!(context.player() instanceof ServerPlayer player)) {
						return;
					}
					BlockPos pos = payload.position();
					// 64.0 is a squared distance, so the player must be within 8 blocks of the
					// block's centre.
					if (!player.level().hasChunkAt(pos) || player.distanceToSqr(Vec3.atCenterOf(pos)) > 64.0) {
						return;
					}
					BlockEntity blockEntity = player.level().getBlockEntity(pos);
					// Scanners that are not advanced() reject every request, and both angle bounds
					// are inclusive.
					if (blockEntity instanceof TerrainScannerBlockEntity scanner && (scanner.advanced()
							&& payload.openingAngle() >= TerrainScanGeometry.MIN_APERTURE_DEGREES && payload.openingAngle() <= TerrainScanGeometry.MAX_APERTURE_DEGREES)) {
						scanner.setOpeningAngle(payload.openingAngle());
						// Replies with the value read back from the scanner, so the client shows
						// the stored angle rather than the requested one.
						PacketDistributor.sendToPlayer(player,
								new TerrainScannerScreenPayload(pos, scanner.openingAngle()));
					}
				}));
		registrar.playToClient(TerrainScannerScreenPayload.TYPE, TerrainScannerScreenPayload.STREAM_CODEC,
				(payload, context) -> context.enqueueWork(() -> {
					if (FMLEnvironment.dist == Dist.CLIENT) {
						TerrainScannerClient.openOrUpdate(payload.position(), payload.openingAngle());
					}
				}));
	}

	public static void openConfiguration(ServerPlayer player, BlockPos position, int openingAngle) {
		PacketDistributor.sendToPlayer(player, new TerrainScannerScreenPayload(position, openingAngle));
	}

}
