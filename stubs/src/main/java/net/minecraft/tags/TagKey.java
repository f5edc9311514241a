// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.tags;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Tag key. Stand-in membership API (the game loads tags from data packs; here the owners of the member
 * objects fill them in code): {@link #add}, {@link #addTag}, {@link #contains}, {@link #values}.
 */
public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    private static final Map<TagKey<?>, Set<Object>> MEMBERS = new ConcurrentHashMap<>();
    private static final Map<TagKey<?>, Set<TagKey<?>>> INCLUDES = new ConcurrentHashMap<>();

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }
    @Override public String toString() { return "TagKey[" + registry.location() + " / " + location + "]"; }

    /** Stand-in: makes the values members of this tag. */
    @SafeVarargs
    public final TagKey<T> add(T... values) {
        Set<Object> s = MEMBERS.computeIfAbsent(this, k -> ConcurrentHashMap.newKeySet());
        Collections.addAll(s, values);
        return this;
    }
    /** Stand-in: every member of the other tag (now or later) is a member of this one. */
    public TagKey<T> addTag(TagKey<T> other) {
        INCLUDES.computeIfAbsent(this, k -> ConcurrentHashMap.newKeySet()).add(other);
        return this;
    }
    /** Stand-in: membership test (value, or member of an included tag). */
    public boolean contains(T value) { return value != null && contains(value, 0); }
    private boolean contains(Object value, int depth) {
        Set<Object> s = MEMBERS.get(this);
        if (s != null && s.contains(value)) return true;
        Set<TagKey<?>> inc = INCLUDES.get(this);
        if (inc == null || depth > 16) return false;
        for (TagKey<?> t : inc) if (t.contains(value, depth + 1)) return true;
        return false;
    }
    /** Stand-in: all members, included tags resolved. */
    @SuppressWarnings("unchecked")
    public Set<T> values() {
        Set<T> out = new LinkedHashSet<>();
        Set<Object> s = MEMBERS.get(this);
        if (s != null) for (Object o : s) out.add((T) o);
        Set<TagKey<?>> inc = INCLUDES.get(this);
        if (inc != null) for (TagKey<?> t : inc) if (t != this) out.addAll((Set<T>) t.values());
        return out;
    }
}
