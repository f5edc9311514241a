// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;

public class ServerPlayer extends Player {
    public final MinecraftServer server;

    /** Stand-in constructor: a player as if a client named {@code name} had joined, placed at the level's spawn. */
    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, level.getSharedSpawnPos(), 0.0f, name);
        this.server = server;
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    @Override public MinecraftServer getServer() { return server; }

    public void sendSystemMessage(Component message, boolean overlay) { sendSystemMessage(message); }

    @Override
    public void die(DamageSource source) {
        if (!isRemoved() && !dead && serverLevel().getGameRules().getBoolean(GameRules.RULE_SHOWDEATHMESSAGES))
            server.getPlayerList().broadcastSystemMessage(getCombatTracker().getDeathMessage(), false);
        super.die(source);
    }

}
