/*
 * ComputerCraft peripheral of type "terrain_scanner_advanced" that extends the base scanner
 * peripheral with opening-angle access. Lua calls run on the main thread and read or write the
 * angle on the shared block entity, and publishConfiguration sends the angle to attached computers
 * as CONFIG_EVENT with a single openingAngle key.
 */
package com.cyvavio.aeronauticsflybyinstruments.sensor;

import dan200.computercraft.api.lua.LuaFunction;

import java.util.Map;

public final class AdvancedTerrainScannerPeripheral extends TerrainScannerPeripheral {
    public static final String CONFIG_EVENT = "terrain_scanner_configuration_changed";
    private final TerrainScannerBlockEntity scanner;

    public AdvancedTerrainScannerPeripheral(TerrainScannerBlockEntity scanner) {
        super(scanner, "terrain_scanner_advanced");
        this.scanner = scanner;
    }

    @LuaFunction(mainThread = true)
    public Map<String, Object> getConfiguration() {
        return Map.of("openingAngle", scanner.openingAngle());
    }

    @LuaFunction(mainThread = true)
    public boolean setOpeningAngle(int degrees) {
        return scanner.setOpeningAngle(degrees);
    }

    @Override
    public void publishConfiguration(int openingAngle) {
        Map<String, Object> value = Map.of("openingAngle", openingAngle);
        publishEvent(CONFIG_EVENT, value);
    }
}
