// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.level.storage;

import net.minecraft.world.level.GameRules;

/** The world's data as the server sees it: the overworld's clock and the game rules. */
public interface WorldData {
    ServerLevelData overworldData();

    GameRules getGameRules();
}
