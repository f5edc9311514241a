// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.client.resources.model;

/** Compile-only stand-in; holds nothing. */
public class ModelManager {
}
