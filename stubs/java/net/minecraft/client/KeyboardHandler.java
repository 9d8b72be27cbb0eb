// Stand-in for Minecraft's KeyboardHandler (host class, not the real game): holds the clipboard text.
package net.minecraft.client;

public class KeyboardHandler {
    private String clipboard = "";

    public String getClipboard() {
        // Always empty here; the game reads the system clipboard.
        return clipboard;
    }
}
