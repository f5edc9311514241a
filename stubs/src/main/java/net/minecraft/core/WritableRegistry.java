// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface WritableRegistry<T> extends Registry<T> {
    /** Stand-in form (the game's takes a RegistrationInfo too). */
    Holder.Reference<T> register(ResourceKey<T> key, T value);
    boolean isEmpty();
}
