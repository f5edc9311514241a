// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Stand-in mod loader: the mod named by META-INF/neoforge.mods.toml, its @Mod class and @EventBusSubscriber
 * classes from the same classpath root; registers, loads <gameDir>/config/<modid>-common.toml and posts the
 * setup events. The mod is constructed once per JVM; later calls reload the configs (and do the client part once).
 */
public final class StandInLoader {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final Pattern MOD_ID = Pattern.compile("\\[\\[mods]][^\\[]*?\\bmodId\\s*=\\s*\"([^\"]+)\"");

    private static ModContainer container;
    private static final List<Class<?>> clientSubscribers = new ArrayList<>();
    private static boolean clientLoaded;
    private static final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> TAB_CONTENTS = new LinkedHashMap<>();
    private static final Map<EntityType<?>, EntityRendererProvider<?>> RENDERERS = new LinkedHashMap<>();

    private StandInLoader() {}

    /** Loads the mod (once) for the given dist; returns its container, or null when no mod is on the classpath. */
    public static synchronized ModContainer load(Path gameDir, Dist dist) {
        if (container == null && !construct(dist)) return null;
        // Each call rereads the files and posts Loading again, where NeoForge posts Loading once
        // and Reloading on a change.
        loadConfigs(gameDir);
        if (!initialised) {
            initialised = true;
            IEventBus bus = container.getEventBus();
            bus.post(new FMLCommonSetupEvent(container));
            EntityAttributeCreationEvent attributes = bus.post(new EntityAttributeCreationEvent());
            attributes.getMap().forEach(DefaultAttributes::register);
            for (ResourceKey<CreativeModeTab> tab : creativeTabKeys())
                TAB_CONTENTS.put(tab, List.copyOf(bus.post(new BuildCreativeModeTabContentsEvent(tab)).getEntries()));
        }
        if (dist == Dist.CLIENT && !clientLoaded) {
            clientLoaded = true;
            for (Class<?> sub : clientSubscribers) register(sub);
            container.getEventBus().post(new EntityRenderersEvent.RegisterRenderers(RENDERERS));
        }
        return container;
    }

    private static boolean initialised;

    /** What BuildCreativeModeTabContentsEvent put in the tab. */
    public static List<ItemStack> creativeTabContents(ResourceKey<CreativeModeTab> tab) { return TAB_CONTENTS.getOrDefault(tab, List.of()); }

    /** The renderer providers registered by a client load, per entity type. */
    public static Map<EntityType<?>, EntityRendererProvider<?>> renderers() { return RENDERERS; }

    private static boolean construct(Dist dist) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            Enumeration<URL> tomls = loader.getResources(MODS_TOML);
            while (tomls.hasMoreElements()) {
                URL url = tomls.nextElement();
                String modId;
                try (InputStream in = url.openStream()) {
                    Matcher m = MOD_ID.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    if (!m.find()) continue;
                    modId = m.group(1);
                }
                Class<?> modClass = null;
                List<Class<?>> subscribers = new ArrayList<>();
                for (String name : classNames(url)) {
                    Class<?> c;
                    try { c = Class.forName(name, false, loader); } catch (Throwable e) { continue; }
                    Mod mod = c.getAnnotation(Mod.class);
                    if (mod != null && mod.value().equals(modId)) modClass = c;
                    EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
                    if (sub != null && (sub.modid().isEmpty() || sub.modid().equals(modId))) subscribers.add(c);
                }
                if (modClass == null) throw new IllegalStateException("No @Mod(\"" + modId + "\") class next to " + url);
                LOGGER.info("Loading mod {} ({})", modId, modClass.getName());
                IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
                container = new ModContainer(modId, modBus);
                instantiate(modClass, modBus, dist);
                subscribers.sort(Comparator.comparing(Class::getName));
                // Subscribers for the other dist are kept and registered by a later CLIENT load,
                // while FML never registers them in a dist they do not list.
                for (Class<?> sub : subscribers) {
                    if (Arrays.asList(sub.getAnnotation(EventBusSubscriber.class).value()).contains(dist)) register(sub);
                    else clientSubscribers.add(sub);
                }
                List<ResourceKey<?>> keys = new ArrayList<>(DeferredRegister.standInRegistryKeys());
                keys.sort(Comparator.comparingInt(k -> switch (k.location().getPath()) { case "block" -> 0; case "item" -> 1; default -> 2; }));
                for (ResourceKey<?> key : keys) modBus.post(new RegisterEvent(cast(key)));
                // Stops at the first mods.toml that names a modId, so this stub loads one mod,
                // while FML loads every mod it finds.
                return true;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        LOGGER.info("No {} on the classpath: no mod loaded", MODS_TOML);
        return false;
    }

