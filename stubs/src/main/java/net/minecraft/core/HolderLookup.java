// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.core;

public interface HolderLookup<T> {
    /** Access to the registries when saving/loading (a RegistryAccess). */
    interface Provider {}
}
