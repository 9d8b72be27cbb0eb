/*
 * Declares the mod's blocks, block items, module items, block entity types and one item data
 * component through NeoForge deferred registers, all in the aeronautics_fly_by_instruments
 * namespace. Each entry is a supplier, so nothing is built until its register fires; the block
 * entity suppliers call get() on their blocks and so depend on block registration having run
 * first. Static fields initialise in textual order when the class loads, which fixes the order
 * entries are added to each register. registerAliases maps the gpws_computer id onto the avionics
 * computer's id across three of the registers.
 */
package com.cyvavio.aeronauticsflybyinstruments.block;

import com.cyvavio.aeronauticsflybyinstruments.attitude.AttitudeReferenceUnitBlock;
import com.cyvavio.aeronauticsflybyinstruments.attitude.AttitudeReferenceUnitBlockEntity;
import com.cyvavio.aeronauticsflybyinstruments.avionics.AvionicsComputerBlockEntity;
import com.cyvavio.aeronauticsflybyinstruments.avionics.NetworkBridgeBlockEntity;
import com.cyvavio.aeronauticsflybyinstruments.fms.FmsRegistries;
import com.cyvavio.aeronauticsflybyinstruments.item.AttitudeIndicatorModuleItem;
import com.cyvavio.aeronauticsflybyinstruments.item.ButtonModuleItem;
import com.cyvavio.aeronauticsflybyinstruments.item.BuzzerModuleItem;
import com.cyvavio.aeronauticsflybyinstruments.item.DialModuleItem;
import com.cyvavio.aeronauticsflybyinstruments.item.FmsModuleItem;
import com.cyvavio.aeronauticsflybyinstruments.item.FmsNavigatorItem;
import com.cyvavio.aeronauticsflybyinstruments.item.LampModule2x1Item;
import com.cyvavio.aeronauticsflybyinstruments.item.LampModuleItem;
import com.cyvavio.aeronauticsflybyinstruments.item.SwitchModuleItem;
import com.cyvavio.aeronauticsflybyinstruments.panel.ModularTableBlockEntity;
import com.cyvavio.aeronauticsflybyinstruments.sensor.AdvancedTerrainScannerBlock;
import com.cyvavio.aeronauticsflybyinstruments.sensor.RadarAltimeterBlock;
import com.cyvavio.aeronauticsflybyinstruments.sensor.RadarAltimeterBlockEntity;
import com.cyvavio.aeronauticsflybyinstruments.sensor.TerrainScannerBlock;
import com.cyvavio.aeronauticsflybyinstruments.sensor.TerrainScannerBlockEntity;
import com.cyvavio.aeronauticsflybyinstruments.wire.AvionicsWireItem;
import com.cyvavio.aeronauticsflybyinstruments.wire.WireConnectorBlock;
import com.cyvavio.aeronauticsflybyinstruments.wire.WireNodeBlockEntity;
import com.cyvavio.aeronauticsflybyinstruments.wire.WireRouteInProgress;
import com.cyvavio.aeronauticsflybyinstruments.wire.WireSupportBlock;

