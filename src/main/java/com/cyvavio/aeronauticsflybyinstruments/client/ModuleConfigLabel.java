/*
 * Draws a small HUD panel beside the crosshair that describes the modular-table module the player
 * is aiming at, but only while a wrench is held in the main hand. The render callback is
 * registered above all other GUI layers and runs every frame. It resolves the hit through
 * TableInteraction.target to a placed module and its owning table. It then fills a HudPanel either
 * with an input module's settings or with a lamp or buzzer's indication cycle, and hands it to
 * drawPanel to scale and position.
 */
package com.cyvavio.aeronauticsflybyinstruments.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.cyvavio.aeronauticsflybyinstruments.block.ModularTableBaseBlock;
import com.cyvavio.aeronauticsflybyinstruments.panel.LampIndication;
import com.cyvavio.aeronauticsflybyinstruments.panel.ModularTableBlockEntity;
import com.cyvavio.aeronauticsflybyinstruments.panel.PanelGrid;
import com.cyvavio.aeronauticsflybyinstruments.panel.PanelInputData;
import com.cyvavio.aeronauticsflybyinstruments.panel.TableInteraction;
import com.cyvavio.aeronauticsflybyinstruments.panel.TablePanel;

import java.util.Locale;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

/**
 * HUD layer that names the table module under the crosshair while a Create wrench is held, together
 * with its current settings.
 */
public final class ModuleConfigLabel {

    /**
     * Applied to the whole panel; drawPanel divides screen coordinates by it so positions stay
     * right after scaling.
     */
    private static final float SCALE = 0.85F;
    private static final int WIDTH = 150;
    /**
     * Prefix of the translation keys, extended with "module." plus the module type, "scroll_hint",
     * "state_on" and similar suffixes.
     */
    private static final String KEY = "gui.aeronautics_fly_by_instruments.panel.";

    private ModuleConfigLabel() {}

    /**
     * Hooked up through PanelClient.register as a mod-bus listener.
     */
    public static void register(RegisterGuiLayersEvent event) {
        event.registerAboveAll(
                ResourceLocation.fromNamespaceAndPath("aeronautics_fly_by_instruments", "module_config_label"),
                ModuleConfigLabel::render);
    }

    /**
     * Runs every frame, so each early return simply means nothing is drawn that frame.
     */
    private static void render(GuiGraphics graphics, DeltaTracker delta) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        // The checks run in order: the pattern variables hit and table are bound only once the
        // earlier tests pass, and hit is needed to look up the block entity.
        if (player == null
                || minecraft.screen != null
                || minecraft.options.hideGui
                || !ModularTableBaseBlock.isCreateWrench(player.getMainHandItem())
                || !(minecraft.hitResult instanceof BlockHitResult hit)
                || !(player.level().getBlockEntity(hit.getBlockPos())
                        instanceof ModularTableBlockEntity table)) {
            return;
        }

        // Settings below are read from placed.owner(), which is kept apart from the table that was
        // hit.
        TablePanel.Placed placed =
                TableInteraction.target(table, hit.getDirection(), hit.getLocation()).module();
        // Aiming at an empty spot on the table yields no module and no panel.
        if (placed == null) {
            return;
        }
        PanelGrid.Module module = placed.module();
        ModularTableBlockEntity owner = placed.owner();

