// Stand-in for Minecraft's Minecraft client class (host class, not the real game): the client singleton with its player, level, screen, options, font, sound/model/render services, and input routed as the game does.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public HitResult hitResult;
    public final Options options = new Options();
    public final Font font = new Font();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();

    private final Window window = new Window(1280, 720, 3.0);
    private final SoundManager soundManager = new SoundManager();
    private final ModelManager modelManager = new ModelManager();
    private final ItemRenderer itemRenderer = new ItemRenderer(modelManager);
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher(modelManager);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    /**
     * Never assigned, so the partial tick stays 0 and both delta values stay 1, where the game's
     * timer changes them each frame.
     */
    private float partialTick;
    private final DeltaTracker timer = new DeltaTracker() {
        @Override
        public float getGameTimeDeltaTicks() {
            return 1.0F;
        }

        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            return partialTick;
        }

        @Override
        public float getRealtimeDeltaTicks() {
            return 1.0F;
        }
    };

    protected Minecraft() {
    }

    public static Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    // ---- services ----

    public Window getWindow() {
        return window;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public DeltaTracker getTimer() {
        return timer;
    }

    // ---- screens ----

    /** As the game does: the old screen is removed, then the new one is added and initialised to the GUI size. */
    public void setScreen(Screen newScreen) {
        // No ScreenEvent.Opening or Closing is posted, so listeners cannot replace or cancel the
        // screen as under NeoForge, and null does not fall back to the title screen when no level
        // is loaded.
        if (screen != null) screen.removed();
        screen = newScreen;
        if (newScreen != null) {
            newScreen.added();
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** Host side: paints the open screen onto a fresh GUI-sized image and returns it. */
    public GuiGraphics renderScreen(int mouseX, int mouseY) {
        GuiGraphics graphics = new GuiGraphics(this, renderBuffers.bufferSource());
        if (screen != null) screen.render(graphics, mouseX, mouseY, partialTick);
        return graphics;
    }

    /** Host side: paints the HUD as the game's Gui does (the registered GUI layers, then RenderGuiEvent.Post) onto a fresh GUI-sized image. */
    public GuiGraphics renderHud() {
        GuiGraphics graphics = new GuiGraphics(this, renderBuffers.bufferSource());
        LayeredDraw layers = new LayeredDraw();
        net.neoforged.neoforge.client.event.RegisterGuiLayersEvent.layers().values().forEach(layers::add);
        layers.render(graphics, timer);
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.RenderGuiEvent.Post(graphics, timer));
        return graphics;
    }

    // ---- ticking ----

    /** One client tick: ClientTickEvent.Pre, the open screen's tick, the sounds' ticks, ClientTickEvent.Post. */
    public void tick() {
        // Only the screen and sounds tick here; the game's tick also runs the HUD, level, player
        // and key-binding handling.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) screen.tick();
        soundManager.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    // ---- input, routed as the game's mouse and keyboard handlers do ----

    private static int modifiers() {
        int modifiers = 0;
        if (Screen.hasShiftDown()) modifiers |= GLFW.GLFW_MOD_SHIFT;
        if (Screen.hasControlDown()) modifiers |= GLFW.GLFW_MOD_CONTROL;
        if (Screen.hasAltDown()) modifiers |= GLFW.GLFW_MOD_ALT;
        return modifiers;
    }

    /** A key goes down: to the open screen, else to the key mappings bound to it. */
    public boolean pressKey(int keyCode) {
        // No InputEvent.Key is posted and mappings get no held state, both of which the game's
        // keyboard handler provides.
        InputConstants.setKeyDown(keyCode, true);
        InputConstants.Key key = InputConstants.Type.KEYSYM.getOrCreate(keyCode);
        if (screen != null) return screen.keyPressed(keyCode, 0, modifiers());
        KeyMapping.click(key);
        return true;
    }

    public boolean releaseKey(int keyCode) {
        InputConstants.setKeyDown(keyCode, false);
        return screen != null && screen.keyReleased(keyCode, 0, modifiers());
    }

    /** Press then release. */
    public boolean tapKey(int keyCode) {
        boolean handled = pressKey(keyCode);
        releaseKey(keyCode);
        return handled;
    }

    /** A typed character goes to the open screen. */
    public boolean typeChar(char character) {
        return screen != null && screen.charTyped(character, modifiers());
    }

    public void typeText(String text) {
        for (char character : text.toCharArray()) typeChar(character);
    }

    public boolean mousePress(double mouseX, double mouseY, int button) {
        if (screen != null) return screen.mouseClicked(mouseX, mouseY, button);
        InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(button);
        KeyMapping.click(key);
        return true;
    }

    public boolean mouseRelease(double mouseX, double mouseY, int button) {
        return screen != null && screen.mouseReleased(mouseX, mouseY, button);
    }

    /** A click: press and release at the same point (the release goes to whatever screen is then open). */
    public boolean click(double mouseX, double mouseY, int button) {
        boolean handled = mousePress(mouseX, mouseY, button);
        mouseRelease(mouseX, mouseY, button);
        return handled;
    }

    /**
     * The mouse wheel: with a screen open the screen takes it; in the world NeoForge's
     * InputEvent.MouseScrollingEvent is posted first and, when not cancelled, the hotbar selection moves.
     * Returns whether the screen took it or the event was cancelled.
     */
    public boolean scroll(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (screen != null) return screen.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        InputEvent.MouseScrollingEvent event = new InputEvent.MouseScrollingEvent(scrollX, scrollY, mouseX, mouseY,
                false, false, false);
        NeoForge.EVENT_BUS.post(event);
        if (event.isCanceled()) return true;
        // One slot per call whatever scrollY's size, where the game scales by wheel sensitivity
        // and keeps fractions; scrollY 1 on slot 0 gives floorMod(-1, 9) = 8.
        if (player != null && scrollY != 0) {
            int slots = 9;
            int selected = player.getInventory().selected - (int) Math.signum(scrollY);
            player.getInventory().selected = Math.floorMod(selected, slots);
        }
        return false;
    }
}
