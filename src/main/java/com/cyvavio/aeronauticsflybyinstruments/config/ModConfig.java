/*
 * Builds the mod's configuration spec. Each static field defines one bounded integer setting on a
 * shared builder, and SPEC is built last from that builder, so every definition must come before
 * it in static initialisation order.
 */
package com.cyvavio.aeronauticsflybyinstruments.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ModConfig {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.IntValue MAX_AVIONICS_NETWORK_BLOCKS = BUILDER
            .comment("Maximum cable and endpoint blocks visited while discovering one avionics network.")
            .defineInRange("maxAvionicsNetworkBlocks", 4096, 1, 1000000);
    /**
     * A minimum of 1 keeps scans to at most one per tick.
     */
    public static final ModConfigSpec.IntValue SENSOR_SCAN_INTERVAL_TICKS = BUILDER
            .comment("Ticks between server-side acquisition sensor scans.")
            .defineInRange("sensorScanIntervalTicks", 5, 1, 1200);
    public static final ModConfigSpec.IntValue RADAR_ALTIMETER_MAX_RANGE = BUILDER
            .comment("Maximum Radar Altimeter range in blocks.")
            .defineInRange("radarAltimeterMaxRange", 128, 1, 4096);
    public static final ModConfigSpec.IntValue TERRAIN_SCANNER_MAX_RANGE = BUILDER
            .comment("Maximum Terrain Scanner range in blocks.")
            .defineInRange("terrainScannerMaxRange", 128, 1, 4096);
    /**
     * The range 0 to 15 matches Minecraft's block light levels; 0 turns the lamp light off.
     */
    public static final ModConfigSpec.IntValue LAMP_LIGHT_LEVEL = BUILDER
            .comment("Block light emitted by a modular table with a fully lit lamp; 0 disables it.")
            .defineInRange("lampLightLevel", 5, 0, 15);

    public static final ModConfigSpec.IntValue WIRE_MAX_SPAN = BUILDER
            .comment("Longest Avionics Wire span between two consecutive connectors/supports, in blocks.")
            .defineInRange("wireMaxSpan", 24, 2, 64);
    public static final ModConfigSpec.IntValue WIRE_MAX_POINTS = BUILDER
            .comment("Most connectors and supports a single Avionics Wire may pass through, ends included.")
            .defineInRange("wireMaxPoints", 32, 2, 128);
    /**
     * With the default of 8 and costs rounding up, a 20-block wire takes 3 items.
     */
    public static final ModConfigSpec.IntValue WIRE_BLOCKS_PER_ITEM = BUILDER
            .comment("Blocks of wire made from one Avionics Wire item (costs round up).")
            .defineInRange("wireBlocksPerItem", 8, 1, 64);

    /**
     * Must stay after all definitions, because a setting declared after this line would not be
     * part of SPEC.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();
    /**
     * Holds static settings only and cannot be instantiated.
     */
    private ModConfig() {}
}
