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
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.dalnozo.ai.MiningUtil;
import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.registry.ModEntities;

/**
 * Periodically spawns an OtherPlayer at a random distance around a random
 * online player, as long as the loaded population is below a cap.
 */
@EventBusSubscriber(modid = OtherPlayerMod.MODID)
public final class NaturalSpawnHandler {

    private static final int PLACE_ATTEMPTS = 12;

    private NaturalSpawnHandler() {}

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // A spawn attempt runs only when server.getTickCount() is a multiple of
        // Config.spawnIntervalTicks.
        if (server == null || server.getTickCount() % Config.spawnIntervalTicks != 0) return;
        // The population check comes before the anchor is picked, so when the cap is reached no
        // further work is done. The cap (Config.maxPopulation) counts OtherPlayerEntity instances
        // across every level returned by getAllLevels, not only those near the anchor.
        if (countExisting(server) >= Config.maxPopulation) return;

        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        // With no players online there is no anchor, and players.size() would be an invalid bound
        // for the random pick.
        if (players.isEmpty()) return;
        ServerPlayer anchor = players.get(server.overworld().random.nextInt(players.size()));
        trySpawn(anchor);
    }

    private static int countExisting(MinecraftServer server) {
        int count = 0;
        for (ServerLevel level : server.getAllLevels())
            for (Entity e : level.getAllEntities())
                if (e instanceof OtherPlayerEntity) count++;
        return count;
    }

    private static void trySpawn(ServerPlayer anchor) {
        if (!(anchor.level() instanceof ServerLevel level)) return;
        // Only spawn in the Overworld.
        if (!level.dimension().equals(Level.OVERWORLD)) return;
        RandomSource rand = level.random;
        // If all 12 columns fail, nothing spawns until the next interval.
        for (int attempt = 0; attempt < PLACE_ATTEMPTS; attempt++) {
            // The distance is Config.minSpawnDistance plus an offset drawn with bound
            // maxSpawnDistance - minSpawnDistance (48 with the defaults 32 and 80).
            int dist = Config.minSpawnDistance + rand.nextInt(Config.maxSpawnDistance - Config.minSpawnDistance);
            double angle = rand.nextDouble() * Math.PI * 2;
            // Example: with angle 0 and dist 32, x = anchor x + 32 and z stays the anchor's z,
            // since cos 0 = 1 and sin 0 = 0.
            int x = anchor.getBlockX() + (int) Math.round(Math.cos(angle) * dist);
            int z = anchor.getBlockZ() + (int) Math.round(Math.sin(angle) * dist);
            // A column that fails the isLoaded check is skipped before the heightmap lookup and
            // still uses up one of the attempts.
            if (!level.isLoaded(new BlockPos(x, level.getSeaLevel(), z))) continue;
            BlockPos feet = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    new BlockPos(x, 0, z));
            if (isValidSpawn(level, feet)) {
                OtherPlayerEntity entity = ModEntities.OTHER_PLAYER.get().create(level);
                // A null entity ends the whole attempt rather than moving on to another column.
                if (entity == null) return;
                // The 0.5 offsets place the entity in the middle of the block column.
                entity.moveTo(feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5,
                        rand.nextFloat() * 360f, 0f);
                entity.finalizeSpawn(level, level.getCurrentDifficultyAt(feet),
                        MobSpawnType.NATURAL, null);
                level.addFreshEntity(entity);
                return;
            }
        }
    }

    /**
     * Three blocks are checked: feet.below() must be standable, and both feet and feet.above()
     * must be passable.
     */
    private static boolean isValidSpawn(ServerLevel level, BlockPos feet) {
        return MiningUtil.isStandable(level, feet.below())
                && MiningUtil.isPassable(level, feet)
                && MiningUtil.isPassable(level, feet.above());
    }
}
