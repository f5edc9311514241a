// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.level.storage;

/** The world's data as the server sees it. */
public interface WorldData {
    ServerLevelData overworldData();
}
