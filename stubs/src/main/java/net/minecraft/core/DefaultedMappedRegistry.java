// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Unknown names and values fall back to the default entry. */
public class DefaultedMappedRegistry<T> extends MappedRegistry<T> implements DefaultedRegistry<T> {
    private final ResourceLocation defaultKey;

    public DefaultedMappedRegistry(String defaultKey, ResourceKey<? extends Registry<T>> key) {
        super(key);
        this.defaultKey = ResourceLocation.parse(defaultKey);
    }
    @Override public ResourceLocation getKey(T value) { ResourceLocation r = super.getKey(value); return r == null ? defaultKey : r; }
    @Override public T get(ResourceLocation id) { T v = id == null ? null : super.get(id); return v == null ? super.get(defaultKey) : v; }
    @Override public T get(ResourceKey<T> key) { T v = key == null ? null : super.get(key); return v == null ? super.get(defaultKey) : v; }
    @Override public int getId(T value) { int i = super.getId(value); return i == -1 ? Math.max(super.getId(super.get(defaultKey)), 0) : i; }
    @Override public T byId(int id) { T v = super.byId(id); return v == null ? super.get(defaultKey) : v; }
}