import dev.simulated_team.simulated.index.SimDataComponents;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    /**
     * All four registers use the same namespace string; changing it here without changing every
     * register and registerAliases would leave stored ids pointing at nothing.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("aeronautics_fly_by_instruments");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("aeronautics_fly_by_instruments");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "aeronautics_fly_by_instruments");
    /**
     * Holds the wire_route component type, which is added through registerComponentType below.
     */
    public static final DeferredRegister.DataComponents DATA_COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "aeronautics_fly_by_instruments");

    /**
     * The light level is read from the LIGHT state property, so each state can glow at its own
     * level; noOcclusion keeps neighbouring faces drawn and dynamicShape stops the shape being
     * cached per state.
     */
    public static final DeferredBlock<ModularTableBaseBlock> MODULAR_TABLE_BASE = BLOCKS.register(
            "modular_table_base",
            () -> new ModularTableBaseBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                    .noOcclusion().dynamicShape()
                    .lightLevel(state -> state.getValue(ModularTableBaseBlock.LIGHT)))
    );
    /**
     * registerSimpleBlockItem registers a plain BlockItem under the block's own id, so block and
     * item names stay matched.
     */
    public static final DeferredItem<BlockItem> MODULAR_TABLE_BASE_ITEM =
            ITEMS.registerSimpleBlockItem(MODULAR_TABLE_BASE);
    /**
     * Copies iron block properties, then strength(2.0F) overrides both hardness and explosion
     * resistance.
     */
    public static final DeferredBlock<NetworkBridgeBlock> NETWORK_BRIDGE = BLOCKS.register(
            "network_bridge",
            () -> new NetworkBridgeBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK).strength(2.0F).noOcclusion())
    );
    public static final DeferredItem<BlockItem> NETWORK_BRIDGE_ITEM =
            ITEMS.registerSimpleBlockItem(NETWORK_BRIDGE);
    /**
     * The only block here that keeps full occlusion, so neighbouring faces against it are culled
     * like a solid cube.
     */
    public static final DeferredBlock<AvionicsComputerBlock> AVIONICS_COMPUTER = BLOCKS.register(
            "avionics_computer",
            () -> new AvionicsComputerBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK).strength(2.0F))
    );
    public static final DeferredItem<BlockItem> AVIONICS_COMPUTER_ITEM =
            ITEMS.registerSimpleBlockItem(AVIONICS_COMPUTER);
    public static final DeferredBlock<RadarAltimeterBlock> RADAR_ALTIMETER = BLOCKS.register(
            "radar_altimeter",
            () -> new RadarAltimeterBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK).strength(2.0F).noOcclusion())
    );
    public static final DeferredItem<BlockItem> RADAR_ALTIMETER_ITEM =
            ITEMS.registerSimpleBlockItem(RADAR_ALTIMETER);
    /**
     * Both scanner variants copy observer properties rather than iron ones, and both are served by
     * TERRAIN_SCANNER_ENTITY.
     */
    public static final DeferredBlock<TerrainScannerBlock> TERRAIN_SCANNER = BLOCKS.register(
            "terrain_scanner",
            () -> new TerrainScannerBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.OBSERVER).strength(2.0F).noOcclusion())
    );
    public static final DeferredItem<BlockItem> TERRAIN_SCANNER_ITEM =
            ITEMS.registerSimpleBlockItem(TERRAIN_SCANNER);
    public static final DeferredBlock<AdvancedTerrainScannerBlock> TERRAIN_SCANNER_ADVANCED = BLOCKS.register(
            "terrain_scanner_advanced",
            () -> new AdvancedTerrainScannerBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.OBSERVER).strength(2.0F).noOcclusion())
    );
    public static final DeferredItem<BlockItem> TERRAIN_SCANNER_ADVANCED_ITEM =
            ITEMS.registerSimpleBlockItem(TERRAIN_SCANNER_ADVANCED);
    public static final DeferredBlock<AttitudeReferenceUnitBlock> ATTITUDE_REFERENCE_UNIT = BLOCKS.register(
            "attitude_reference_unit",
            () -> new AttitudeReferenceUnitBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK).strength(2.0F).noOcclusion())
    );
    public static final DeferredItem<BlockItem> ATTITUDE_REFERENCE_UNIT_ITEM =
            ITEMS.registerSimpleBlockItem(ATTITUDE_REFERENCE_UNIT);
    /**
     * Module items are standalone items with default properties; none has a block registered here.
     */
    public static final DeferredItem<LampModuleItem> LAMP_MODULE =
            ITEMS.register("lamp_module", () -> new LampModuleItem(new Item.Properties()));
    public static final DeferredItem<LampModule2x1Item> LAMP_MODULE_2X1 =
            ITEMS.register("lamp_module_2x1", () -> new LampModule2x1Item(new Item.Properties()));
    public static final DeferredItem<BuzzerModuleItem> BUZZER_MODULE =
            ITEMS.register("buzzer_module", () -> new BuzzerModuleItem(new Item.Properties()));
    public static final DeferredItem<FmsModuleItem> FMS_MODULE =
            ITEMS.register("fms_module", () -> new FmsModuleItem(new Item.Properties()));
    public static final DeferredItem<AttitudeIndicatorModuleItem> ATTITUDE_INDICATOR_MODULE =
            ITEMS.register("attitude_indicator_module", () -> new AttitudeIndicatorModuleItem(new Item.Properties()));
    public static final DeferredItem<SwitchModuleItem> SWITCH_MODULE =
            ITEMS.register("switch_module", () -> new SwitchModuleItem(new Item.Properties()));
    public static final DeferredItem<ButtonModuleItem> BUTTON_MODULE =
            ITEMS.register("button_module", () -> new ButtonModuleItem(new Item.Properties()));
    public static final DeferredItem<DialModuleItem> DIAL_MODULE =
            ITEMS.register("dial_module", () -> new DialModuleItem(new Item.Properties()));

    /**
     * Item.Properties.component sets a default, so every new navigator stack starts with TARGET
     * set to FmsRegistries.NAVIGATOR_TARGET.
     */
    public static final DeferredItem<FmsNavigatorItem> FMS_NAVIGATOR =
            ITEMS.register("fms_navigator", () -> new FmsNavigatorItem(new Item.Properties()
                    .component(SimDataComponents.TARGET, FmsRegistries.NAVIGATOR_TARGET)));

    /**
     * Builder.of lists the blocks this block entity type may sit in; build(null) passes no
     * data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ModularTableBlockEntity>>
            MODULAR_TABLE_ENTITY = BLOCK_ENTITIES.register(
            "modular_table",
            () -> BlockEntityType.Builder.of(ModularTableBlockEntity::new, MODULAR_TABLE_BASE.get()).build(null)
    );
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<NetworkBridgeBlockEntity>>
            NETWORK_BRIDGE_ENTITY = BLOCK_ENTITIES.register(
            "network_bridge",
            () -> BlockEntityType.Builder.of(NetworkBridgeBlockEntity::new, NETWORK_BRIDGE.get()).build(null)
    );
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AvionicsComputerBlockEntity>>
            AVIONICS_COMPUTER_ENTITY = BLOCK_ENTITIES.register(
            "avionics_computer",
            () -> BlockEntityType.Builder.of(AvionicsComputerBlockEntity::new, AVIONICS_COMPUTER.get()).build(null)
    );

    /**
     * Copies chain behaviour but swaps in copper sounds and a low strength of 0.8, so the
     * connector breaks quickly.
     */
    public static final DeferredBlock<WireConnectorBlock> WIRE_CONNECTOR = BLOCKS.register(
            "wire_connector",
            () -> new WireConnectorBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.CHAIN)
                    .sound(SoundType.COPPER).strength(0.8F).noOcclusion())
    );
    public static final DeferredItem<BlockItem> WIRE_CONNECTOR_ITEM =
            ITEMS.registerSimpleBlockItem(WIRE_CONNECTOR);
    /**
     * Same base as the connector apart from netherite block sounds.
     */
    public static final DeferredBlock<WireSupportBlock> WIRE_SUPPORT = BLOCKS.register(
            "wire_support",
            () -> new WireSupportBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.CHAIN)
                    .sound(SoundType.NETHERITE_BLOCK).strength(0.8F).noOcclusion())
    );
    public static final DeferredItem<BlockItem> WIRE_SUPPORT_ITEM =
            ITEMS.registerSimpleBlockItem(WIRE_SUPPORT);
    public static final DeferredItem<AvionicsWireItem> AVIONICS_WIRE =
            ITEMS.register("avionics_wire", () -> new AvionicsWireItem(new Item.Properties()));
    /**
     * One block entity type serves both the connector and the support, so code taking a
     * WireNodeBlockEntity must accept either block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WireNodeBlockEntity>>
            WIRE_NODE_ENTITY = BLOCK_ENTITIES.register(
            "wire_node",
            () -> BlockEntityType.Builder.of(WireNodeBlockEntity::new, WIRE_CONNECTOR.get(), WIRE_SUPPORT.get()).build(null)
    );
    /**
     * persistent saves the route on the item stack through CODEC, and networkSynchronized sends it
     * to clients through STREAM_CODEC; both codecs must encode the same WireRouteInProgress fields
     * or saved and synced stacks disagree.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<WireRouteInProgress>> WIRE_ROUTE =
            DATA_COMPONENTS.registerComponentType(
                    "wire_route",
                    builder -> builder.persistent(WireRouteInProgress.CODEC)
                            .networkSynchronized(WireRouteInProgress.STREAM_CODEC)
            );

    /**
     * Points the gpws_computer id at avionics_computer in the block, item and block entity
     * registers, so entries stored under the old id resolve to the current objects. The data
     * component register gets no alias.
     */
    public static void registerAliases() {
        ResourceLocation old = ResourceLocation.fromNamespaceAndPath("aeronautics_fly_by_instruments", "gpws_computer");
        // A DeferredHolder's id is fixed when it is registered, so it is readable here before the
        // registry has fired.
        ResourceLocation current = AVIONICS_COMPUTER.getId();
        BLOCKS.addAlias(old, current);
        ITEMS.addAlias(old, current);
        BLOCK_ENTITIES.addAlias(old, current);
    }

    /**
     * Placed after registerAliases but still a static field, so it is initialised with the other
     * fields when the class loads; method position has no effect on field order.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RadarAltimeterBlockEntity>>
            RADAR_ALTIMETER_ENTITY = BLOCK_ENTITIES.register(
            "radar_altimeter",
            () -> BlockEntityType.Builder.of(RadarAltimeterBlockEntity::new, RADAR_ALTIMETER.get()).build(null)
    );

    /**
     * Lists only its own block, so this block entity can exist only inside an attitude reference
     * unit.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AttitudeReferenceUnitBlockEntity>>
            ATTITUDE_REFERENCE_UNIT_ENTITY = BLOCK_ENTITIES.register(
            "attitude_reference_unit",
            () -> BlockEntityType.Builder.of(AttitudeReferenceUnitBlockEntity::new, ATTITUDE_REFERENCE_UNIT.get()).build(null)
    );

    /**
     * Both the basic and the advanced scanner block are valid hosts for this one type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TerrainScannerBlockEntity>>
            TERRAIN_SCANNER_ENTITY = BLOCK_ENTITIES.register(
            "terrain_scanner",
            () -> BlockEntityType.Builder.of(TerrainScannerBlockEntity::new, TERRAIN_SCANNER.get(), TERRAIN_SCANNER_ADVANCED.get()).build(null)
    );

    /**
     * Only static members are used, so no instance is ever built.
     */
    private ModBlocks() {
    }
}
