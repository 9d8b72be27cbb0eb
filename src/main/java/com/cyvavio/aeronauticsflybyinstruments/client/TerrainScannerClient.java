package com.cyvavio.aeronauticsflybyinstruments.client;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

/**
 * Opens the advanced terrain scanner screen, or updates the angle of the one already open for the same
 * scanner.
 */
public final class TerrainScannerClient {
    private TerrainScannerClient() {
    }

    /**
     * Reuses an open screen for the same scanner and only updates its angle, which keeps its local
     * state. Any other screen is replaced by a new scanner screen.
     */
    public static void openOrUpdate(BlockPos position, int openingAngle) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.screen instanceof AdvancedTerrainScannerScreen screen
                && screen.position().equals(position)) {
            screen.acceptServerAngle(openingAngle);
        } else {
            minecraft.setScreen(new AdvancedTerrainScannerScreen(position, openingAngle));
        }
    }
}
