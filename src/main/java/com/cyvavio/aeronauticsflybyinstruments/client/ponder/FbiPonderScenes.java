/*
 * Registers Ponder tutorial scenes and item tags for the mod through PonderJS events, and builds
 * each scene as a timed script on a 9 by 9 base plate. register links each storyboard method to a
 * scene id under the mod namespace and to the items whose Ponder page shows it; tags groups the
 * same item names. Every scene opens with begin and closes with end, and between them small
 * helpers place blocks, show captions that pause the timeline, draw lines and input hints, and
 * queue buzzer sounds. Device states the preview world cannot produce by itself are written
 * straight into block entities or fed to the attitude display. These include alert severities,
 * wire routes, FMS waypoints and attitude readings. Several scenes share fixed positions and rigs,
 * so those constants tie their layouts together.
 */
package com.cyvavio.aeronauticsflybyinstruments.client.ponder;

import com.almostreliable.ponderjs.PonderItemTagEventJS;
import com.almostreliable.ponderjs.PonderRegistryEventJS;
import com.cyvavio.aeronauticsflybyinstruments.attitude.AttitudeOrientation;
import com.cyvavio.aeronauticsflybyinstruments.attitude.AttitudeReferenceUnitBlock;
import com.cyvavio.aeronauticsflybyinstruments.block.AvionicsComputerBlock;
import com.cyvavio.aeronauticsflybyinstruments.block.ModBlocks;
import com.cyvavio.aeronauticsflybyinstruments.block.ModularTableBaseBlock;
import com.cyvavio.aeronauticsflybyinstruments.client.AttitudeDisplayClient;
import com.cyvavio.aeronauticsflybyinstruments.fms.FmsModuleData;
import com.cyvavio.aeronauticsflybyinstruments.fms.FmsWaypoint;
import com.cyvavio.aeronauticsflybyinstruments.item.FmsNavigatorItem;
import com.cyvavio.aeronauticsflybyinstruments.panel.AttitudeIndicatorFeed;
import com.cyvavio.aeronauticsflybyinstruments.panel.ModularTableBlockEntity;
import com.cyvavio.aeronauticsflybyinstruments.sensor.AbstractTerrainScannerBlock;
import com.cyvavio.aeronauticsflybyinstruments.sound.ModSounds;
import com.cyvavio.aeronauticsflybyinstruments.wire.WireNodeBlock;
import com.cyvavio.aeronauticsflybyinstruments.wire.WireNodeBlockEntity;
import com.cyvavio.aeronauticsflybyinstruments.wire.WireRoute;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkBlock;
import com.simibubi.create.content.redstone.link.RedstoneLinkBlock;
import com.simibubi.create.content.redstone.nixieTube.NixieTubeBlockEntity;

import dev.simulated_team.simulated.content.blocks.nav_table.NavTableBlockEntity;

import java.util.function.Consumer;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.InputElementBuilder;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.instruction.TickingInstruction;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

// The Ponder scenes for the mod's blocks and items, registered through PonderJS.
public final class FbiPonderScenes {

    /**
     * Namespace for item lookups, resource ids, scene and tag ids, and both translation prefixes:
     * tr puts it after "ponder." and shown puts it before ".display.".
     */
    public static final String MOD = "aeronautics_fly_by_instruments";

    // How long captions and overlay lines stay on screen.
    private static final int SAY = 170;

    /**
     * Item name lists resolved in the mod namespace by item. SENSORS backs the outputs scene and
     * the sensors tag, WIRES backs both wire scenes and the network tag, and CABIN backs only the
     * cockpit tag.
     */
    private static final String[] SENSORS = {"radar_altimeter", "terrain_scanner", "terrain_scanner_advanced"};
    private static final String[] WIRES = {"avionics_wire", "wire_connector", "wire_support"};
    private static final String[] CABIN = {"avionics_computer", "modular_table_base", "lamp_module", "lamp_module_2x1",
            "buzzer_module", "fms_module", "fms_navigator", "attitude_reference_unit", "attitude_indicator_module"};

    private FbiPonderScenes() {
    }

    /**
     * Each call attaches one storyboard to every listed item, so one item can carry several
     * scenes; the radar altimeter, for example, is listed for altimeter, outputs, attitude_sources
     * and display_link. The scene id becomes MOD:name and the title comes from the key name.title.
     * Each scene starts from the mod's tutorial_base schematic.
     */
    public static void register(PonderRegistryEventJS event) {
        entry(event, "altimeter", FbiPonderScenes::altimeter, "radar_altimeter");
        entry(event, "scanner", FbiPonderScenes::scanner, "terrain_scanner");
        entry(event, "advanced", FbiPonderScenes::advanced, "terrain_scanner_advanced");
        entry(event, "outputs", FbiPonderScenes::outputs, SENSORS);
        entry(event, "wire_install", FbiPonderScenes::wireInstall, WIRES);
        entry(event, "wire_inspect", FbiPonderScenes::wireInspect, WIRES);
        entry(event, "first_gpws", FbiPonderScenes::firstGpws, "avionics_computer", "modular_table_base");
        entry(event, "expand_gpws", FbiPonderScenes::expandGpws, "avionics_computer", "terrain_scanner",
                "terrain_scanner_advanced");
        entry(event, "panel", FbiPonderScenes::panel, "modular_table_base", "lamp_module", "lamp_module_2x1",
                "buzzer_module", "fms_module");
        entry(event, "alerts", FbiPonderScenes::alerts, "avionics_computer", "lamp_module", "lamp_module_2x1",
                "buzzer_module");
        entry(event, "fms", FbiPonderScenes::fms, "fms_module", "fms_navigator");
        entry(event, "attitude_unit", FbiPonderScenes::attitudeUnit, "attitude_reference_unit");
        entry(event, "attitude_indicator", FbiPonderScenes::attitudeIndicator, "attitude_indicator_module",
                "attitude_reference_unit", "modular_table_base");
        entry(event, "attitude_sources", FbiPonderScenes::attitudeSources, "attitude_indicator_module",
                "attitude_reference_unit", "radar_altimeter");
        entry(event, "display_link", FbiPonderScenes::displayLink, "radar_altimeter", "terrain_scanner",
                "terrain_scanner_advanced", "avionics_computer", "attitude_reference_unit", "modular_table_base");
    }

    /**
     * Creates three tags. Each id is MOD:name, the icon is the item named second, and the title
     * and description come from tag.name and tag.name.description. In every call here the icon
     * item is also in the member list.
     */
    public static void tags(PonderItemTagEventJS event) {
        tag(event, "sensors", "radar_altimeter", SENSORS);
        tag(event, "network", "avionics_wire", WIRES);
        tag(event, "cockpit", "avionics_computer", CABIN);
    }

    /**
     * Turns each name into a one-item stack through item and builds one ingredient from all of
     * them, keeping the argument order.
     */
    private static Ingredient items(String... names) {
        return Ingredient.of(java.util.Arrays.stream(names).map(n -> item(n)).toArray(ItemStack[]::new));
    }

    private static void tag(PonderItemTagEventJS event, String name, String icon, String[] items) {
        event.createTag(MOD + ":" + name, item(icon).getItem(),
                tr("tag." + name), tr("tag." + name + ".description"), items(items));
    }

