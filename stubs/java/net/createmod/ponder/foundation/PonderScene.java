// Stand-in for Ponder's PonderScene (host class, not the real library): a built scene: its instruction list, elements and (optionally) the level it plays in.
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.PonderElement;
import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.foundation.instruction.PonderInstruction;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

/**
 * {@link #build} runs a storyboard, which records instructions ({@link #addInstruction}).
 * {@link #tick()} plays them as Ponder does: instructions start in order; a blocking one (idle)
 * holds the next ones back until it completes; the others run alongside. World instructions act
 * on {@link #getWorld()} when the scene has a level (else they are only recorded). Overlay
 * instructions add what they show to {@link #overlayLog()} when they start.
 */
public class PonderScene {
    private final PonderLevel world;
    private final ResourceLocation id;
    private String title = "";
    private final SceneBuildingUtil util = new SceneBuildingUtil(() -> this.basePlateSize);
    private final List<PonderInstruction> schedule = new ArrayList<>();
    private final List<PonderInstruction> active = new ArrayList<>();
    private final Map<UUID, PonderElement> linkedElements = new HashMap<>();
    private final List<Object> overlayLog = new ArrayList<>();
    private final Set<BlockPos> shown = new LinkedHashSet<>();
    private int nextIndex;
    private int currentTime;
    private boolean finished;

    public int basePlateOffsetX, basePlateOffsetZ, basePlateSize = 5;
    public boolean basePlateShown;
    public float scaleFactor = 1, yOffset;

    public PonderScene(PonderLevel world, ResourceLocation id) {
        this.world = world;
        this.id = id;
    }

    /** Records the storyboard's instructions into this scene. */
    public PonderScene build(PonderStoryBoard storyBoard) {
        storyBoard.program(new SceneBuilder(this), util);
        return this;
    }

    public String getTitle() {
        return title;
    }

    public PonderLevel getWorld() {
        return world;
    }

    public SceneBuildingUtil getSceneBuildingUtil() {
        return util;
    }

    public void addInstruction(PonderInstruction instruction) {
        schedule.add(instruction);
    }

    public List<Object> overlayLog() {
        return overlayLog;
    }

    /** Positions whose sections are currently shown. */
    public Set<BlockPos> shownPositions() {
        return shown;
    }

    public void linkElement(PonderElement element, ElementLink<?> link) {
        linkedElements.put(link.getId(), element);
    }

    public <T extends PonderElement> T resolve(ElementLink<T> link) {
        PonderElement element = linkedElements.get(link.getId());
        return element == null ? null : link.cast(element);
    }

    public void markAsFinished() {
        finished = true;
    }

    public boolean isFinished() {
        return finished || (nextIndex >= schedule.size() && active.isEmpty() && currentTime > 0);
    }

    /** Starts due instructions and ticks the running ones once. */
    public void tick() {
        if (finished) return;
        while (nextIndex < schedule.size() && active.stream().noneMatch(PonderInstruction::isBlocking)) {
            PonderInstruction instruction = schedule.get(nextIndex++);
            instruction.reset(this);
            active.add(instruction);
        }
        for (PonderInstruction instruction : List.copyOf(active)) {
            instruction.tick(this);
        }
        active.removeIf(PonderInstruction::isComplete);
        currentTime++;
    }

    /** Ticks until the scene finishes or maxTicks pass; returns the ticks played. */
    public int playToEnd(int maxTicks) {
        int start = currentTime;
        while (!isFinished() && currentTime - start < maxTicks) tick();
        return currentTime - start;
    }
}
