/*
 * Bootstraps the mod when the loader constructs it with the mod event bus and container. It hands
 * every deferred register to the mod bus and registers the server config. It hooks each network
 * class's payload registration and adds game-bus handlers for login sync and right-clicks on
 * tables. Optional ComputerCraft support is wired only when that mod is loaded. Client rendering,
 * input and audio hooks are added only on a client, and the terrain-scanner debug tools only
 * outside production.
 */
package com.cyvavio.aeronauticsflybyinstruments;

import com.mojang.logging.LogUtils;
import com.cyvavio.aeronauticsflybyinstruments.block.ModBlocks;
import com.cyvavio.aeronauticsflybyinstruments.client.AttitudeDisplayClient;
import com.cyvavio.aeronauticsflybyinstruments.client.AttitudeReferenceClient;
import com.cyvavio.aeronauticsflybyinstruments.client.BuzzerAudio;
import com.cyvavio.aeronauticsflybyinstruments.client.FmsClient;
import com.cyvavio.aeronauticsflybyinstruments.client.ItemTooltips;
import com.cyvavio.aeronauticsflybyinstruments.client.ModularTableModels;
import com.cyvavio.aeronauticsflybyinstruments.client.PanelClient;
import com.cyvavio.aeronauticsflybyinstruments.client.PanelInputHandler;
import com.cyvavio.aeronauticsflybyinstruments.client.TerrainScannerDebug;
import com.cyvavio.aeronauticsflybyinstruments.client.WireClient;
import com.cyvavio.aeronauticsflybyinstruments.fms.FmsRegistries;
import com.cyvavio.aeronauticsflybyinstruments.integration.ComputerCraftIntegration;
import com.cyvavio.aeronauticsflybyinstruments.integration.display.ModDisplaySources;
import com.cyvavio.aeronauticsflybyinstruments.network.AttitudeIndicatorNetwork;
import com.cyvavio.aeronauticsflybyinstruments.network.AttitudeReferenceNetwork;
import com.cyvavio.aeronauticsflybyinstruments.network.AvionicsComputerNetwork;
import com.cyvavio.aeronauticsflybyinstruments.network.FmsNetwork;
import com.cyvavio.aeronauticsflybyinstruments.network.PanelInputNetwork;
import com.cyvavio.aeronauticsflybyinstruments.network.PanelNetwork;
import com.cyvavio.aeronauticsflybyinstruments.network.SensorOutputNetwork;
import com.cyvavio.aeronauticsflybyinstruments.network.TerrainScannerNetwork;
import com.cyvavio.aeronauticsflybyinstruments.network.WireNetwork;
import com.cyvavio.aeronauticsflybyinstruments.panel.TableInteraction;
import com.cyvavio.aeronauticsflybyinstruments.sound.ModSounds;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

@Mod(AeronauticsFlyByInstruments.MOD_ID)
public final class AeronauticsFlyByInstruments {
    public static final String MOD_ID = "aeronautics_fly_by_instruments";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The loader calls this once. Deferred registers only queue their entries here; the actual
     * registration happens later, when the mod bus fires the registry events.
     */
    public AeronauticsFlyByInstruments(IEventBus modEventBus, ModContainer modContainer) {
        FmsRegistries.register(modEventBus);
        ModSounds.SOUNDS.register(modEventBus);
        ModBlocks.BLOCKS.register(modEventBus);
        ModBlocks.ITEMS.register(modEventBus);
        ModBlocks.BLOCK_ENTITIES.register(modEventBus);
        ModBlocks.DATA_COMPONENTS.register(modEventBus);
        ModBlocks.registerAliases();
        ModCreativeTabs.TABS.register(modEventBus);
        ModDisplaySources.register(modEventBus);
        // The name is written out in full because the imported NeoForge ModConfig already takes
        // the simple name. The mod's own spec is registered as SERVER-type config.
        modContainer.registerConfig(ModConfig.Type.SERVER,
                com.cyvavio.aeronauticsflybyinstruments.config.ModConfig.SPEC);
        // These listeners go on the mod bus, so each network class adds its payload types when the
        // bus fires the payload registration event.
        modEventBus.addListener(PanelNetwork::registerPayloads);
        modEventBus.addListener(PanelInputNetwork::registerPayloads);
        modEventBus.addListener(TerrainScannerNetwork::registerPayloads);
        modEventBus.addListener(AvionicsComputerNetwork::registerPayloads);
        modEventBus.addListener(SensorOutputNetwork::registerPayloads);
        modEventBus.addListener(AttitudeReferenceNetwork::registerPayloads);
        modEventBus.addListener(FmsNetwork::registerPayloads);
        modEventBus.addListener(AttitudeIndicatorNetwork::registerPayloads);
        modEventBus.addListener(WireNetwork::registerPayloads);
        // The check keeps the ComputerCraft integration classes, and the ComputerCraft API they
        // reference, from loading when that mod is absent.
        if (ModList.get().isLoaded("computercraft")) {
            ComputerCraftIntegration.register(modEventBus);
        }
        // These two listeners go on the global game bus rather than the mod bus, because player
        // login and right-click are in-game events.
        NeoForge.EVENT_BUS.addListener(PanelNetwork::onPlayerLoggedIn);
        NeoForge.EVENT_BUS.addListener(TableInteraction::onRightClick);

        // Client-only classes are referenced only inside this branch, so a dedicated server never
        // loads them.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            PanelClient.register(modEventBus);
            FmsClient.register(modEventBus);
            AttitudeReferenceClient.register(modEventBus);
            ItemTooltips.register(modEventBus);
            WireClient.register(modEventBus);
            ModularTableModels.register(modEventBus);
            NeoForge.EVENT_BUS.addListener(BuzzerAudio::onPlaySound);
            NeoForge.EVENT_BUS.addListener(PanelInputHandler::onMouseScroll);
            NeoForge.EVENT_BUS.addListener(AttitudeDisplayClient::onLoggingOut);
            // The debug key mapping, tick and render hooks are added only when the environment is
            // not a production one.
            if (!FMLEnvironment.production) {
                modEventBus.addListener(TerrainScannerDebug::registerKeyMapping);
                NeoForge.EVENT_BUS.addListener(TerrainScannerDebug::onClientTick);
                NeoForge.EVENT_BUS.addListener(TerrainScannerDebug::onRenderLevel);
            }
        }

        LOGGER.info("Aeronautics: Fly by Instruments loaded");
    }
}
