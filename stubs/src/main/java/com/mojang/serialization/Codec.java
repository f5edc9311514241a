// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package com.mojang.serialization;

/** Two-way conversion between A and a DynamicOps value (NbtOps: Tag). */
public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);
}
