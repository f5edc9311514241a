// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

/** Where command feedback goes (the server console, a player, a test's list). */
@FunctionalInterface
public interface CommandSource {
    void sendSystemMessage(Component message);
}
