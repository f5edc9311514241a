package org.dalnozo.social;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

import org.dalnozo.entity.OtherPlayerEntity;

/**
 * NPC speech. Resident chat is disabled.
 */
public final class NpcChat {
    private NpcChat() {}

    /** Always a no-op: NPCs never talk. */
    public static boolean say(ServerLevel level, OtherPlayerEntity who, String message) {
        // false tells callers nothing was said; every argument is ignored.
        return false;
    }

    /** Always a no-op: NPCs never broadcast. */
    public static void shout(ServerLevel level, OtherPlayerEntity who, String message) {
        // Intentionally empty.
    }

    /** Always a no-op: NPCs never broadcast. */
    public static void announce(MinecraftServer server, String message) {
        // Intentionally empty.
    }
}
