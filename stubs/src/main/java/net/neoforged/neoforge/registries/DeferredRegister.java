// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

/** Entries named now and created/registered into the registry when the mod bus posts the RegisterEvent for it. */
public class DeferredRegister<T> {
    /**
     * NeoForge's class keeps no such shared list; it exists here only to feed standInRegistryKeys.
     */
    private static final List<ResourceKey<? extends Registry<?>>> KEYS_IN_USE = new ArrayList<>();

    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    private Registry<T> registry;
    private final Map<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean seenRegisterEvent;

    protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace, Registry<T> registry) {
        this.registryKey = registryKey;
        this.namespace = namespace;
        this.registry = registry;
        synchronized (KEYS_IN_USE) {
            if (!KEYS_IN_USE.contains(registryKey)) KEYS_IN_USE.add(registryKey);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> DeferredRegister<T> create(Registry<T> registry, String namespace) {
        return new DeferredRegister<>((ResourceKey<? extends Registry<T>>) registry.key(), namespace, registry);
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> key, String namespace) {
        return new DeferredRegister<>(key, namespace, null);
    }

    /** Stand-in: the registries any DeferredRegister targets, in first-use order, for the loader's RegisterEvents. */
    public static List<ResourceKey<? extends Registry<?>>> standInRegistryKeys() {
        synchronized (KEYS_IN_USE) { return List.copyOf(KEYS_IN_USE); }
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> sup) {
        if (seenRegisterEvent) throw new IllegalStateException("Cannot register new entries to DeferredRegister after RegisterEvent has been fired.");
        DeferredHolder<T, I> holder = new DeferredHolder<>(ResourceKey.create(registryKey, ResourceLocation.fromNamespaceAndPath(namespace, name)));
        if (entries.putIfAbsent(holder, sup) != null) throw new IllegalArgumentException("Duplicate registration " + name);
        return holder;
    }

    /**
     * Calling this twice adds a second listener in this stub, whereas NeoForge throws on a second
     * call.
     */
    public void register(IEventBus bus) {
        bus.addListener(RegisterEvent.class, this::addEntries);
    }

    @SuppressWarnings("unchecked")
    private void addEntries(RegisterEvent event) {
        if (!event.getRegistryKey().equals(registryKey)) return;
        seenRegisterEvent = true;
        if (registry == null) {
            // The registry is looked up here from BuiltInRegistries, whereas NeoForge takes it
            // from the RegisterEvent.
            registry = (Registry<T>) BuiltInRegistries.REGISTRY.get(registryKey.location());
            if (registry == null) throw new IllegalStateException("No registry " + registryKey.location());
        }
        entries.forEach((holder, sup) -> {
            T value = sup.get();
            Registry.register(registry, holder.getId(), value);
            ((DeferredHolder<T, T>) holder).bind(value);
        });
    }
}
