// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

/** Compile-only stand-in of a model; nothing draws. */
public abstract class EntityModel<T extends Entity> {
}
