// Stand-in for Minecraft's StringUtil (host class, not the real game): chat-text helpers.
package net.minecraft.util;

public final class StringUtil {
    /** Chat allows every character except the section sign, control characters and DEL. */
    public static boolean isAllowedChatCharacter(char c) {
        return c != 167 && c >= ' ' && c != 127;
    }
}
