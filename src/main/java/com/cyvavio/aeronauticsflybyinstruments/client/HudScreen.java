package com.cyvavio.aeronauticsflybyinstruments.client;

import com.cyvavio.ruilib.ui.UiPalette;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/// Screen chrome shared by the client panels: a [HudPanel] scaled into the [HudViewport], clicks routed through the recorded hits, slot drags, panel scroll, and the panel's own scroll bar.
abstract class HudScreen extends Screen {
    /// How far an item must travel before a press becomes a drag: a click only wobbles.
    private static final double DRAG_THRESHOLD = 3.;
    /// One wheel detent, in unscaled panel units.
    private static final int SCROLL_STEP = 16;
    /// After the panel scrolls, the wheel keeps scrolling the panel for this long instead of passing to a list under the cursor.
    private static final long SCROLL_GESTURE_MILLIS = 400;

    /**
     * One instance is handed to every draw, so it outlives each rebuilt panel.
     */
    private final HudPanel.Changes changes = new HudPanel.Changes();
    /**
     * These hold the last frame's layout. Input is tested against what was drawn, not against a
     * fresh build.
     */
    private List<HudPanel.Hit> hits = List.of();
    private List<HudPanel.SlotArea> slotAreas = List.of();
    private List<HudPanel.Scroll> scrolls = List.of();
    private List<HudPanel.ScrollBar> scrollBars = List.of();
    /// Scroll bar currently dragging, null outside a drag.
    private HudPanel.ScrollBar draggedBar;
    /// The panel's own scroll bar as last drawn, null when the panel doesn't scroll.
    private HudPanel.ScrollBar panelBar;
    private boolean draggingPanelBar;
    /**
     * A zero-sized fit gives scale 1 and maxScroll 0. So coordinate conversion works, and no panel
     * bar exists, before the first render.
     */
    private HudViewport viewport = HudViewport.fit(0, 0, 0, 0, 0);
    private int scrollOffset;
    private long scrolledAt;
    /// The slot a left-grab started on, or null outside a drag.
    private HudPanel.Slot pressed;
    private double pressX;
    private double pressY;
    private boolean dragging;

    protected HudScreen(Component title) {
        super(title);
    }

    /// The screen's panel, rebuilt each frame so rendering and hit-testing use the same layout.
    protected abstract HudPanel build();

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        HudPanel panel = build();
        // The offset goes in and comes back clamped, so a stale offset after a resize or a shorter
        // panel is pulled back into range.
        viewport = HudViewport.fit(width, height, panel.width(), panel.height(), scrollOffset);
        scrollOffset = viewport.scroll();

        graphics.pose().pushPose();
        graphics.pose().translate(viewport.x(), viewport.y(), 0);
        graphics.pose().scale(viewport.scale(), viewport.scale(), 1);
        // Hits are recorded in panel coordinates, because the pose is translated and scaled. The
        // mouse is converted to match.
        hits = panel.draw(graphics, font, 0, 0, viewport.localX(mouseX), viewport.localY(mouseY), changes);
        graphics.pose().popPose();

        slotAreas = panel.slotAreas();
        scrolls = panel.scrolls();
        scrollBars = panel.scrollBars();
        // Drawn after popPose, in screen coordinates, outside the scaled panel.
        drawPanelBar(graphics, mouseX, mouseY);

