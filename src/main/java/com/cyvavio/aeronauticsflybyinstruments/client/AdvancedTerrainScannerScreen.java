/*
 * Lets the player set a terrain scanner's opening angle at one block position with a slider, and
 * keeps the slider in step with angles pushed back from the server. The root UI is built in a
 * static method before the instance exists, so the slider callback, the reset button and the
 * instance share one ScreenState holder. User changes are stored and sent to the server.
 * acceptServerAngle raises a flag so the same callback stores a server value without sending it
 * back. Every angle is clamped to the 30 to 180 range.
 */
package com.cyvavio.aeronauticsflybyinstruments.client;

import com.cyvavio.aeronauticsflybyinstruments.network.TerrainScannerSetAnglePayload;
import com.cyvavio.ruilib.ui.Alignment;
import com.cyvavio.ruilib.ui.Button;
import com.cyvavio.ruilib.ui.Column;
import com.cyvavio.ruilib.ui.Label;
import com.cyvavio.ruilib.ui.Panel;
import com.cyvavio.ruilib.ui.Row;
import com.cyvavio.ruilib.ui.Slider;
import com.cyvavio.ruilib.ui.Stack;
import com.cyvavio.ruilib.ui.UiComponent;
import com.cyvavio.ruilib.ui.UiScreen;
import com.cyvavio.ruilib.ui.UiTheme;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public final class AdvancedTerrainScannerScreen extends UiScreen {
    private static final int MIN_ANGLE = 30;
    private static final int MAX_ANGLE = 180;
    private static final int DEFAULT_ANGLE = 90;
    private static final int PANEL_WIDTH = 330;
    private static final int PANEL_HEIGHT = 138;
    private static final Component TITLE =
            Component.translatable("gui.aeronautics_fly_by_instruments.terrain_scanner.title");
    private final BlockPos position;
    private final ScreenState state;

    public AdvancedTerrainScannerScreen(BlockPos position, int openingAngle) {
        // The position is made immutable because the screen keeps it and sends it in every
        // payload.
        this(position.immutable(), new ScreenState(openingAngle));
    }

    /**
     * The state object has to exist before the super call, since createRoot builds the root from
     * it as an argument to super.
     */
    private AdvancedTerrainScannerScreen(BlockPos position, ScreenState state) {
        super(TITLE, createRoot(position, state), UiTheme.DARK);
        this.position = position;
        this.state = state;
    }

    public BlockPos position() {
        return position;
    }

    public int openingAngle() {
        return state.openingAngle;
    }

    public void acceptServerAngle(int angle) {
        int acceptedAngle = normalizeAngle(angle);
        // While this flag is set, the slider callback records the value but sends no packet, so a
        // server update is not echoed back to the server; finally clears it even if setValue
        // throws.
        state.receivingServerUpdate = true;
        try {
            state.slider.setValue(acceptedAngle);
            // Assigned directly as well, so the stored angle does not depend on whether setValue
            // invokes the callback.
            state.openingAngle = acceptedAngle;
        } finally {
            state.receivingServerUpdate = false;
        }
    }

    private static UiComponent createRoot(BlockPos position, ScreenState state) {
        Column content = new Column(
                UiTheme.DARK.tokens().mediumGap(),
                Alignment.START, Alignment.STRETCH);
        content.add(new Label(TITLE));
        content.add(new Label(Component.translatable(
                "gui.aeronautics_fly_by_instruments.terrain_scanner.opening_angle")));
        Slider slider = new Slider(MIN_ANGLE, MAX_ANGLE, normalizeAngle(state.openingAngle), 5,
                value -> {
                    // Slider values are rounded to whole angles, for example 92.4 becomes 92 and
                    // 92.5 becomes 93.
                    int angle = (int) Math.round(value);
                    state.openingAngle = angle;
                    if (!state.receivingServerUpdate) {
                        PacketDistributor.sendToServer(
                                new TerrainScannerSetAnglePayload(position, angle));
                    }
                });
        // 32 pixels narrower than the panel leaves room for the panel's margins: 330 - 32 = 298.
        slider.setPreferredSize(PANEL_WIDTH - 32, 22);
        state.slider = slider;
        content.add(slider);
        content.add(new Label(Component.translatable(
                "gui.aeronautics_fly_by_instruments.terrain_scanner.range")));

        Row actions = new Row(UiTheme.DARK.tokens().smallGap(), Alignment.CENTER, Alignment.CENTER);
        Button reset = new Button(
                Component.translatable("gui.aeronautics_fly_by_instruments.terrain_scanner.reset"),
                () -> state.slider.setValue(DEFAULT_ANGLE));
        reset.setPreferredSize(86, UiTheme.DARK.tokens().buttonMinimumHeight());
        actions.add(reset);
        Button close = new Button(
                Component.translatable("gui.aeronautics_fly_by_instruments.terrain_scanner.close"),
                () -> Minecraft.getInstance().setScreen(null));
        close.setPreferredSize(86, UiTheme.DARK.tokens().buttonMinimumHeight());
        actions.add(close);
        content.add(actions);

        Panel panel = new Panel(content);
        panel.setPreferredSize(PANEL_WIDTH, PANEL_HEIGHT);
        // The stack centres the fixed-size panel on the screen.
        Stack root = new Stack(Alignment.CENTER, Alignment.CENTER);
        root.add(panel);
        return root;
    }

    private static int normalizeAngle(int angle) {
        // For example 200 becomes 180 and 10 becomes 30.
        return Math.clamp(angle, MIN_ANGLE, MAX_ANGLE);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the screen is open.
        return false;
    }

    /**
     * Mutable holder shared by the lambdas and the screen; the slider field is set once during
     * createRoot.
     */
    private static final class ScreenState {
        private int openingAngle;
        private boolean receivingServerUpdate;
        private Slider slider;

        private ScreenState(int openingAngle) {
            this.openingAngle = normalizeAngle(openingAngle);
        }
    }
}
