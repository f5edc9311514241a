package org.dalnozo;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.dalnozo.ai.MiningUtil;
import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.registry.ModEntities;

/**
 * Periodically spawns an OtherPlayer at a random distance around a random
 * online player, as long as the loaded population is below a cap.
 */
@Mod.EventBusSubscriber(modid = player.MODID)
public final class NaturalSpawnHandler {

    /**
     * The cap counts OtherPlayerEntity instances across every level returned by m_129785_, not
     * only those near the anchor; spawning stops once there are 10.
     */
    private static final int MAX_POPULATION   = 10;
    /**
     * A spawn attempt runs only when server.m_129921_() is a multiple of this value.
     */
    private static final int SPAWN_INTERVAL   = 200;
    private static final int MIN_DIST = 32, MAX_DIST = 80;
    private static final int PLACE_ATTEMPTS = 12;

    private NaturalSpawnHandler() {}

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // ServerTickEvent fires in both START and END phases; without this filter the handler
        // would run twice per tick.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        if (server == null || server.m_129921_() % SPAWN_INTERVAL != 0) return;
        // The population check comes before the anchor is picked, so when the cap is reached no
        // further work is done.
        if (countExisting(server) >= MAX_POPULATION) return;

        java.util.List<ServerPlayer> players = server.m_6846_().m_11314_();
        // With no players online there is no anchor, and players.size() would be an invalid bound
        // for the random pick.
        if (players.isEmpty()) return;
        ServerPlayer anchor = players.get(server.m_129783_().f_46441_.m_188503_(players.size()));
        trySpawn(anchor);
    }

    private static int countExisting(MinecraftServer server) {
        int count = 0;
        for (ServerLevel level : server.m_129785_())
            for (Entity e : level.m_8583_())
                if (e instanceof OtherPlayerEntity) count++;
        return count;
    }

    private static void trySpawn(ServerPlayer anchor) {
        if (!(anchor.m_9236_() instanceof ServerLevel level)) return;
        // Only spawn in the Overworld.
        if (!level.m_46472_().equals(Level.f_46428_)) return;
        RandomSource rand = level.f_46441_;
        // If all 12 columns fail, nothing spawns until the next interval.
        for (int attempt = 0; attempt < PLACE_ATTEMPTS; attempt++) {
            // The distance is MIN_DIST plus an offset drawn with bound 48 (MAX_DIST - MIN_DIST).
            int dist = MIN_DIST + rand.m_188503_(MAX_DIST - MIN_DIST);
            double angle = rand.m_188500_() * Math.PI * 2;
            // Example: with angle 0 and dist 32, x = anchor x + 32 and z stays the anchor's z,
            // since cos 0 = 1 and sin 0 = 0.
            int x = anchor.m_146903_() + (int) Math.round(Math.cos(angle) * dist);
            int z = anchor.m_146907_() + (int) Math.round(Math.sin(angle) * dist);
            // A column that fails the m_46805_ check is skipped before the heightmap lookup and
            // still uses up one of the attempts.
            if (!level.m_46805_(new BlockPos(x, level.m_5736_(), z))) continue;
            BlockPos feet = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    new BlockPos(x, 0, z));
            if (isValidSpawn(level, feet)) {
                OtherPlayerEntity entity = ModEntities.OTHER_PLAYER.get().m_20615_(level);
                // A null entity ends the whole attempt rather than moving on to another column.
                if (entity == null) return;
                // The 0.5 offsets place the entity in the middle of the block column.
                entity.m_7678_(feet.m_123341_() + 0.5, feet.m_123342_(), feet.m_123343_() + 0.5,
                        rand.m_188501_() * 360f, 0f);
                entity.m_6518_(level, level.m_6436_(feet),
                        net.minecraft.world.entity.MobSpawnType.NATURAL, null, null);
                level.m_7967_(entity);
                return;
            }
        }
    }

    /**
     * Three blocks are checked: feet.m_7495_() must be standable, and both feet and feet.m_7494_()
     * must be passable.
     */
    private static boolean isValidSpawn(ServerLevel level, BlockPos feet) {
        return MiningUtil.isStandable(level, feet.m_7495_())
                && MiningUtil.isPassable(level, feet)
                && MiningUtil.isPassable(level, feet.m_7494_());
    }
}
