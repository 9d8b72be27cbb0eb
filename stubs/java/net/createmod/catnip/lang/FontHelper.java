// Stand-in for Catnip's FontHelper (host class, not the real library): tooltip colour palettes.
package net.createmod.catnip.lang;

import net.minecraft.ChatFormatting;

public final class FontHelper {
    /** A text palette: primary colour for plain text, highlight colour for emphasised text. */
    public record Palette(ChatFormatting primary, ChatFormatting highlight) {
        public static final Palette STANDARD_CREATE = new Palette(ChatFormatting.GRAY, ChatFormatting.GOLD);
    }
}
