// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.core.component;

import java.util.function.Function;

import net.minecraft.nbt.Tag;

/** A typed component key. Types with a saver/loader are written with the item stack. */
public interface DataComponentType<T> {
    /** Save key ("minecraft:damage") for types written with a stack; null for the others. */
    default String saveKey() { return null; }
    default Function<T, Tag> saver() { return null; }
    default Function<Tag, T> loader() { return null; }

    static <T> Builder<T> builder() { return new Builder<>(); }

    final class Builder<T> {
        private String key;
        private Function<T, Tag> saver;
        private Function<Tag, T> loader;

        public Builder<T> persistent(String key, Function<T, Tag> saver, Function<Tag, T> loader) {
            this.key = key;
            this.saver = saver;
            this.loader = loader;
            return this;
        }

        public DataComponentType<T> build() {
            String k = key;
            Function<T, Tag> s = saver;
            Function<Tag, T> l = loader;
            return new DataComponentType<>() {
                @Override public String saveKey() { return k; }
                @Override public Function<T, Tag> saver() { return s; }
                @Override public Function<Tag, T> loader() { return l; }
            };
        }
    }
}
