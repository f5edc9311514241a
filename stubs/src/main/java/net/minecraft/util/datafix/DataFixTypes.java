// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.util.datafix;

/** Kinds of saved data (the stand-in does no data fixing). */
public enum DataFixTypes { LEVEL }
