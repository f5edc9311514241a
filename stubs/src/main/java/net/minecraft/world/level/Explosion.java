// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.level;

/** What Level.explode returns (its work is done by Level.explode). */
public class Explosion {
}
