// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.core.component;

import java.util.function.Function;

import net.minecraft.nbt.Tag;

/** A typed component key; types with a save key are written with the item stack. */
public final class DataComponentType<T> {
    final String saveKey;
    final Function<T, Tag> saver;
    final Function<Tag, T> loader;

    DataComponentType(String saveKey, Function<T, Tag> saver, Function<Tag, T> loader) {
        this.saveKey = saveKey;
        this.saver = saver;
        this.loader = loader;
    }

    public String saveKey() { return saveKey; }

    public Tag save(T value) { return saver.apply(value); }

    public T load(Tag tag) { return loader.apply(tag); }
}