        // Input modules show their behaviour and current state.
        if (PanelInputData.isInputType(module.type())) {
            // A module with no stored input data falls back to a fresh PanelInputData, so its rows
            // still render with default values.
            PanelInputData data = owner.inputDataAt(module.column(), module.row())
                    .orElseGet(PanelInputData::new);
            HudPanel panel = new HudPanel(WIDTH);
            String name = Component.translatable(KEY + "module." + module.type()).getString();
            // Only dials get a scroll hint, matching PanelInputHandler, where the wheel turns a
            // dial without needing a wrench.
            String hint = "dial".equals(module.type())
                    ? Component.translatable(KEY + "scroll_hint").getString()
                    : "";
            panel.header(name, hint);
            switch (module.type()) {
                case "switch" -> {
                    panel.row(
                            Component.translatable("gui.aeronautics_fly_by_instruments.panel_input.mode").getString(),
                            Component.translatable(
                                            "gui.aeronautics_fly_by_instruments.panel_input.switch."
                                                    + data.switchAction().name().toLowerCase(Locale.ROOT))
                                    .getString());
                    panel.row(
                            Component.translatable("gui.aeronautics_fly_by_instruments.panel_input.state").getString(),
                            Component.translatable(KEY + (data.switchOn() ? "state_on" : "state_off")).getString());
                }
                case "button" -> panel.row(
                        Component.translatable("gui.aeronautics_fly_by_instruments.panel_input.action").getString(),
                        Component.translatable(
                                        "gui.aeronautics_fly_by_instruments.panel_input.button."
                                                + data.buttonAction().name().toLowerCase(Locale.ROOT))
                                .getString());
                case "dial" -> {
                    panel.row(
                            Component.translatable("gui.aeronautics_fly_by_instruments.panel_input.mode").getString(),
                            Component.translatable(
                                            "gui.aeronautics_fly_by_instruments.panel_input.dial."
                                                    + data.dialAction().name().toLowerCase(Locale.ROOT))
                                    .getString());
                    // Shown as the raw value over the effective step count, e.g. "3 / 8".
                    panel.row(
                            Component.translatable("gui.aeronautics_fly_by_instruments.panel_input.value").getString(),
                            data.dialValue() + " / " + data.effectiveDialSteps());
                }
                // Other input types get only the header.
                default -> {}
            }
            drawPanel(graphics, minecraft, panel);
            return;
        }

        // Only modules the wheel can actually set get a panel.
        if (!PanelInputHandler.configurable(placed)) {
            return;
        }

        boolean buzzer = module.type().equals("buzzer");
        String current = owner.indication(module);

        HudPanel panel = new HudPanel(WIDTH);
        String name = Component.translatable(KEY + "module." + module.type()).getString();
        // A buzzer's accent comes from its indication string, a lamp's from the table's colour.
        // Only RED maps to the error palette; every other colour uses the warning palette.
        LampIndication.Color accent =
                buzzer ? LampIndication.color(current, 0) : owner.lampColor(module);
        panel.accent(accent == LampIndication.Color.RED
                ? HudPanel.palette().error()
                : HudPanel.palette().warning());
        panel.header(
                name,
                Component.translatable(KEY + "scroll_hint").getString());

        // The current indication, followed by the one the next scroll step selects.
        panel.choice(PanelScreen.indicationLabel(current), "", true, true, null);
        // Previews one step forward in the cycle. When the step returns the same indication, only
        // the current choice is listed.
        String next = LampIndication.next(buzzer ? "buzzer" : "lamp", current, 1);
        if (!next.equals(current)) {
            panel.choice(PanelScreen.indicationLabel(next), "", false, true, null);
        }

        // Buzzers also show their volume.
        if (buzzer) {
            // Volume is shown as a percentage, e.g. "75%".
            panel.row(Component.translatable(KEY + "volume").getString(), module.buzzerVolume() + "%");
        }

        drawPanel(graphics, minecraft, panel);
    }

    /** Draws a panel near the crosshair at the shared scale. */
    private static void drawPanel(GuiGraphics graphics, Minecraft minecraft, HudPanel panel) {
        PoseStack pose = graphics.pose();
        // Pushing and popping the pose keeps the scale from leaking into later GUI layers.
        pose.pushPose();
        pose.scale(SCALE, SCALE, 1F);
        // The panel starts 12 GUI pixels right of centre, converted into scaled space. For
        // example, guiWidth 480 gives (240 + 12) / 0.85 = 296.5, which rounds to 296 and lands
        // near 251.6 on screen.
        int x = Math.round((graphics.guiWidth() / 2F + 12) / SCALE);
        // Centres the scaled panel vertically. For example, height 40 scales to 34; with guiHeight
        // 270 that gives (135 - 17) / 0.85 = 138.8, which rounds to 139.
        int y = Math.round((graphics.guiHeight() / 2F - panel.height() * SCALE / 2) / SCALE);
        panel.draw(graphics, minecraft.font, x, y, -1, -1, null);
        pose.popPose();
    }
}
