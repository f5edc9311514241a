// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package com.mojang.brigadier;

/** A text that commands can show (Components are Messages). */
public interface Message {
    String getString();
}
