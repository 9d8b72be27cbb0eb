// Example host (stand-in for what FML and the game do at load; not part of the mod): constructs the mod
// as NeoForge does, posts the load events, then starts a server level and a client joined to it.
package example;

import com.cyvavio.aeronauticsflybyinstruments.AeronauticsFlyByInstruments;
import com.simibubi.create.Create;
import com.simibubi.create.api.registry.CreateRegistries;
import com.almostreliable.ponderjs.PonderEvents;
import dan200.computercraft.api.peripheral.PeripheralCapability;
import dev.latvian.mods.kubejs.script.ScriptManager;
import dev.latvian.mods.kubejs.script.ScriptType;
import dev.simulated_team.simulated.Simulated;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterRenderBuffersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

public final class ExampleHost {
    public static final String MOD_ID = AeronauticsFlyByInstruments.MOD_ID;
    private static ModContainer container;
    private static ScriptManager clientScripts;

    public final MinecraftServer server;
    public final ServerLevel level;
    public final ClientLevel clientLevel;
    public final ServerPlayer player;
    public final LocalPlayer localPlayer;

    /** Loads the mod once per JVM, as FML does at game start, on the client dist in a development run. */
    public static synchronized ModContainer load() {
        if (container != null) return container;
        FMLEnvironment.dist = Dist.CLIENT;
        FMLEnvironment.production = false;
        Path root = resourceRoot();
        for (String mod : new String[] {"minecraft", "neoforge", "create", "sable", "simulated", "computercraft", "kubejs", "ponderjs"}) {
            ModList.get().addMod(mod, null);
        }
        ModList.get().addMod(MOD_ID, root);
        container = new ModContainer(MOD_ID);
        IEventBus modBus = container.getEventBus();
        Create.init(modBus);
        new Simulated(modBus);
        new AeronauticsFlyByInstruments(modBus, container);
        registerSubscribers(root);

        Set<ResourceKey<? extends Registry<?>>> keys = new LinkedHashSet<>();
        keys.add(Registries.SOUND_EVENT);
        keys.add(Registries.BLOCK);
        keys.add(Registries.ITEM);
        keys.add(Registries.DATA_COMPONENT_TYPE);
        keys.add(Registries.BLOCK_ENTITY_TYPE);
        keys.add(CreateRegistries.DISPLAY_SOURCE);
        keys.addAll(DeferredRegister.knownRegistryKeys());
        keys.add(Registries.CREATIVE_MODE_TAB);
        for (ResourceKey<? extends Registry<?>> key : keys) modBus.post(new RegisterEvent(key));
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new FMLClientSetupEvent());
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(new RegisterKeyMappingsEvent());
        modBus.post(new RegisterGuiLayersEvent());
        modBus.post(new RegisterRenderBuffersEvent());
        modBus.post(new ModelEvent.RegisterAdditional());
        // As the game's model bakery does, every block and item gets a baked model; with no art shipped it is the
        // missing model, which the mod's ModifyBakingResult listeners may wrap.
        var baked = Minecraft.getInstance().getModelManager().bakedRegistry();
        var missing = Minecraft.getInstance().getModelManager().getMissingModel();
        for (var id : BuiltInRegistries.BLOCK.keySet()) baked.putIfAbsent(new ModelResourceLocation(id, ""), missing);
        for (var id : BuiltInRegistries.ITEM.keySet()) baked.putIfAbsent(ModelResourceLocation.inventory(id), missing);
        modBus.post(new ModelEvent.ModifyBakingResult(
                Minecraft.getInstance().getModelManager().bakedRegistry(), material -> material.sprite()));
        clientScripts = new ScriptManager(ScriptType.CLIENT);
        clientScripts.reload();
        return container;
    }

    /** Registers each class annotated @EventBusSubscriber on its bus, as FML's annotation scan does. */
    private static void registerSubscribers(Path root) {
        Path classes = root;
        try (Stream<Path> files = Files.walk(classes)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = classes.relativize(file).toString();
                if (!name.endsWith(".class") || !name.startsWith("com/cyvavio/aeronauticsflybyinstruments")) continue;
                Class<?> type = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false,
                        ExampleHost.class.getClassLoader());
                // Every annotated class under the mod's package goes on NeoForge.EVENT_BUS here,
                // whatever its annotation says. FML instead reads the annotation: it puts
                // subscribers to mod-bus events on the mod's own bus and skips classes whose dist
                // or modid does not match.
                if (type.isAnnotationPresent(EventBusSubscriber.class)) NeoForge.EVENT_BUS.register(type);
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("annotation scan failed", e);
        }
    }

    private static Path resourceRoot() {
        try {
            return Path.of(ExampleHost.class.getResource("/kubejs.plugins.txt").toURI()).getParent();
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts a fresh server with the overworld and a client joined to it, one player logged in. */
    public ExampleHost() {
        load();
        MinecraftServer old = ServerLifecycleHooks.getCurrentServer();
        if (old != null) old.stopServer();
        container.unloadConfigs(ModConfig.Type.SERVER);
        server = new MinecraftServer();
        ServerLifecycleHooks.setCurrentServer(server);
        container.loadConfigs(ModConfig.Type.SERVER);
        // A vanilla server also creates the nether and the end when it starts; here the overworld
        // is the only level.
        level = server.addLevel(new ServerLevel(server, Level.OVERWORLD));
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.setScreen(null);
        clientLevel = new ClientLevel(Level.OVERWORLD);
        level.setClientMirror(clientLevel);
        // In vanilla offline mode a player's id comes from "OfflinePlayer:" plus the name, so this
        // id differs from the one an offline server would give a player of this name.
        UUID id = UUID.nameUUIDFromBytes("Pilot".getBytes());
        localPlayer = new LocalPlayer(clientLevel, "Pilot", id);
        minecraft.level = clientLevel;
        minecraft.player = localPlayer;
        player = new ServerPlayer(server, level, "Pilot", id);
        server.getPlayerList().addPlayer(player);
    }

    /** Runs server ticks, each followed by a client tick. */
    public void tick(int ticks) {
        // In the game the integrated server ticks on its own thread beside the client. Here each
        // server tick runs to its end before one client tick, both on the calling thread.
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            Minecraft.getInstance().tick();
        }
    }

    public static ScriptManager clientScripts() {
        return clientScripts;
    }

    public static void main(String[] args) {
        ExampleHost host = new ExampleHost();
        host.tick(20);
        System.out.println("Blocks: " + ids(BuiltInRegistries.BLOCK));
        System.out.println("Items: " + ids(BuiltInRegistries.ITEM));
        System.out.println("Block entity types: " + ids(BuiltInRegistries.BLOCK_ENTITY_TYPE));
        System.out.println("Display sources: " + ids(BuiltInRegistries.registryOf(CreateRegistries.DISPLAY_SOURCE)));
        System.out.println("Payloads: " + NetworkRegistry.registered().size() + " " + NetworkRegistry.registered().keySet());
        System.out.println("Peripheral capability on: " + BuiltInRegistries.BLOCK_ENTITY_TYPE.keySet().stream()
                .filter(id -> PeripheralCapability.get().isRegistered(BuiltInRegistries.BLOCK_ENTITY_TYPE.get(id))).sorted().toList());
        System.out.println("Client scripts run: " + clientScripts.ranScripts() + ", ponder scenes: "
                + PonderEvents.fireRegistry().scenes().size());
        System.out.println("Ticks run: " + host.server.getTickCount());
    }

    private static String ids(Registry<?> registry) {
        return registry.keySet().stream().filter(id -> id.getNamespace().equals(MOD_ID)).sorted().toList().toString();
    }
}
