/*
 * Opens the avionics computer screen for a payload, or passes the payload to the screen already
 * open when it shows the same block position, so that instance stays instead of being replaced.
 */
package com.cyvavio.aeronauticsflybyinstruments.client;

import com.cyvavio.aeronauticsflybyinstruments.network.AvionicsComputerScreenPayload;

import net.minecraft.client.Minecraft;

/** Client-only wrapper that opens or refreshes the avionics computer screen. */
public final class AvionicsComputerClient {
    /**
     * Static helper only; never instantiated.
     */
    private AvionicsComputerClient() {}

    public static void openOrUpdate(AvionicsComputerScreenPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        // The pattern match binds only when the current screen has this type; a different position
        // opens a fresh screen.
        if (minecraft.screen instanceof AvionicsComputerScreen open
                && open.position().equals(payload.position())) {
            open.accept(payload);
        } else {
            minecraft.setScreen(new AvionicsComputerScreen(payload));
        }
    }
}
