// Stand-in for Minecraft's GuiGraphics (host class, not the real game): paints fills, outlines, text and item boxes onto an ARGB image through the pose stack, and records the text and items drawn.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class GuiGraphics {
    private static Boolean awtText;

    private final BufferedImage image;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource;
    private final List<String> drawnText = new ArrayList<>();
    private final List<ItemStack> drawnItems = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this(minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight(), bufferSource);
    }

    public GuiGraphics(int guiWidth, int guiHeight) {
        this(guiWidth, guiHeight, new MultiBufferSource.BufferSource());
    }

    private GuiGraphics(int guiWidth, int guiHeight, MultiBufferSource.BufferSource bufferSource) {
        this.image = new BufferedImage(Math.max(1, guiWidth), Math.max(1, guiHeight), BufferedImage.TYPE_INT_ARGB);
        this.bufferSource = bufferSource;
    }

    public int guiWidth() {
        return image.getWidth();
    }

    public int guiHeight() {
        return image.getHeight();
    }

    public PoseStack pose() {
        return pose;
    }

    // ---- fills and lines ----

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        fill(minX, minY, maxX, maxY, 0, color);
    }

    /**
     * z is ignored, so later fills always cover earlier ones, while the game uses z as vertex
     * depth; the pose's z translation, such as 400 for tooltips, has no effect here.
     */
    public void fill(int minX, int minY, int maxX, int maxY, int z, int color) {
        fillGradient(minX, minY, maxX, maxY, color, color);
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        fillGradient(x1, y1, x2, y2, 0, colorFrom, colorTo);
    }

    /** Fills the rectangle (corners through the pose) with a top-to-bottom gradient, blending by alpha. */
    public void fillGradient(int x1, int y1, int x2, int y2, int z, int colorFrom, int colorTo) {
        // Only the two corners go through the pose, so a rotated pose fills the axis-aligned box
        // around them, where the game draws the rotated quad.
        Vector3f a = transform(Math.min(x1, x2), Math.min(y1, y2));
        Vector3f b = transform(Math.max(x1, x2), Math.max(y1, y2));
        int left = Math.round(Math.min(a.x, b.x));
        int right = Math.round(Math.max(a.x, b.x));
        int top = Math.round(Math.min(a.y, b.y));
        int bottom = Math.round(Math.max(a.y, b.y));
        int[] clip = clip();
        int height = Math.max(1, bottom - top);
        for (int y = Math.max(top, clip[1]); y < Math.min(bottom, clip[3]); y++) {
            int color = colorFrom == colorTo ? colorFrom : lerpColor((y - top + 0.5F) / height, colorFrom, colorTo);
            for (int x = Math.max(left, clip[0]); x < Math.min(right, clip[2]); x++) {
                blend(x, y, color);
            }
        }
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    // ---- text ----

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text, (float) x, (float) y, color, dropShadow);
    }

    public int drawString(Font font, String text, float x, float y, int color, boolean dropShadow) {
        if (text == null) return 0;
        drawnText.add(text);
        color = adjustColor(color);
        if (dropShadow) paintText(font, text, x + 1, y + 1, shadowColor(color));
        paintText(font, text, x, y, color);
        return Math.round(x) + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        // Taking the plain text drops the styles, so the whole line takes one colour, unlike the
        // game, which draws each styled part in its own style.
        return drawString(font, FormattedCharSequence.plainText(text), x, y, color, dropShadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        // Same here: getString drops the component's styles.
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    // ---- tooltips ----

    /** A dark box with a purple frame beside the cursor (moved back on screen), the lines inside. */
    public void renderTooltip(Font font, List<? extends FormattedCharSequence> lines, int mouseX, int mouseY) {
        if (lines.isEmpty()) return;
        int width = 0;
        for (FormattedCharSequence line : lines) width = Math.max(width, font.width(line));
        int height = lines.size() == 1 ? 8 : 10 + (lines.size() - 1) * 10;
        int x = mouseX + 12;
        int y = mouseY - 12;
        if (x + width > guiWidth()) x = Math.max(4, mouseX - 16 - width);
        if (y + height + 3 > guiHeight()) y = guiHeight() - height - 3;
        y = Math.max(4, y);
        pose.pushPose();
        pose.translate(0.0F, 0.0F, 400.0F);
        fill(x - 3, y - 4, x + width + 3, y + height + 4, 0xF0100010);
        // The frame is one colour here; the game's frame fades from this purple at the top to a
        // darker one at the bottom, and its background leaves the corner pixels out.
        renderOutline(x - 3, y - 3, width + 6, height + 6, 0x505000FF);
        int lineY = y;
        for (int i = 0; i < lines.size(); i++) {
            drawString(font, lines.get(i), x, lineY, 0xFFFFFFFF, true);
            lineY += i == 0 ? 12 : 10;
        }
        pose.popPose();
    }

    // ---- items ----

    /** An item icon as a plain 16x16 box, coloured by the item's id. */
    public void renderItem(ItemStack stack, int x, int y) {
        if (stack == null || stack.isEmpty()) return;
        drawnItems.add(stack.copy());
        int hue = itemId(stack).hashCode();
        int color = 0xFF000000 | (0x40 + (hue >> 16 & 0x7F)) << 16 | (0x40 + (hue >> 8 & 0x7F)) << 8 | 0x40 + (hue & 0x7F);
        fill(x + 1, y + 1, x + 15, y + 15, color);
        renderOutline(x + 1, y + 1, 14, 14, 0xFF000000 | (color & 0xFEFEFE) >> 1);
    }

    // ---- what was painted ----

    /** Every string drawn, in order. */
    public List<String> drawnText() {
        return Collections.unmodifiableList(drawnText);
    }

    public void writePng(Path path) {
        try {
            if (path.getParent() != null) Files.createDirectories(path.getParent());
            ImageIO.write(image, "png", path.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- painting helpers ----

    private Vector3f transform(float x, float y) {
        return pose.last().pose().transformPosition(x, y, 0.0F, new Vector3f());
    }

    /**
     * Always the whole image, as no scissor region is kept, whereas the game's GuiGraphics clips
     * to the area set by enableScissor.
     */
    private int[] clip() {
        return new int[] {0, 0, image.getWidth(), image.getHeight()};
    }

    private void blend(int x, int y, int color) {
        int alpha = color >>> 24;
        if (alpha == 0) return;
        if (alpha == 255) {
            image.setRGB(x, y, color);
            return;
        }
        int under = image.getRGB(x, y);
        int underAlpha = under >>> 24;
        float a = alpha / 255.0F;
        float outAlpha = a + underAlpha / 255.0F * (1 - a);
        int r = mix(color >> 16 & 255, under >> 16 & 255, a, underAlpha, outAlpha);
        int g = mix(color >> 8 & 255, under >> 8 & 255, a, underAlpha, outAlpha);
        int b = mix(color & 255, under & 255, a, underAlpha, outAlpha);
        image.setRGB(x, y, Math.round(outAlpha * 255) << 24 | r << 16 | g << 8 | b);
    }

    private static int mix(int top, int under, float a, int underAlpha, float outAlpha) {
        if (outAlpha <= 0) return 0;
        return Math.min(255, Math.round((top * a + under * (underAlpha / 255.0F) * (1 - a)) / outAlpha));
    }

    private static int lerpColor(float t, int from, int to) {
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int a = from >>> shift & 255;
            int b = to >>> shift & 255;
            result |= Math.round(a + (b - a) * t) << shift;
        }
        return result;
    }

    /** As the game's font does: a colour with no alpha bits is drawn opaque. */
    private static int adjustColor(int color) {
        return (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
    }

    private static int shadowColor(int color) {
        return color & 0xFF000000 | (color & 0xFCFCFC) >> 2;
    }

    private static String itemId(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id == null ? String.valueOf(stack.getItem()) : id.toString();
    }

    /** Paints text: real glyphs through AWT when fonts are available, else a box per character. */
    private void paintText(Font font, String text, float x, float y, int color) {
        if ((color >>> 24) == 0) return;
        if (awtText == null) awtText = probeAwtText();
        if (awtText) {
            paintAwtText(text, x, y, color);
            return;
        }
        int column = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Formatting codes are skipped with no effect here; the game's font switches colour or
            // style at each one.
            if (c == '\u00a7') {
                i++;
                continue;
            }
            if (!Character.isWhitespace(c)) {
                float left = x + column * Font.CHAR_WIDTH;
                fillFloat(left, y + 1, left + Font.CHAR_WIDTH - 1, y + 8, color);
            }
            column++;
        }
    }

    private void fillFloat(float minX, float minY, float maxX, float maxY, int color) {
        pose.pushPose();
        pose.translate(minX, minY, 0);
        pose.scale(maxX - minX, maxY - minY, 1);
        fill(0, 0, 1, 1, color);
        pose.popPose();
    }

    private void paintAwtText(String text, float x, float y, int color) {
        Graphics2D g = image.createGraphics();
        try {
            int[] clip = clip();
            g.setClip(clip[0], clip[1], clip[2] - clip[0], clip[3] - clip[1]);
            Matrix4f m = pose.last().pose();
            g.transform(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
            g.setComposite(AlphaComposite.SrcOver);
            g.setColor(new java.awt.Color(color, true));
            g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9));
            int column = 0;
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c == '\u00a7') {
                    i++;
                    continue;
                }
                g.drawString(String.valueOf(c), x + column * Font.CHAR_WIDTH, y + 8);
                column++;
            }
        } finally {
            g.dispose();
        }
    }

    private static boolean probeAwtText() {
        if (Boolean.getBoolean("standin.gui.boxText")) return false;
        try {
            BufferedImage probe = new BufferedImage(8, 12, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = probe.createGraphics();
            g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9));
            g.setColor(java.awt.Color.WHITE);
            g.drawString("W", 0, 9);
            g.dispose();
            for (int y = 0; y < probe.getHeight(); y++)
                for (int x = 0; x < probe.getWidth(); x++)
                    if (probe.getRGB(x, y) != 0) return true;
            return false;
        } catch (Throwable e) {
            return false;
        }
    }
}