        if (dragging) {
            graphics.pose().pushPose();
            // Pushed forward so the dragged item draws over the panel's own items.
            graphics.pose().translate(0, 0, 232);
            // Offset by half of a 16-pixel item, so the item sits centred on the cursor.
            graphics.renderItem(pressed.stack(), mouseX - 8, mouseY - 8);
            graphics.pose().popPose();
        } else {
            String tooltip = panel.hoveredTooltip();
            if (tooltip != null) {
                graphics.renderTooltip(font, font.split(Component.literal(tooltip), 200), mouseX, mouseY);
            }
        }
    }

    /// Draws the panel's own scroll bar beside the viewport, recorded for grabbing. It writes the same offset the wheel uses.
    private void drawPanelBar(GuiGraphics graphics, int mouseX, int mouseY) {
        panelBar = null;
        if (viewport.maxScroll() == 0)
            return;
        UiPalette palette = HudPanel.palette();
        // Placed 3 pixels right of the panel, but clamped so the 2-wide bar stays on screen.
        int left = Math.min(width - 3, viewport.x() + viewport.width() + 3);
        int top = HudViewport.MARGIN;
        int bottom = height - HudViewport.MARGIN;
        // Content is the visible height plus the overflow. For example, a 200-high screen with
        // maxScroll 100 gives 300.
        int content = viewport.maxScroll() + height;
        // The setter only writes the offset. The next render clamps it through fit.
        panelBar = new HudPanel.ScrollBar(left, top, left + 2, bottom, content, height, value -> scrollOffset = value);

        int thumb = HudPanel.thumbHeight(bottom - top, content, height);
        // For example, track 196, thumb 130, scroll 50 of 100: thumbTop = 2 + round(66 * 50 / 100)
        // = 35. At full scroll the thumb reaches the bottom.
        int thumbTop = top + Math.round((float) ((bottom - top - thumb) * viewport.scroll()) / viewport.maxScroll());
        graphics.fill(left, top, left + 2, bottom, palette.divider());
        graphics.fill(left, thumbTop, left + 2, thumbTop + thumb, panelBar.contains(mouseX, mouseY) ? palette.text() : palette.mutedText());
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        double x = viewport.localX(mouseX);
        double y = viewport.localY(mouseY);
        // Order matters: the panel bar, then inner bars, then drag sources, and the hit list last.
        // A press on a draggable slot acts only on release.
        if (button == 0) {
            // The panel bar works in screen coordinates, the panel's own bars in panel coordinates.
            if (panelBar != null && panelBar.contains(mouseX, mouseY)) {
                draggedBar = panelBar;
                draggingPanelBar = true;
                panelBar.dragTo(mouseY);
                return true;
            }
            for (HudPanel.ScrollBar bar : scrollBars) {
                if (bar.contains(x, y)) {
                    draggedBar = bar;
                    draggingPanelBar = false;
                    bar.dragTo(y);
                    return true;
                }
            }
            HudPanel.Slot source = draggableAt(x, y);
            if (source != null) {
                pressed = source;
                pressX = mouseX;
                pressY = mouseY;
                dragging = false;
                return true;
            }
        }
        // Only clicks taken by a recorded hit play the sound. Other buttons fall through to the
        // vanilla screen.
        if ((button == 0 || button == 1) && HudPanel.click(hits, x, y, button)) {
            playClick();
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (draggedBar != null && button == 0) {
            // The panel bar keeps screen coordinates; the inner bars need the converted y.
            draggedBar.dragTo(draggingPanelBar ? mouseY : viewport.localY(mouseY));
            return true;
        }
        if (pressed != null && button == 0) {
            // Once past the threshold, the press stays a drag even if the cursor returns. A move
            // of (2, 2) is 2.83 and still counts as a click.
            if (Math.hypot(mouseX - pressX, mouseY - pressY) >= DRAG_THRESHOLD)
                dragging = true;
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (draggedBar != null && button == 0) {
            draggedBar = null;
            return true;
        }
        if (pressed != null && button == 0) {
            HudPanel.Slot source = pressed;
            boolean dragged = dragging;
            // State is reset before any handler runs, so the next press starts clean even if a
            // handler throws.
            pressed = null;
            dragging = false;

            if (!dragged) {
                if (source.action() != null) {
                    source.action().run();
                    playClick();
                }
                return true;
            }

            // Dropped anywhere but a slot with a drop handler, the drag does nothing. This
            // includes dropping it back on its source, which has no drop handler.
            HudPanel.Slot target = slotAt(viewport.localX(mouseX), viewport.localY(mouseY));
            if (target != null && target.drop() != null) {
                // Whatever the source shows, the target receives a single item.
                target.drop().accept(source.stack().copyWithCount(1));
                playClick();
            }
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (scrollY != 0) {
            boolean scrollable = viewport.maxScroll() > 0;
            long now = System.currentTimeMillis();
            // While the panel is still being scrolled, a list passing under the cursor doesn't take the wheel - only a pause hands it over.
            if (!scrollable || now - scrolledAt > SCROLL_GESTURE_MILLIS) {
                double x = viewport.localX(mouseX);
                double y = viewport.localY(mouseY);
                for (HudPanel.Scroll scroll : scrolls) {
                    if (scroll.contains(x, y)) {
                        (scrollY > 0 ? scroll.plus() : scroll.minus()).run();
                        return true;
                    }
                }
            }
            // A wheel turn that no list took scrolls the panel.
            if (scrollable) {
                // Clamped at both ends.
                scrollOffset = Math.clamp(scrollOffset - (int) Math.signum(scrollY) * SCROLL_STEP, 0, viewport.maxScroll());
                scrolledAt = now;
                return true;
            }
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /// The non-empty slot a drag may grab at the point, or null. Only slots without a drop handler are grabbed, and only on screens that have a drop target at all.
    private HudPanel.Slot draggableAt(double mouseX, double mouseY) {
        // On screens with no drop target, a press never starts a drag and goes straight to the hit
        // list.
        if (slotAreas.stream().noneMatch(area -> area.slot().drop() != null))
            return null;
        HudPanel.Slot slot = slotAt(mouseX, mouseY);
        return slot != null && slot.drop() == null && !slot.stack().isEmpty() ? slot : null;
    }

    private HudPanel.Slot slotAt(double mouseX, double mouseY) {
        // Where areas overlap, the first one recorded wins.
        for (HudPanel.SlotArea area : slotAreas) {
            if (area.contains(mouseX, mouseY)) {
                return area.slot();
            }
        }
        return null;
    }

    /// Chrome clicks answer audibly, like a vanilla button.
    private static void playClick() {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }

    /// The translated string behind a key, shared by every client panel builder.
    protected static String tr(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the panel is open.
        return false;
    }
}