    @SuppressWarnings("unchecked")
    private static <T> T cast(Object o) { return (T) o; }

    private static void instantiate(Class<?> modClass, IEventBus modBus, Dist dist) {
        Map<Class<?>, Object> available = Map.of(IEventBus.class, modBus, ModContainer.class, container, Dist.class, dist);
        for (Constructor<?> ctor : modClass.getDeclaredConstructors()) {
            if (!Arrays.stream(ctor.getParameterTypes()).allMatch(available::containsKey)) continue;
            try {
                ctor.setAccessible(true);
                ctor.newInstance(Arrays.stream(ctor.getParameterTypes()).map(available::get).toArray());
                return;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Failed to construct mod " + modClass.getName(), e.getCause() != null ? e.getCause() : e);
            }
        }
        throw new IllegalStateException("No usable constructor on " + modClass.getName());
    }

    private static void register(Class<?> subscriber) {
        EventBusSubscriber sub = subscriber.getAnnotation(EventBusSubscriber.class);
        (sub.bus() == EventBusSubscriber.Bus.MOD ? container.getEventBus() : NeoForge.EVENT_BUS).register(subscriber);
    }

    private static void loadConfigs(Path gameDir) {
        for (ModConfig config : container.getConfigs()) {
            // Only COMMON configs are read here; NeoForge also loads CLIENT configs on the client
            // and SERVER configs per world.
            if (config.getType() != ModConfig.Type.COMMON) continue;
            config.getSpec().load(gameDir.resolve("config").resolve(config.getFileName()));
            container.getEventBus().post(new ModConfigEvent.Loading(config));
        }
    }

    @SuppressWarnings("unchecked")
    private static List<ResourceKey<CreativeModeTab>> creativeTabKeys() {
        List<ResourceKey<CreativeModeTab>> keys = new ArrayList<>();
        for (Field f : CreativeModeTabs.class.getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) || f.getType() != ResourceKey.class) continue;
            try { keys.add((ResourceKey<CreativeModeTab>) f.get(null)); } catch (IllegalAccessException e) { throw new IllegalStateException(e); }
        }
        return keys;
    }

    /** Binary names of the classes in the classpath root (directory or jar) holding the given toml. */
    private static List<String> classNames(URL toml) throws IOException {
        List<String> names = new ArrayList<>();
        if (toml.getProtocol().equals("jar")) {
            JarURLConnection connection = (JarURLConnection) toml.openConnection();
            connection.setUseCaches(false);
            try (JarFile jar = connection.getJarFile()) {
                jar.stream().map(e -> e.getName()).filter(n -> n.endsWith(".class") && !n.contains("-"))
                        .forEach(n -> names.add(n.substring(0, n.length() - 6).replace('/', '.')));
            }
            return names;
        }
        Path root;
        try { root = Path.of(toml.toURI()).getParent().getParent(); } catch (URISyntaxException e) { throw new IOException(e); }
        try (Stream<Path> files = Files.walk(root)) {
            files.filter(p -> p.toString().endsWith(".class")).forEach(p -> {
                String rel = root.relativize(p).toString();
                if (!rel.contains("-")) names.add(rel.substring(0, rel.length() - 6).replace(java.io.File.separatorChar, '.'));
            });
        }
        return names;
    }
}