    private static void entry(PonderRegistryEventJS event, String name, PonderStoryBoard board, String... items) {
        // id("tutorial_base") names the schematic loaded as the scene world, so every scene begins
        // from the same layout before its storyboard runs.
        event.create(items(items)).scene(MOD + ":" + name, tr(name + ".title"), id("tutorial_base"), board);
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD, path);
    }

    private static BlockPos p(int x, int y, int z) {
        return new BlockPos(x, y, z);
    }

    /**
     * Block centre. For example, p(4, 5, 4) becomes (4.5, 5.5, 4.5); captions, lines and input
     * hints all aim at centres through this method.
     */
    private static Vec3 v(BlockPos pos) {
        return Vec3.atCenterOf(pos);
    }

    private static ItemStack item(String name) {
        // A name with a colon is read as a full id, so "create:wrench" stays in the create
        // namespace, while "lamp_module" becomes aeronautics_fly_by_instruments:lamp_module. The
        // item registry is a defaulted registry, so an unknown id gives its default item (air)
        // rather than null.
        return new ItemStack(BuiltInRegistries.ITEM.get(name.contains(":") ? ResourceLocation.parse(name) : id(name)));
    }

    private static String tr(String key, Object... args) {
        // Builds the key ponder.<MOD>.<key>, so "altimeter.mount" becomes
        // ponder.aeronautics_fly_by_instruments.altimeter.mount. It resolves the key to a plain
        // string at once, so the text and its substituted args follow the language loaded when
        // this code runs.
        return Component.translatable("ponder." + MOD + "." + key, args).getString();
    }

    // Shared framing: base plate size, view scale and the opening pause.
    private static void begin(SceneBuilder s) {
        // The plate starts at x 0, z 0 and is 9 wide, so scene positions keep x and z within 0 to
        // 8; the scale and the downward offset shrink and lower the view so the taller rigs fit.
        s.configureBasePlate(0, 0, 9);
        s.scaleSceneView(0.72f);
        s.setSceneOffsetY(-0.5f);
        s.showBasePlate();
        // A short pause before the first block appears.
        s.idle(20);
    }

    /**
     * Sets the state, then reveals only that one position with an entrance from the DOWN
     * direction. Calling it again on a position that is already shown swaps the state in place;
     * outputs uses this to turn the simple scanner into the advanced one.
     */
    private static void put(SceneBuilder s, SceneBuildingUtil u, BlockPos pos, BlockState state) {
        s.world().setBlock(pos, state, false);
        s.world().showSection(u.select().position(pos), Direction.DOWN);
    }

    private static void put(SceneBuilder s, SceneBuildingUtil u, BlockPos pos, Block block) {
        put(s, u, pos, block.defaultBlockState());
    }

    private static void say(SceneBuilder s, String key, BlockPos target) {
        say(s, key, target, PonderPalette.WHITE);
    }

    /**
     * Shows the translated caption for SAY ticks beside the target's centre and marks a keyframe
     * the viewer can jump to. The idle of SAY + 10, which is 180 ticks, holds the timeline until
     * the caption is gone, so anything queued after a say starts only then. Non-blocking work
     * queued just before it, such as beeps or sweep, keeps running while the caption is shown.
     */
    private static void say(SceneBuilder s, String key, BlockPos target, PonderPalette color, Object... args) {
        s.overlay().showText(SAY)
                .text(tr(key, args))
                .pointAt(v(target))
                .placeNearTarget()
                .colored(color)
                .attachKeyFrame();
        s.idle(SAY + 10);
    }

    /**
     * Queues a non-blocking ticking instruction, so the script moves on at once and the sound
     * plays alongside the following caption. Each tick tests the countdown before super.tick
     * lowers it, and a beep plays whenever the remaining count is a multiple of interval. Interval
     * 10 gives one beep every half second; interval 20 gives one per second.
     */
    private static void beeps(SceneBuilder s, int interval, int ticks) {
        s.addInstruction(new TickingInstruction(false, ticks) {
            @Override
            public void tick(PonderScene scene) {
                // Plays only while the Ponder screen is the open screen, so no buzzer is heard
                // once the player has left it. The sound plays at pitch 1.0 and volume 0.3.
                if (remainingTicks % interval == 0
                        && Minecraft.getInstance().screen instanceof PonderUI) {
                    Minecraft.getInstance().getSoundManager()
                            .play(SimpleSoundInstance.forUI(ModSounds.BUZZER.get(), 1.0f, 0.3f));
                }
                super.tick(scene);
            }
        });
    }

    /**
     * Shows a right-click hint 0.6 above the block centre for 60 ticks, optionally with the held
     * item (resolved through item) and the sneak marker. It queues no idle, so the caption that
     * follows appears together with the hint.
     */
    private static void click(SceneBuilder s, BlockPos target, String item, boolean sneak) {
        InputElementBuilder input = s.overlay()
                .showControls(v(target).add(0, 0.6, 0), Pointing.DOWN, 60)
                .rightClick();
        if (item != null)
            input.withItem(item(item));
        if (sneak)
            input.whileSneaking();
    }

    /**
     * A thick line between two block centres that lasts as long as a caption.
     */
    private static void line(SceneBuilder s, BlockPos from, BlockPos to, PonderPalette color) {
        s.overlay().showBigLine(color, v(from), v(to), SAY);
    }

    /**
     * A vanilla redstone lamp placed through put, lit or unlit, shows an output turning on or off.
     * Calling it again at the same position switches the lamp.
     */
    private static void lamp(SceneBuilder s, SceneBuildingUtil u, BlockPos pos, boolean on) {
        put(s, u, pos, Blocks.REDSTONE_LAMP.defaultBlockState().setValue(RedstoneLampBlock.LIT, on));
    }

    /**
     * A final 20-tick pause before the scene is marked finished.
     */
    private static void end(SceneBuilder s) {
        s.idle(20);
        s.markAsFinished();
    }

    // Altimeter: placement, the measured surface rising and falling, and the range setting.
    private static void altimeter(SceneBuilder s, SceneBuildingUtil u) {
        begin(s);
        BlockPos sensor = p(4, 5, 4);
        BlockPos terrain = p(4, 1, 4);
        put(s, u, sensor, ModBlocks.RADAR_ALTIMETER.get());
        say(s, "altimeter.mount", sensor);
        s.world().setBlock(terrain, Blocks.GRASS_BLOCK.defaultBlockState(), false);
        // An independent section can be moved on its own, unlike blocks revealed by put, which
        // join the main section.
        ElementLink<WorldSectionElement> ground = s.world().showIndependentSection(u.select().position(terrain), Direction.DOWN);
        line(s, sensor, terrain, PonderPalette.INPUT);
        say(s, "altimeter.surface", terrain);
        // Lifting the ground by 2.5 over 50 ticks brings its top from y 2 to y 4.5, just under the
        // sensor block at y 5.
        s.world().moveSection(ground, new Vec3(0, 2.5, 0), 50);
        // The lamp is unlit while the surface is close and lit again once the ground has dropped
        // back by the same 2.5.
        lamp(s, u, p(6, 1, 4), false);
        say(s, "altimeter.low", sensor, PonderPalette.OUTPUT);
        s.world().moveSection(ground, new Vec3(0, -2.5, 0), 50);
        lamp(s, u, p(6, 1, 4), true);
        say(s, "altimeter.high", sensor, PonderPalette.OUTPUT);
        // An empty-hand click on the sensor leads into the range caption.
        click(s, sensor, null, false);
        say(s, "altimeter.range", sensor);
        end(s);
    }

    /**
     * Default state of the simple or advanced scanner turned to face south, toward +z, which is
     * the side where cone draws its edges. Both kinds share the horizontal facing property through
     * the common scanner block type.
     */
    private static BlockState scannerState(boolean advanced) {
        return (advanced ? (AbstractTerrainScannerBlock) ModBlocks.TERRAIN_SCANNER_ADVANCED.get()
                : (AbstractTerrainScannerBlock) ModBlocks.TERRAIN_SCANNER.get())
                .defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH);
    }

    /**
     * Draws the two cone edges as lines from points four blocks south of the sensor, set 4 blocks
     * to each side when wide and 1 when narrow. For the sensor at (4, 2, 2), the wide edges start
     * at (0, 2, 6) and (8, 2, 6), the full width of the plate.
     */
    private static void cone(SceneBuilder s, BlockPos sensor, boolean wide) {
        line(s, sensor.offset(wide ? -4 : -1, 0, 4), sensor, PonderPalette.INPUT);
        line(s, sensor.offset(wide ? 4 : 1, 0, 4), sensor, PonderPalette.INPUT);
    }

    // Single scanner with a lamp on its side: detection cone, an object moving in,
    // then out of the cone, and the range setting.
    private static void scanner(SceneBuilder s, SceneBuildingUtil u) {
        begin(s);
        BlockPos sensor = p(4, 2, 2);
        BlockPos obstacle = p(4, 2, 7);
        put(s, u, sensor, scannerState(false));
        cone(s, sensor, true);
        say(s, "scanner.mount", sensor);
        s.world().setBlock(obstacle, Blocks.STONE.defaultBlockState(), false);
        ElementLink<WorldSectionElement> wall = s.world().showIndependentSection(u.select().position(obstacle), Direction.DOWN);
        say(s, "scanner.cone", obstacle);
        // Moving the wall 3 blocks north over 60 ticks takes it from z 7 to z 4, two blocks in
        // front of the sensor, and the side lamp at (5, 2, 2) lights.
        s.world().moveSection(wall, new Vec3(0, 0, -3), 60);
        lamp(s, u, p(5, 2, 2), true);
        say(s, "scanner.near", sensor, PonderPalette.OUTPUT);
        // Then it moves 3 blocks east to (7, 2, 4). Two blocks ahead, the wide cone spans only x 2
        // to 6, so the wall is outside it; the next caption points at that new spot.
        s.world().moveSection(wall, new Vec3(3, 0, 0), 60);
        lamp(s, u, p(5, 2, 2), false);
        say(s, "scanner.outside", p(7, 2, 4));
        click(s, sensor, null, false);
        say(s, "scanner.range", sensor);
        end(s);
    }

    // Advanced: the three sectors, each shown with its own lamp and colour.
    private static void advanced(SceneBuilder s, SceneBuildingUtil u) {
        begin(s);
        BlockPos sensor = p(4, 2, 3);
        put(s, u, sensor, scannerState(true));
        cone(s, sensor, true);
        say(s, "advanced.sectors", sensor);
        // Parallel arrays with one index per sector: front, then east, then west of the sensor.
        // With the scanner facing south, east is its left and west its right, which matches the
        // keys.
        BlockPos[] obstacles = {p(4, 2, 6), p(7, 2, 6), p(1, 2, 6)};
        BlockPos[] lamps = {p(4, 2, 4), p(5, 2, 3), p(3, 2, 3)};
        PonderPalette[] colors = {PonderPalette.RED, PonderPalette.GREEN, PonderPalette.BLUE};
        String[] keys = {"advanced.front", "advanced.left", "advanced.right"};
        // Each pass shows one obstacle, a coloured line and a lit lamp beside the sensor, waits
        // through the caption, then clears the obstacle and darkens the lamp, so only one sector
        // is active at a time.
        for (int i = 0; i < 3; i++) {
            put(s, u, obstacles[i], Blocks.STONE);
            line(s, sensor, obstacles[i], colors[i]);
            lamp(s, u, lamps[i], true);
            say(s, keys[i], lamps[i], colors[i]);
            s.world().setBlock(obstacles[i], Blocks.AIR.defaultBlockState(), false);
            lamp(s, u, lamps[i], false);
        }
        click(s, sensor, null, false);
        // After the setting click, the narrow cone is drawn, one block to each side at four blocks
        // ahead.
        cone(s, sensor, false);
        say(s, "advanced.narrow", sensor);
        say(s, "advanced.faces", sensor);
        end(s);
    }

    // Sensor outputs: local redstone, a Redstone Link pair, and the global case.
    private static void outputs(SceneBuilder s, SceneBuildingUtil u) {
        begin(s);
        BlockPos sensor = p(2, 2, 4);
        BlockPos receiver = p(6, 2, 4);
        put(s, u, sensor, scannerState(false));
        // The local output lamp sits east of the sensor, at (3, 2, 4).
        lamp(s, u, sensor.east(), true);
        say(s, "outputs.local", sensor);
        click(s, sensor, null, false);
        say(s, "outputs.range", sensor);
        // A Redstone Link pair: frequency items above the sensor, then a powered receiver.
        s.overlay().showControls(v(sensor).add(0, 1, 0), Pointing.DOWN, 120).withItem(item("minecraft:diamond"));
        s.overlay().showControls(v(sensor).add(1, 1, 0), Pointing.DOWN, 120).withItem(item("minecraft:emerald"));
        say(s, "outputs.pair", sensor);
        lamp(s, u, receiver.east(), true);
        // The receiver is looked up by its id in the block registry and set as a powered receiver
        // facing west. Its lamp at (7, 2, 4) was placed first, so it is already lit when the
        // receiver appears.
        put(s, u, receiver, BuiltInRegistries.BLOCK.get(ResourceLocation.parse("create:redstone_link"))
                .defaultBlockState().setValue(RedstoneLinkBlock.RECEIVER, true)
                .setValue(BlockStateProperties.FACING, Direction.WEST)
                .setValue(RedstoneLinkBlock.POWERED, true));
        line(s, sensor, receiver, PonderPalette.OUTPUT);
        // The local lamp is switched off once the receiver is shown.
        lamp(s, u, sensor.east(), false);
        say(s, "outputs.receiver", receiver);
        // Placing the advanced scanner at the same spot swaps the block in place for the global
        // case.
        put(s, u, sensor, scannerState(true));
        say(s, "outputs.global", sensor, PonderPalette.RED);
        end(s);
    }

    // Registers a route through the given nodes on each node, rebased to that node's
    // position relative to the first point.
    private static void route(SceneBuilder s, BlockPos... points) {
        // The route id is a name-based UUID of the point list's text, so the same points always
        // give the same id. A cleared route re-created from the same points therefore gets its old
        // id back.
        java.util.UUID id = java.util.UUID.nameUUIDFromBytes(
                java.util.Arrays.toString(points).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // One zero per point fills the second list, keeping it the same length as the point list.
        WireRoute route = WireRoute.of(id, java.util.List.of(points),
                java.util.Collections.nCopies(points.length, 0));
        // Every node gets the route, each copy rebased by that node's offset from the first point.
        // For the points (2, 2, 4), (4, 1, 4) and (6, 2, 4), the offsets are (0, 0, 0), (2, -1, 0)
        // and (4, 0, 0). The lambda runs when the instruction plays, so every node must exist by
        // then.
        for (BlockPos point : points) {
            s.world().modifyBlockEntity(point, WireNodeBlockEntity.class,
                    node -> node.addRoute(route.rebasedTo(point.subtract(points[0]))));
        }
    }

    // Removes every route at the given nodes.
    private static void clearRoutes(SceneBuilder s, BlockPos... points) {
        for (BlockPos point : points) {
            // Removes routes while looping over a snapshot of the list, because removing while
            // iterating the node's own collection would change it mid-loop. A node with no routes
            // is left as it is.
            s.world().modifyBlockEntity(point, WireNodeBlockEntity.class,
                    node -> java.util.List.copyOf(node.routes()).forEach(r -> node.removeRoute(r.id())));
        }
    }

    /**
     * Places a wire connector or a wire support turned toward the given face; both share the
     * facing property through the wire node block type.
     */
    private static void node(SceneBuilder s, SceneBuildingUtil u, BlockPos pos, boolean connector, Direction face) {
        put(s, u, pos, (connector ? (WireNodeBlock) ModBlocks.WIRE_CONNECTOR.get()
                : (WireNodeBlock) ModBlocks.WIRE_SUPPORT.get())
                .defaultBlockState().setValue(BlockStateProperties.FACING, face));
    }

    // Wire installation: device connectors, a support, routing with the wire,
    // branching, undo and the structure caption.
    private static void wireInstall(SceneBuilder s, SceneBuildingUtil u) {
        begin(s);
        BlockPos scanner = p(2, 2, 4);
        BlockPos computer = p(6, 2, 4);
        BlockPos support = p(4, 1, 4);
        // The devices sit just outside their connectors: the scanner at x 1, west of its
        // connector, and the computer at x 7, east of its connector.
        put(s, u, p(1, 2, 4), scannerState(false));
        put(s, u, p(7, 2, 4), ModBlocks.AVIONICS_COMPUTER.get());
        node(s, u, scanner, true, Direction.EAST);
        node(s, u, computer, true, Direction.WEST);
        say(s, "wire_install.connectors", scanner);
        node(s, u, support, false, Direction.UP);
        say(s, "wire_install.supports", support);
        // Three wire clicks, 35 ticks apart, walk the route in order, and the route data is
        // written only after the last click.
        click(s, scanner, "avionics_wire", false);
        s.idle(35);
        click(s, support, "avionics_wire", false);
        s.idle(35);
        click(s, computer, "avionics_wire", false);
        route(s, scanner, support, computer);
        say(s, "wire_install.route", support);
        // Branching: an altimeter connected by a second route from the computer's connector.
        BlockPos altimeter = p(6, 2, 6);
        put(s, u, altimeter.east(), ModBlocks.RADAR_ALTIMETER.get());
        node(s, u, altimeter, true, Direction.WEST);
        // The branch uses the computer's connector as its first point, so that connector ends up
        // holding two routes.
        route(s, computer, altimeter);
        say(s, "wire_install.branch", computer);
        // Undo: sneak-click with the wire.
        click(s, support.above(), "avionics_wire", true);
        say(s, "wire_install.undo", support);
        say(s, "wire_install.structure", computer, PonderPalette.RED);
        end(s);
    }

    // Network inspection: a complete route, an incomplete one, and routes removed by
    // cutting with the wrench or by breaking the support.
    private static void wireInspect(SceneBuilder s, SceneBuildingUtil u) {
        begin(s);
        BlockPos altimeter = p(2, 2, 4);
        BlockPos computer = p(6, 2, 4);
        BlockPos support = p(4, 1, 4);
        // As in the install scene, the devices stand on the outer sides of the connectors: the
        // altimeter at x 1 and the computer at x 7.
        put(s, u, altimeter.west(), ModBlocks.RADAR_ALTIMETER.get());
        put(s, u, computer.east(), ModBlocks.AVIONICS_COMPUTER.get());
        node(s, u, altimeter, true, Direction.EAST);
        node(s, u, computer, true, Direction.WEST);
        node(s, u, support, false, Direction.UP);
        route(s, altimeter, support, computer);
        // The wiring-view key the player has bound is passed as the caption's argument.
        say(s, "wire_inspect.key", support, PonderPalette.WHITE, wiringKey());
        put(s, u, p(4, 2, 5), Blocks.IRON_BLOCK);
        line(s, altimeter, support, PonderPalette.OUTPUT);
        line(s, support, computer, PonderPalette.OUTPUT);
        say(s, "wire_inspect.complete", support, PonderPalette.OUTPUT);
        // A red line drawn straight between the end nodes goes with the incomplete caption; a
        // white one is then drawn over it before the cut.
        line(s, altimeter, computer, PonderPalette.RED);
        say(s, "wire_inspect.incomplete", computer, PonderPalette.RED);
        line(s, altimeter, computer, PonderPalette.WHITE);
        click(s, support, "create:wrench", true);
        // The wrench cut clears the routes at all three nodes.
        clearRoutes(s, altimeter, support, computer);
        say(s, "wire_inspect.cut", support);
        // The same points give the same route id, so this restores the earlier route before the
        // support is broken.
        route(s, altimeter, support, computer);
        s.world().destroyBlock(support);
        // Only the two connectors are cleared, since the support's position no longer holds a wire
        // node once it is destroyed.
        clearRoutes(s, altimeter, computer);
        say(s, "wire_inspect.remove", support);
        end(s);
    }

    // The player's bound wiring-view key, looked up by its registered name.
    private static String wiringKey() {
        // Scans the client's key mappings for the name key.<MOD>.wiring_view and returns the bound
        // key's display text, or "?" when no mapping has that name. It is read while the scene is
        // built, so it shows the binding at that moment.
        return java.util.Arrays.stream(Minecraft.getInstance().options.keyMappings)
                .filter(k -> k.getName().equals("key." + MOD + ".wiring_view"))
                .map(k -> k.getTranslatedKeyMessage().getString())
                .findFirst().orElse("?");
    }

    /**
     * The table sits directly on top of the computer. cabin, indication, fmsTarget and the GPWS,
     * panel, alerts and fms scenes all work at these two positions.
     */
    private static final BlockPos COMPUTER = p(5, 2, 4);
    private static final BlockPos TABLE = p(5, 3, 4);

    // Shared cockpit rig: computer with a table on top carrying a lamp and a buzzer.
    private static void cabin(SceneBuilder s, SceneBuildingUtil u) {
        // Places the computer, then the table facing up, then a lamp in cell (0, 0) and a buzzer
        // in cell (1, 0); applyBasicSetup runs only after both modules are in place.
        put(s, u, COMPUTER, ModBlocks.AVIONICS_COMPUTER.get());
        put(s, u, TABLE, ModBlocks.MODULAR_TABLE_BASE.get().defaultBlockState()
                .setValue(ModularTableBaseBlock.FACING, Direction.UP));
        s.world().modifyBlockEntity(TABLE, ModularTableBlockEntity.class,
                table -> { table.placeLamp(0, 0); table.placeBuzzer(1, 0); table.applyBasicSetup(); });
    }

    // Writes an alert state into the table's data and sets the computer screen to match.
    private static void indication(SceneBuilder s, int severity, boolean available, boolean muted) {
        // Both severity keys get the same value, and the network is always marked connected. The
        // computer screen is picked from the same inputs: 3 or more gives WARNING, 2 gives
        // CAUTION, and below 2 gives NORMAL when available and INOP otherwise. So (2, true, false)
        // shows CAUTION, (0, false, false) shows INOP, and (3, true, true) still shows WARNING
        // while muted. The selection comes from the scene's own util because no util is passed in.
        s.world().modifyBlockEntityNBT(s.getScene().getSceneBuildingUtil().select().position(TABLE),
                ModularTableBlockEntity.class, tag -> {
            CompoundTag severities = new CompoundTag();
            severities.putInt("gpws.too_low", severity);
            severities.putInt("gpws.any", severity);
            tag.put("AlertSeverities", severities);
            tag.putString("AlertNetwork", "CONNECTED");
            tag.putBoolean("AlertAvailable", available);
            tag.putBoolean("AlertMuted", muted);
        });
        s.world().modifyBlock(COMPUTER, state -> state.setValue(AvionicsComputerBlock.SCREEN,
                severity >= 3 ? AvionicsComputerBlock.Screen.WARNING
                        : severity >= 2 ? AvionicsComputerBlock.Screen.CAUTION
                        : available ? AvionicsComputerBlock.Screen.NORMAL : AvionicsComputerBlock.Screen.INOP), false);
    }

    /**
     * Sensor position for both GPWS scenes, one block above the computer's level. Its connector
     * sits east of it at (3, 3, 4) and is routed to the computer's west connector at (4, 2, 4).
     */
    private static final BlockPos SENSOR = p(2, 3, 4);

    // First GPWS: altimeter wired to the computer, the table with its modules, then the
    // approach warning and the automatic test.
    private static void firstGpws(SceneBuilder s, SceneBuildingUtil u) {
        begin(s);
        put(s, u, SENSOR, ModBlocks.RADAR_ALTIMETER.get());
        put(s, u, COMPUTER, ModBlocks.AVIONICS_COMPUTER.get());
        node(s, u, SENSOR.east(), true, Direction.EAST);
        node(s, u, COMPUTER.west(), true, Direction.WEST);
        route(s, SENSOR.east(), COMPUTER.west());
        say(s, "first_gpws.network", COMPUTER);
        // cabin places the computer again at COMPUTER and adds the table with its modules above
        // it.
        cabin(s, u);
        // Severity 0 while available puts the screen on NORMAL.
        indication(s, 0, true, false);
        say(s, "first_gpws.dock", TABLE);
        click(s, TABLE, "lamp_module", false);
        say(s, "first_gpws.modules", TABLE);
        // Terrain rises toward the sensor: the warning lights up and the buzzer sounds.
        s.world().setBlock(p(2, 1, 4), Blocks.GRASS_BLOCK.defaultBlockState(), false);
        ElementLink<WorldSectionElement> ground = s.world().showIndependentSection(u.select().position(p(2, 1, 4)), Direction.DOWN);
        // The ground rises one block over 50 ticks, from y 1 to y 2, directly under the sensor at
        // y 3.
        s.world().moveSection(ground, new Vec3(0, 1, 0), 50);
        // Severity 3 gives the WARNING screen, and beeps every 10 ticks for 60 ticks play during
        // the caption that follows.
        indication(s, 3, true, false);
        beeps(s, 10, 60);
        say(s, "first_gpws.approach", TABLE, PonderPalette.RED);
        click(s, COMPUTER, null, false);
        say(s, "first_gpws.automatic", COMPUTER);
        // The test repeats the warning; the idle of 60 lets its 60 ticks of beeps finish before
        // the state returns to 0 and NORMAL.
        indication(s, 3, true, false);
        beeps(s, 10, 60);
        s.idle(60);
        indication(s, 0, true, false);
        say(s, "first_gpws.test", COMPUTER);
        end(s);
    }

    // Expanding the GPWS: a terrain scanner joins the network, then an obstacle
    // approaching raises a caution and then a warning.
    private static void expandGpws(SceneBuilder s, SceneBuildingUtil u) {
        begin(s);
        // Here the cabin comes first, and the simple scanner takes the altimeter's place at
        // SENSOR.
        cabin(s, u);
        put(s, u, SENSOR, scannerState(false));
        node(s, u, SENSOR.east(), true, Direction.EAST);
        node(s, u, COMPUTER.west(), true, Direction.WEST);
        route(s, SENSOR.east(), COMPUTER.west());
        say(s, "expand_gpws.add", SENSOR);
        cone(s, SENSOR, true);
        say(s, "expand_gpws.physical", SENSOR);
        click(s, SENSOR, null, false);
        say(s, "expand_gpws.role", SENSOR);
        // The obstacle stands at (2, 3, 7), four blocks south of the scanner, which faces south.
        s.world().setBlock(p(2, 3, 7), Blocks.STONE.defaultBlockState(), false);
        ElementLink<WorldSectionElement> wall = s.world().showIndependentSection(u.select().position(p(2, 3, 7)), Direction.DOWN);
        // Severity 2 gives CAUTION, with a beep every 20 ticks for 100 ticks.
        indication(s, 2, true, false);
        beeps(s, 20, 100);
        say(s, "expand_gpws.caution", TABLE, PonderPalette.OUTPUT);
        // Moving the stone 2 blocks north brings it within two blocks of the scanner; severity
        // goes to 3 and the beeps come twice as often.
        s.world().moveSection(wall, new Vec3(0, 0, -2), 60);
        indication(s, 3, true, false);
        beeps(s, 10, 100);
        say(s, "expand_gpws.warning", TABLE, PonderPalette.RED);
        say(s, "expand_gpws.optional", SENSOR);
        end(s);
    }

    // Work panel: the module grid, placing modules, rotating a 2x1 lamp, an overlap,
    // joining a second table and removing a module with the wrench.
    private static void panel(SceneBuilder s, SceneBuildingUtil u) {
        begin(s);
        put(s, u, TABLE.below(), Blocks.IRON_BLOCK);
        put(s, u, TABLE, ModBlocks.MODULAR_TABLE_BASE.get().defaultBlockState()
                .setValue(ModularTableBaseBlock.FACING, Direction.UP));
        // Grid lines dividing the table top into thirds.
        for (int i = 1; i < 3; i++) {
            // The offsets 1/3 and 2/3 give two lines along each axis across the table block, from
            // x 5 to 6 and from z 4 to 5, dividing its top into a 3 by 3 grid.
            double offset = i / 3.0;
            s.overlay().showLine(PonderPalette.INPUT, new Vec3(5 + offset, 3.27, 4), new Vec3(5 + offset, 3.27, 5), SAY);
            s.overlay().showLine(PonderPalette.INPUT, new Vec3(5, 3.27, 4 + offset), new Vec3(6, 3.27, 4 + offset), SAY);
        }
        say(s, "panel.grid", TABLE);
        // Lamp at [0,0], buzzer at [1,0].
        s.world().modifyBlockEntity(TABLE, ModularTableBlockEntity.class, t -> { t.placeLamp(0, 0); t.placeBuzzer(1, 0); });
        click(s, TABLE, "lamp_module", false);
        say(s, "panel.place", TABLE);
        // A 2x1 lamp at [0,1], rotated by scrolling.
        s.world().modifyBlockEntity(TABLE, ModularTableBlockEntity.class, t -> t.placeLamp2x1(0, 1, false));
        s.overlay().showControls(v(TABLE), Pointing.DOWN, 80).scroll()
                .withItem(item("aeronautics_fly_by_instruments:lamp_module_2x1"));
        say(s, "panel.rotate", TABLE);
        // The rotated result is shown by removing the 2x1 lamp at cell (0, 1) and placing it again
        // with the flag set to true.
        s.world().modifyBlockEntity(TABLE, ModularTableBlockEntity.class, t -> { t.removeModule(0, 1); t.placeLamp2x1(0, 1, true); });
        // Outlines the table in red under the slot key "occupied" for as long as a caption.
        s.overlay().showOutline(PonderPalette.RED, "occupied", u.select().position(TABLE), SAY);
        say(s, "panel.overlap", TABLE, PonderPalette.RED);
        // A second table east of the first, with a 2x1 lamp spanning both.
        put(s, u, TABLE.east().below(), Blocks.IRON_BLOCK);
        put(s, u, TABLE.east(), ModBlocks.MODULAR_TABLE_BASE.get().defaultBlockState()
                .setValue(ModularTableBaseBlock.FACING, Direction.UP));
        // The spanning module is added through the first table's block entity.
        s.world().modifyBlockEntity(TABLE, ModularTableBlockEntity.class,
                t -> t.placeSpanning("lamp_2x1", 2, 0, 2, 1, null));
        say(s, "panel.join", TABLE.east());
        click(s, TABLE, "create:wrench", false);
        // The wrench removes the lamp in cell (0, 0).
        s.world().modifyBlockEntity(TABLE, ModularTableBlockEntity.class, t -> t.removeModule(0, 0));
        say(s, "panel.remove", TABLE);
        end(s);
    }

    // Alert system: caution, warning, the INOP state, muting, a new alert after muting,
    // and configuring the modules.
    private static void alerts(SceneBuilder s, SceneBuildingUtil u) {
        begin(s);
        cabin(s, u);
        indication(s, 2, true, false);
        beeps(s, 20, 100);
        say(s, "alerts.caution", TABLE, PonderPalette.OUTPUT);
        // The lamp in cell (0, 0) is set to its warning indication before the severity rises to 3.
        s.world().modifyBlockEntity(TABLE, ModularTableBlockEntity.class, t -> t.setIndication(0, 0, "warning"));
        indication(s, 3, true, false);
        beeps(s, 10, 100);
        say(s, "alerts.warning", TABLE, PonderPalette.RED);
        // Unavailable with severity 0 gives the INOP screen, and the lamp is switched to its inop
        // indication.
        indication(s, 0, false, false);
        s.world().modifyBlockEntity(TABLE, ModularTableBlockEntity.class, t -> t.setIndication(0, 0, "inop"));
        say(s, "alerts.inop", COMPUTER);
        // The basic setup is applied again after the INOP step, before the muting part.
        s.world().modifyBlockEntity(TABLE, ModularTableBlockEntity.class, ModularTableBlockEntity::applyBasicSetup);
        // A muted warning keeps the WARNING screen, and no beeps are queued for it.
        indication(s, 3, true, true);
        click(s, TABLE, null, false);
        say(s, "alerts.mute", TABLE);
        // The new caution after muting is written unmuted, and the beeps start again.
        indication(s, 2, true, false);
        beeps(s, 20, 100);
        say(s, "alerts.new", TABLE);
        click(s, TABLE, null, true);
        s.overlay().showControls(v(TABLE), Pointing.DOWN, 70).scroll().withItem(item("create:wrench"));
        say(s, "alerts.configure", TABLE);
        end(s);
    }

    // FMS: installing the module, creating and selecting a waypoint, binding the
    // navigator, the navigation table pointing at the selected waypoint, changing
    // the selection and clearing it.
    private static void fms(SceneBuilder s, SceneBuildingUtil u) {
        begin(s);
        put(s, u, TABLE.below(), Blocks.IRON_BLOCK);
        put(s, u, TABLE, ModBlocks.MODULAR_TABLE_BASE.get().defaultBlockState()
                .setValue(ModularTableBaseBlock.FACING, Direction.UP));
        // An empty FMS module first.
        s.world().modifyBlockEntity(TABLE, ModularTableBlockEntity.class,
                t -> t.placeFmsModule(0, 0, new FmsModuleData()));
        click(s, TABLE, "fms_module", false);
        say(s, "fms.install", TABLE);
        click(s, TABLE, null, false);
        say(s, "fms.create", TABLE);
        // fmsTarget swaps in the fixed two-waypoint data with the first waypoint selected; the
        // line then points at that waypoint's position, (1, 3, 7).
        fmsTarget(s, true);
        line(s, TABLE, p(1, 3, 7), PonderPalette.INPUT);
        say(s, "fms.select", TABLE);
        s.overlay().showControls(v(TABLE), Pointing.DOWN, 100).withItem(item("fms_navigator"));
        say(s, "fms.bind", TABLE);
        // A navigation table holding a bound navigator, aimed at the first waypoint.
        BlockPos lab = p(2, 1, 4);
        // The navigation table is looked up by its id in the block registry.
        put(s, u, lab, BuiltInRegistries.BLOCK.get(ResourceLocation.parse("simulated:navigation_table")));
        s.world().modifyBlockEntity(lab, NavTableBlockEntity.class, t -> {
            ItemStack navigator = item("fms_navigator");
            // The navigator is bound to the name-based UUID of "fbi-ponder-fms", the same id
            // fmsTarget gives the module data, so both refer to the same FMS.
            FmsNavigatorItem.bind(navigator, java.util.UUID.nameUUIDFromBytes("fbi-ponder-fms".getBytes(java.nio.charset.StandardCharsets.UTF_8)));
            t.setHeldItem(navigator);
            // The target and angle are set directly: target (1, 1, 7) with angle 135 here, then
            // (7, 1, 7) with angle 45 once the second waypoint is selected.
            t.currentTarget = new Vec3(1, 1, 7);
            t.forceCurrentAngle(135);
        });
        line(s, lab, p(1, 1, 7), PonderPalette.OUTPUT);
        say(s, "fms.table", lab);
        // Selecting the second waypoint re-aims the table.
        line(s, lab, p(7, 1, 7), PonderPalette.OUTPUT);
        // Selecting the second waypoint rebuilds the module with the other waypoint's UUID
        // selected.
        fmsTarget(s, true, true);
        s.world().modifyBlockEntity(lab, NavTableBlockEntity.class, t -> {
            t.currentTarget = new Vec3(7, 1, 7);
            t.forceCurrentAngle(45);
        });
        say(s, "fms.change", lab);
        // Without a selection the table has no target.
        fmsTarget(s, false);
        // Clearing the selection and nulling the table's target happen together.
        s.world().modifyBlockEntity(lab, NavTableBlockEntity.class, t -> t.currentTarget = null);
        say(s, "fms.clear", TABLE);
        say(s, "fms.keep", TABLE);
        end(s);
    }

    /**
     * Default attitude unit state carrying the given nose and up directions.
     */
    private static BlockState unit(Direction nose, Direction up) {
        return AttitudeReferenceUnitBlock.withOrientation(
                ModBlocks.ATTITUDE_REFERENCE_UNIT.get().defaultBlockState(),
                new AttitudeOrientation(nose, up));
    }

    private static void orient(SceneBuilder s, BlockPos pos, AttitudeOrientation orientation) {
        // Rewrites the orientation of the unit already at pos, keeping the rest of its state.
        s.world().modifyBlock(pos, state -> AttitudeReferenceUnitBlock.withOrientation(state, orientation), false);
    }

    // The shared attitude rig: a table, the unit to one side and the node pair between them.
    private static final BlockPos DESK = p(5, 2, 4);
    /**
     * Unit at x 1, its connector at x 2, the table's connector at x 4 and the table at x 5, all on
     * y 2 and z 4.
     */
    private static final BlockPos UNIT = p(1, 2, 4);
    private static final BlockPos UNIT_NODE = p(2, 2, 4);
    private static final BlockPos DESK_NODE = p(4, 2, 4);
    /**
     * Passed unchanged to every demo call from horizon and sweep.
     */
    private static final double DEMO_SPEED = 24;

    /**
     * Places the two connectors turned toward each other and routes between them; the caller
     * places the unit and the table.
     */
    private static void unitNetwork(SceneBuilder s, SceneBuildingUtil u) {
        node(s, u, UNIT_NODE, true, Direction.EAST);
        node(s, u, DESK_NODE, true, Direction.WEST);
        route(s, UNIT_NODE, DESK_NODE);
    }

    // Places the table, optionally with the attitude indicator already installed.
    private static void indicatorTable(SceneBuilder s, SceneBuildingUtil u, boolean install) {
        put(s, u, DESK, ModBlocks.MODULAR_TABLE_BASE.get().defaultBlockState()
                .setValue(ModularTableBaseBlock.FACING, Direction.UP));
        if (install)
            installIndicator(s);
    }

    private static void installIndicator(SceneBuilder s) {
        // The indicator spans a 2 by 2 area starting at cell (0, 0) and is turned south; horizon
        // and sweep address that same cell (0, 0) on DESK.
        s.world().modifyBlockEntity(DESK, ModularTableBlockEntity.class,
                table -> table.placeSpanning("attitude_indicator", 0, 0, 2, 2, null, Direction.SOUTH));
    }

    // Feeds one fixed state to the indicator display on the table.
    private static void horizon(SceneBuilder s, AttitudeIndicatorFeed.Status status,
                                double pitch, double roll, double agl, boolean pending) {
        // A one-shot instruction: the state is sent once when the timeline reaches it, unlike
        // sweep, which sends a new state every tick.
        s.addInstruction((Consumer<PonderScene>) scene -> AttitudeDisplayClient.demo(
                DESK, 0, 0, status, pitch, roll, agl, pending, DEMO_SPEED, true));
    }

    // Interpolates pitch and roll between two states over the given ticks.
    private static void sweep(SceneBuilder s, int ticks, double pitch0, double pitch1,
                              double roll0, double roll1, double agl, boolean pending) {
        // Non-blocking, so the sweep plays during the caption that follows. t runs from 0 toward 1
        // as the countdown falls and is clamped to that range. With ticks 150 and 75 remaining, t
        // is 0.5, so a pitch sweep from 0 to 14 shows 7. Each sweep in the scenes starts where the
        // previous one ended, so the motion stays continuous.
        s.addInstruction(new TickingInstruction(false, ticks) {
            @Override
            public void tick(PonderScene scene) {
                double t = Math.min(1, Math.max(0, 1 - (remainingTicks) / (double) ticks));
                AttitudeDisplayClient.demo(DESK, 0, 0, AttitudeIndicatorFeed.Status.OK,
                        pitch0 + (pitch1 - pitch0) * t, roll0 + (roll1 - roll0) * t,
                        agl, pending, DEMO_SPEED, true);
                super.tick(scene);
            }
        });
    }

    // Attitude reference unit: mounting, nose and up axes, wrench rotation, the screen,
    // levelling, damping and the network link to an indicator.
    private static void attitudeUnit(SceneBuilder s, SceneBuildingUtil u) {
        begin(s);
        BlockPos mount = p(2, 2, 4);
        put(s, u, mount, unit(Direction.NORTH, Direction.UP));
        say(s, "attitude_unit.mount", mount);
        // The nose line runs three blocks north, and the up line runs from one to four blocks
        // above the unit.
        line(s, mount, mount.relative(Direction.NORTH, 3), PonderPalette.OUTPUT);
        say(s, "attitude_unit.nose", mount, PonderPalette.OUTPUT);
        line(s, mount.above(), mount.above(4), PonderPalette.INPUT);
        say(s, "attitude_unit.up", mount, PonderPalette.INPUT);
        click(s, mount, "create:wrench", false);
        // The wrench turns the nose from north to west and leaves up unchanged.
        orient(s, mount, new AttitudeOrientation(Direction.NORTH, Direction.UP).withNose(Direction.WEST));
        line(s, mount, mount.relative(Direction.WEST, 3), PonderPalette.OUTPUT);
        say(s, "attitude_unit.wrench", mount);
        click(s, mount, null, false);
        // The screen click keeps the nose west and turns up to north, shown by an input-coloured
        // line running north.
        orient(s, mount, new AttitudeOrientation(Direction.WEST, Direction.UP).withUp(Direction.NORTH));
        line(s, mount, mount.relative(Direction.NORTH, 3), PonderPalette.INPUT);
        say(s, "attitude_unit.screen", mount);
        click(s, mount, null, false);
        say(s, "attitude_unit.level", mount);
        say(s, "attitude_unit.damping", mount);
        // The network link to an installed indicator.
        BlockPos link = mount.east();
        // The unit here stands at mount, so its link connector is at (3, 2, 4) and the shared
        // UNIT_NODE is not used.
        indicatorTable(s, u, true);
        // A fixed reading of pitch 6 and roll -15, with NaN for the height.
        horizon(s, AttitudeIndicatorFeed.Status.OK, 6, -15, Double.NaN, false);
        node(s, u, link, true, Direction.EAST);
        node(s, u, DESK_NODE, true, Direction.WEST);
        route(s, link, DESK_NODE);
        say(s, "attitude_unit.network", DESK);
        say(s, "attitude_unit.ground", mount, PonderPalette.RED);
        end(s);
    }

    // Attitude indicator: the network first, then installing the module, the horizon,
    // and pitch and bank shown by sweeping the display.
    private static void attitudeIndicator(SceneBuilder s, SceneBuildingUtil u) {
        begin(s);
        put(s, u, UNIT, unit(Direction.NORTH, Direction.UP));
        indicatorTable(s, u, false);
        unitNetwork(s, u);
        say(s, "attitude_indicator.network", DESK);
        // NO_DATA until the module is installed, then OK with a level horizon.
        horizon(s, AttitudeIndicatorFeed.Status.NO_DATA, 0, 0, Double.NaN, false);
        click(s, DESK, "attitude_indicator_module", false);
        installIndicator(s);
        say(s, "attitude_indicator.install", DESK);
        horizon(s, AttitudeIndicatorFeed.Status.OK, 0, 0, Double.NaN, false);
        say(s, "attitude_indicator.horizon", DESK);
        // Three 150-tick sweeps: nose up to 14, down to -10, then up to 4 while rolling to 28.
        sweep(s, 150, 0, 14, 0, 0, Double.NaN, false);
        say(s, "attitude_indicator.pitch", DESK, PonderPalette.OUTPUT);
        sweep(s, 150, 14, -10, 0, 0, Double.NaN, false);
        say(s, "attitude_indicator.pitch_down", DESK, PonderPalette.OUTPUT);
        sweep(s, 150, -10, 4, 0, 28, Double.NaN, false);
        say(s, "attitude_indicator.bank", DESK, PonderPalette.OUTPUT);
        click(s, DESK, null, false);
        say(s, "attitude_indicator.screen", DESK);
        say(s, "attitude_indicator.mounting", DESK);
        end(s);
    }

    // Indicator sources: the unit, an altimeter adding height, the tape, the degraded
    // state and the missing unit.
    private static void attitudeSources(SceneBuilder s, SceneBuildingUtil u) {
        begin(s);
        put(s, u, UNIT, unit(Direction.NORTH, Direction.UP));
        indicatorTable(s, u, true);
        unitNetwork(s, u);
        horizon(s, AttitudeIndicatorFeed.Status.OK, 4, -12, Double.NaN, false);
        say(s, "attitude_sources.unit", UNIT);
        // An altimeter routed into the unit's node.
        BlockPos altimeter = p(3, 2, 6);
        // The altimeter stands at (3, 2, 6) with its connector north of it, routed from the unit's
        // connector rather than from the table's.
        BlockPos altimeterNode = p(3, 2, 5);
        put(s, u, altimeter, ModBlocks.RADAR_ALTIMETER.get());
        node(s, u, altimeterNode, true, Direction.NORTH);
        route(s, UNIT_NODE, altimeterNode);
        // From here the pending flag is true while the height goes from 96 to 31 and then to NaN.
        horizon(s, AttitudeIndicatorFeed.Status.OK, 4, -12, 96, true);
        say(s, "attitude_sources.altimeter", altimeter, PonderPalette.OUTPUT);
        horizon(s, AttitudeIndicatorFeed.Status.OK, 4, -12, 31, true);
        say(s, "attitude_sources.height", altimeter, PonderPalette.OUTPUT);
        horizon(s, AttitudeIndicatorFeed.Status.OK, 4, -12, Double.NaN, true);
        say(s, "attitude_sources.range", altimeter);
        click(s, DESK, null, false);
        // After the click on the table, pending goes back to false with height 96.
        horizon(s, AttitudeIndicatorFeed.Status.OK, 4, -12, 96, false);
        say(s, "attitude_sources.tape", DESK);
        // DEGRADED status with pitch 88 and the same roll and height.
        horizon(s, AttitudeIndicatorFeed.Status.DEGRADED, 88, -12, 96, false);
        say(s, "attitude_sources.degraded", DESK, PonderPalette.OUTPUT);
        // Without the unit the indicator shows NO_DATA.
        s.world().destroyBlock(UNIT);
        horizon(s, AttitudeIndicatorFeed.Status.NO_DATA, 0, 0, Double.NaN, false);
        say(s, "attitude_sources.missing", DESK, PonderPalette.RED);
        say(s, "attitude_sources.vessel", DESK, PonderPalette.RED);
        end(s);
    }

    // Display Links: linking a sign to the altimeter, nixie tubes, then the text shown
    // for a scanner, the attitude unit, the computer and an FMS table.
    private static void displayLink(SceneBuilder s, SceneBuildingUtil u) {
        begin(s);
        // Layout: the source at (2, 2, 5), the link one block north at (2, 2, 4), the sign at (5,
        // 2, 4) and the tubes at (6, 2, 4) and (7, 2, 4). The source, the sign and each tube stand
        // on polished andesite.
        BlockPos source = p(2, 2, 5);
        BlockPos link = source.relative(Direction.NORTH, 1);
        BlockPos sign = p(5, 2, 4);
        BlockPos nixie = p(7, 2, 4);
        BlockPos nixieTens = p(6, 2, 4);

        put(s, u, source.below(), Blocks.POLISHED_ANDESITE);
        put(s, u, source, ModBlocks.RADAR_ALTIMETER.get());
        say(s, "display_link.intro", source);
        put(s, u, sign.below(), Blocks.POLISHED_ANDESITE);
        put(s, u, sign, signState());
        // The hints click the sign first, then the source, before the link itself appears.
        click(s, sign, "create:display_link", false);
        say(s, "display_link.target", sign);
        click(s, source, "create:display_link", false);
        s.idle(20);

        put(s, u, link, displayLinkState(Direction.NORTH));
        line(s, link, sign, PonderPalette.OUTPUT);
        say(s, "display_link.place", link);
        click(s, link, null, false);
        // Writes the altimeter's display line, with the value 48, onto the sign.
        write(s, sign, shown("altimeter.value", "48"));
        say(s, "display_link.configure", sign, PonderPalette.OUTPUT);
        s.world().hideSection(u.select().position(sign), Direction.UP);
        s.idle(15);

        // Two nixie tubes showing the value, then the no-data dashes.
        put(s, u, nixie.below(), Blocks.POLISHED_ANDESITE);
        put(s, u, nixieTens.below(), Blocks.POLISHED_ANDESITE);
        put(s, u, nixie, nixieState());
        put(s, u, nixieTens, nixieState());
        // Both tubes get the same padded text, each with its own index into it.
        nixies(s, u, "48", nixie, nixieTens);
        line(s, link, nixie, PonderPalette.OUTPUT);
        say(s, "display_link.compact", nixie, PonderPalette.OUTPUT);
        nixies(s, u, "---", nixie, nixieTens);
        say(s, "display_link.states", nixie, PonderPalette.RED);
        // The selection from (6, 1, 4) to (7, 2, 4) hides both tubes together with their andesite
        // bases.
        s.world().hideSection(u.select().fromTo(nixieTens.below(), nixie), Direction.UP);
        s.idle(15);

        // Back to the sign, swapping the source block for each kind of source.
        s.world().showSection(u.select().position(sign.below()), Direction.DOWN);
        // The sign's state is set again before it is shown again.
        s.world().setBlock(sign, signState(), false);
        s.world().showSection(u.select().position(sign), Direction.DOWN);
        // The source is swapped with setBlock alone, since its position is already visible.
        s.world().setBlock(source, scannerState(true), false);
        write(s, sign, shown("scanner.sectors.tight", "--", "22", "45"));
        say(s, "display_link.scanners", source);

        s.world().setBlock(source, ModBlocks.ATTITUDE_REFERENCE_UNIT.get().defaultBlockState(), false);
        // Two lines: the heading 045, then pitch and roll.
        write(s, sign, shown("attitude.heading", "045"), shown("attitude.pitch_roll", "+04°", "-12°"));
        say(s, "display_link.attitude", source);

        s.world().setBlock(source, ModBlocks.AVIONICS_COMPUTER.get().defaultBlockState(), false);
        write(s, sign, shown("gpws.normal"), shown("gpws.sensors.ok", 2));
        say(s, "display_link.gpws", source);

        // The table version gets an empty FMS module, while the sign text is written directly: the
        // destination line with its translated name, then a literal distance and bearing line.
        s.world().setBlock(source, ModBlocks.MODULAR_TABLE_BASE.get().defaultBlockState(), false);
        s.world().modifyBlockEntity(source, ModularTableBlockEntity.class,
                table -> table.placeFmsModule(0, 0, new FmsModuleData()));
        write(s, sign, shown("fms.destination", tr("fms.destination")), Component.literal("312 m · 045°"));
        say(s, "display_link.fms", source);
        say(s, "display_link.table", link,
                PonderPalette.WHITE);
        end(s);
    }

    private static BlockState displayLinkState(Direction facing) {
        return AllBlocks.DISPLAY_LINK.getDefaultState()
                .setValue(DisplayLinkBlock.FACING, facing);
    }

    private static BlockState signState() {
        // Standing oak sign at rotation step 6 of 16.
        return Blocks.OAK_SIGN.defaultBlockState()
                .setValue(BlockStateProperties.ROTATION_16, 6);
    }

    private static BlockState nixieState() {
        return AllBlocks.ORANGE_NIXIE_TUBE.getDefaultState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.WEST);
    }

    /**
     * Unlike tr, this keeps a translatable component under <MOD>.display.<key>, so the sign
     * resolves it itself. For example, shown("altimeter.value", "48") uses
     * aeronautics_fly_by_instruments.display.altimeter.value with 48 as its argument.
     */
    private static Component shown(String key, Object... args) {
        return Component.translatable(MOD + ".display." + key, args);
    }

    private static void write(SceneBuilder s, BlockPos pos, Component... lines) {
        s.world().modifyBlockEntity(pos, SignBlockEntity.class,
                sign -> sign.updateText(text -> {
                    for (int i = 0; i < 4; i++)
                        text = text.setMessage(i, i < lines.length ? lines[i] : Component.empty());
                    return text;
                }, true));
    }

    // Writes the value as custom text into each tube, padded to four characters, with
    // the tube's index into that text, then refreshes what the tubes display.
    private static void nixies(SceneBuilder s, SceneBuildingUtil u, String value,
                               BlockPos... tubes) {
        var selection = u.select();
        // %-4s pads on the right to at least four characters, so "48" becomes "48  " and "---"
        // becomes "--- ". The value goes into the JSON text unescaped, so it must not contain
        // quotes or backslashes.
        String raw = "{\"text\":\"" + String.format("%-4s", value) + "\"}";
        for (int i = 0; i < tubes.length; i++) {
            // The first tube listed gets index 0 and the next gets 1; in displayLink that means
            // the tube at x 7, then the one at x 6.
            final int index = i;
            s.world().modifyBlockEntityNBT(selection.position(tubes[i]), NixieTubeBlockEntity.class,
                    tag -> {
                        // The raw and the parsed custom-text keys get the same JSON.
                        tag.putString("RawCustomText", raw);
                        tag.putString("CustomText", raw);
                        tag.putInt("CustomTextIndex", index);
                    });
            // Recomputes the displayed strings after the saved data changes, so the tubes show the
            // new text.
            s.world().modifyBlockEntity(tubes[i], NixieTubeBlockEntity.class,
                    NixieTubeBlockEntity::updateDisplayedStrings);
        }
    }

    // Fixed FMS content: two waypoints, with the first, the second or none selected.
    private static void fmsTarget(SceneBuilder s, boolean selected) {
        // Selects the first waypoint, or none when selected is false.
        fmsTarget(s, selected, false);
    }

    private static void fmsTarget(SceneBuilder s, boolean selected, boolean second) {
        s.world().modifyBlockEntity(TABLE, ModularTableBlockEntity.class, t -> {
            // The module at cell (0, 0) is removed and placed again with fresh data on each call.
            t.removeModule(0, 0);
            // Name-based UUIDs are the same on every call, so the waypoint ids stay stable between
            // calls and the FMS id matches the one the navigator is bound to in fms.
            java.util.UUID waypoint = java.util.UUID.nameUUIDFromBytes("fbi-ponder-waypoint".getBytes(java.nio.charset.StandardCharsets.UTF_8));
            java.util.UUID other = java.util.UUID.nameUUIDFromBytes("fbi-ponder-second".getBytes(java.nio.charset.StandardCharsets.UTF_8));
            // Both waypoints are in the overworld at y 3 and z 7, at x 1 and x 7. The selection is
            // null when nothing is selected, otherwise the second or the first waypoint's id.
            FmsModuleData data = new FmsModuleData(
                    java.util.UUID.nameUUIDFromBytes("fbi-ponder-fms".getBytes(java.nio.charset.StandardCharsets.UTF_8)),
                    java.util.List.of(new FmsWaypoint(waypoint, tr("fms.destination"), "minecraft:overworld", 1, 3, 7),
                            new FmsWaypoint(other, tr("fms.second"), "minecraft:overworld", 7, 3, 7)),
                    selected ? second ? other : waypoint : null);
            t.placeFmsModule(0, 0, data);
        });
    }
}
