/*
 * Opens a new `SensorOutputConfigScreen` for each received payload, replacing whatever screen is
 * currently shown.
 */
package com.cyvavio.aeronauticsflybyinstruments.client;

import com.cyvavio.aeronauticsflybyinstruments.network.SensorOutputScreenPayload;

import net.minecraft.client.Minecraft;

public final class SensorOutputClient {
    private SensorOutputClient() {
    }

    public static void openOrUpdate(SensorOutputScreenPayload packet) {
        Minecraft.getInstance().setScreen(new SensorOutputConfigScreen(packet));
    }
}
