// Stand-in for Minecraft's StringUtil (host class, not the real game): chat-text helpers.
package net.minecraft.util;

public final class StringUtil {
    private StringUtil() {
    }

    /** Chat allows every character except the section sign, control characters and DEL. */
    public static boolean isAllowedChatCharacter(char c) {
        return c != 167 && c >= ' ' && c != 127;
    }

    public static String filterText(String text) {
        StringBuilder builder = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (isAllowedChatCharacter(c)) builder.append(c);
        }
        return builder.toString();
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isBlank(String text) {
        return text == null || text.isBlank();
    }

    public static String truncateStringIfNecessary(String text, int maxLength, boolean ellipsis) {
        if (text.length() <= maxLength) return text;
        return ellipsis && maxLength > 3 ? text.substring(0, maxLength - 3) + "..." : text.substring(0, maxLength);
    }
}
