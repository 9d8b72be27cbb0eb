/*
 * Registers five display sources in Create's display source registry under the mod's namespace. At
 * common setup it binds each source to its block entity type, which makes a display link reading
 * that block use it. register must be given the mod event bus, both to attach the deferred
 * register and to hear the setup event.
 */
package com.cyvavio.aeronauticsflybyinstruments.integration.display;

import com.cyvavio.aeronauticsflybyinstruments.block.ModBlocks;
import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.simibubi.create.api.registry.CreateRegistries;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModDisplaySources {
  /**
   * Deferred register whose entries are created when the mod event bus fires registration; the
   * holders below are only usable after that.
   */
  public static final DeferredRegister<DisplaySource> SOURCES =
      DeferredRegister.create(CreateRegistries.DISPLAY_SOURCE, "aeronautics_fly_by_instruments");

  public static final DeferredHolder<DisplaySource, GpwsStatusDisplaySource> GPWS_STATUS =
      SOURCES.register("gpws_status", GpwsStatusDisplaySource::new);

  public static final DeferredHolder<DisplaySource, RadarAltimeterDisplaySource> RADAR_ALTIMETER =
      SOURCES.register("radar_altimeter", RadarAltimeterDisplaySource::new);

  public static final DeferredHolder<DisplaySource, AttitudeDisplaySource> ATTITUDE =
      SOURCES.register("attitude", AttitudeDisplaySource::new);

  public static final DeferredHolder<DisplaySource, TerrainScannerDisplaySource> TERRAIN_SCANNER =
      SOURCES.register("terrain_scanner", TerrainScannerDisplaySource::new);

  public static final DeferredHolder<DisplaySource, FmsDisplaySource> FMS =
      SOURCES.register("fms", FmsDisplaySource::new);

  private ModDisplaySources() {}

  public static void register(IEventBus modEventBus) {
    SOURCES.register(modEventBus);
    modEventBus.addListener(ModDisplaySources::onCommonSetup);
  }

  /**
   * enqueueWork defers the bindings to the main thread after parallel setup. By then registration
   * is complete, so each get() call resolves.
   */
  private static void onCommonSetup(FMLCommonSetupEvent event) {
    event.enqueueWork(() -> {
      DisplaySource.BY_BLOCK_ENTITY.add(
          ModBlocks.AVIONICS_COMPUTER_ENTITY.get(), GPWS_STATUS.get());
      DisplaySource.BY_BLOCK_ENTITY.add(
          ModBlocks.RADAR_ALTIMETER_ENTITY.get(), RADAR_ALTIMETER.get());
      DisplaySource.BY_BLOCK_ENTITY.add(
          ModBlocks.ATTITUDE_REFERENCE_UNIT_ENTITY.get(), ATTITUDE.get());
      DisplaySource.BY_BLOCK_ENTITY.add(
          ModBlocks.TERRAIN_SCANNER_ENTITY.get(), TERRAIN_SCANNER.get());
      DisplaySource.BY_BLOCK_ENTITY.add(
          ModBlocks.MODULAR_TABLE_ENTITY.get(), FMS.get());
    });
  }
}
