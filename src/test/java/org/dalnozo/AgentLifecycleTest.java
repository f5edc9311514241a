/*
 * Integration tests that boot a TestServer in a temporary directory and drive agents through
 * natural spawning, summoning, monster targeting, death and a save-and-reload. Several tests
 * overwrite static fields of Config and EvolutionConfig; the old values are copied first and
 * written back in a finally block, because those statics outlive a single test and would leak into
 * later ones. The small helpers scan the default level for loaded agents, find surface heights and
 * look for signs by their first line.
 */
package org.dalnozo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.levelgen.Heightmap;

import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.entity.Personality;
import org.dalnozo.entity.behavior.ShelterBlueprint;
import org.dalnozo.evo.EvolutionConfig;
import org.dalnozo.evo.GenePool;
import org.dalnozo.evo.MacroAction;
import org.dalnozo.evo.Genome;
import org.dalnozo.registry.ModMemories;
import org.dalnozo.social.DeathSites;
import org.dalnozo.social.Settlements;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** C1–C3, C5, C6: spawning, joining, death and save/load of agents. */
class AgentLifecycleTest {

    /**
     * Collects only agents loaded in the test server's default level, in the order getAllEntities
     * yields them.
     */
    private static List<OtherPlayerEntity> agents(TestServer t) {
        List<OtherPlayerEntity> out = new ArrayList<>();
        for (var e : t.level().getAllEntities()) if (e instanceof OtherPlayerEntity o) out.add(o);
        return out;
    }

    /**
     * The Y of 0 is only a placeholder; the heightmap lookup replaces it with the top
     * motion-blocking block of the column, ignoring leaves.
     */
    private static BlockPos surface(ServerLevel level, int x, int z) {
        return level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
    }

    /**
     * Scans a cube of side 2r+1 around the point, so r = 2 checks 125 positions. It reads all four
     * front lines unfiltered and returns the first sign whose first line matches, or null if none
     * does.
     */
    private static List<String> signNear(ServerLevel level, BlockPos around, int r, String firstLine) {
        for (BlockPos p : BlockPos.betweenClosed(around.offset(-r, -r, -r), around.offset(r, r, r)))
            if (level.getBlockEntity(p) instanceof SignBlockEntity sign) {
                List<String> lines = new ArrayList<>();
                for (int i = 0; i < 4; i++) lines.add(sign.getFrontText().getMessage(i, false).getString());
                if (lines.get(0).equals(firstLine)) return lines;
            }
        return null;
    }

    /**
     * The spawn settings are shrunk so the test runs quickly: a 10-tick interval, a cap of 2, and
     * a ring 20 to 30 blocks from the player.
     */
    @Test
    void naturalSpawningPlacesAgentsAroundAPlayerUntilTheCap(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        int interval = Config.spawnIntervalTicks, cap = Config.maxPopulation;
        int min = Config.minSpawnDistance, max = Config.maxSpawnDistance;
        try {
            Config.spawnIntervalTicks = 10;
            Config.maxPopulation = 2;
            Config.minSpawnDistance = 20;
            Config.maxSpawnDistance = 30;
            // With no player online there is no anchor, so 30 ticks must spawn nothing.
            t.tick(30);
            assertTrue(agents(t).isEmpty(), "no player online, no anchor");

            ServerPlayer p = new ServerPlayer(t.server, t.level(), "Player");
            t.server.getPlayerList().placeNewPlayer(p);
            List<OtherPlayerEntity> seen = new ArrayList<>();
            // Ticks one at a time, for at most 400 ticks, and checks each agent the first time it
            // appears, stopping once two distinct agents are seen.
            for (int i = 0; i < 400 && seen.size() < 2; i++) {
                t.tick(1);
                for (OtherPlayerEntity a : agents(t)) {
                    if (seen.contains(a)) continue;
                    seen.add(a);
                    // Only horizontal distance is measured. The 19 to 31.5 band leaves a little
                    // slack around the configured 20 to 30 ring.
                    double d = Math.sqrt(Math.pow(a.getX() - p.getX(), 2) + Math.pow(a.getZ() - p.getZ(), 2));
                    assertTrue(d >= 19 && d <= 31.5, "spawned " + d + " blocks away");
                    assertNotNull(a.genome(), "natural spawn ran finalizeSpawn");
                    // Spawns may only happen on ticks that are multiples of the 10-tick interval.
                    assertEquals(0, t.server.getTickCount() % 10);
                }
            }
            assertEquals(2, seen.size());
            // 100 more ticks with the cap already reached must add no third agent.
            t.tick(100);
            assertEquals(2, agents(t).size(), "cap reached: no more spawns");
        } finally {
            Config.spawnIntervalTicks = interval;
            Config.maxPopulation = cap;
            Config.minSpawnDistance = min;
            Config.maxSpawnDistance = max;
        }
    }

    /**
     * Saves the personality weights and the five evolution rates this test overwrites.
     */
    @Test
    void summonFinalizesPersonalityNameStatsKitGenomeAndBread(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        int[] weights = Config.personalityWeights.clone();
        double[] evo = {EvolutionConfig.crossoverRate, EvolutionConfig.mutationRate, EvolutionConfig.mutAddRule,
                EvolutionConfig.mutRemoveRule, EvolutionConfig.mutAction};
        try {
            // With every weight zero except GUARD, the weighted personality pick can only return a
            // guard.
            java.util.Arrays.fill(Config.personalityWeights, 0);
            Config.personalityWeights[Personality.GUARD.ordinal()] = 1;
            OtherPlayerEntity a = t.summonAgent();
            assertEquals(Personality.GUARD, a.getPersonality());
            assertFalse(a.getGamertag().startsWith("#"));
            assertEquals(a.getGamertag(), a.getCustomName().getString());
            assertEquals(24.0, a.getAttribute(Attributes.MAX_HEALTH).getBaseValue());
            assertEquals(24.0f, a.getHealth());
            assertTrue(a.wantsBow() && a.wantsShield(), "a guard's kit wants bow and shield");
            // The gene pool starts empty, so the new agent's genome must match the seeded default
            // exactly.
            assertEquals(Genome.seedDefault().toNbt(), a.genome().toNbt(), "empty pool: seeded genome");
            int bread = a.countItems(s -> s.is(Items.BREAD));
            assertTrue(bread >= 3 && bread <= 5, "bread " + bread);

            // With crossover and every mutation rate at zero, a child drawn from the pool is an
            // unchanged copy of its parent.
            EvolutionConfig.crossoverRate = EvolutionConfig.mutAddRule = EvolutionConfig.mutRemoveRule = 0;
            EvolutionConfig.mutAction = EvolutionConfig.mutationRate = 0;
            // A single-rule parent, taken from rule 13 of the default genome with a FARM action,
            // differs clearly from the seeded genome.
            Genome parent = new Genome(List.of(Genome.seedDefault().rules().get(13)), MacroAction.FARM);
            // The parent is submitted to the GUARD bucket with fitness 1.0, so the next guard
            // summoned must inherit it.
            GenePool.get(t.server).submit(Personality.GUARD, parent, 1.0, 0);
            assertEquals(parent.toNbt(), t.summonAgent().genome().toNbt(), "inherited from the pool");
        } finally {
            System.arraycopy(weights, 0, Config.personalityWeights, 0, weights.length);
            EvolutionConfig.crossoverRate = evo[0];
            EvolutionConfig.mutationRate = evo[1];
            EvolutionConfig.mutAddRule = evo[2];
            EvolutionConfig.mutRemoveRule = evo[3];
            EvolutionConfig.mutAction = evo[4];
        }
    }

    @Test
    void monstersHuntAgentsAndTrophyStandsNeverJoin(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        OtherPlayerEntity a = t.summonAgent();
        a.forcePersonality(Personality.SURVIVOR);
        BlockPos at = a.blockPosition();
        // Stone fills the cube from (-1,0,-1) to (2,2,1) around the agent, except cells with y
        // offset 0 or 1, x offset 0 or 1 and the agent's own z. That leaves a 2-by-2 air pocket
        // holding the agent at x offset 0 and the zombie at x offset 1.
        for (BlockPos q : BlockPos.betweenClosed(at.offset(-1, 0, -1), at.offset(2, 2, 1)))
            if (q.getY() == at.getY() + 2 || q.getX() == at.getX() - 1 || q.getX() == at.getX() + 2 || q.getZ() != at.getZ())
                t.level().setBlock(q, Blocks.STONE.defaultBlockState(), 3);
        a.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        t.run("summon minecraft:zombie " + (at.getX() + 1.5) + " " + at.getY() + " " + (at.getZ() + 0.5));
        Zombie z = null;
        for (var e : t.level().getAllEntities()) if (e instanceof Zombie zz) z = zz;
        float hp = a.getHealth();
        // Waits up to 100 ticks for the zombie to pick the agent as its target.
        for (int i = 0; i < 100 && z.getTarget() != a; i++) t.tick(1);
        assertSame(a, z.getTarget());
        // No last attacker means the zombie chose the agent through the added target goal, not in
        // retaliation.
        assertNull(z.getLastHurtByMob(), "targeted by the mod's goal, not in retaliation");
        // Waits up to 100 ticks for the agent's health to drop below its starting value.
        for (int i = 0; i < 100 && a.getHealth() >= hp; i++) t.tick(1);
        assertSame(z, a.getLastHurtByMob(), "the zombie attacked the agent");

        BlockPos s = surface(t.level(), at.getX() + 6, at.getZ() + 6);
        ArmorStand trophy = new ArmorStand(t.level(), s.getX() + 0.5, s.getY(), s.getZ() + 0.5);
        trophy.setCustomName(Component.literal("Steve's trophy"));
        // The join handler cancels any stand whose name ends in "'s trophy", so addFreshEntity
        // reports failure.
        assertFalse(t.level().addFreshEntity(trophy));
        ArmorStand plain = new ArmorStand(t.level(), s.getX() + 0.5, s.getY(), s.getZ() + 0.5);
        plain.setCustomName(Component.literal("Steve's stand"));
        assertTrue(t.level().addFreshEntity(plain));
        // One tick lets both spawn attempts settle before the level's entity list is checked.
        t.tick(1);
        List<Object> joined = new ArrayList<>();
        t.level().getAllEntities().forEach(joined::add);
        assertTrue(joined.contains(plain) && !joined.contains(trophy));
    }

    @Test
    void deathLeavesGraveIdolAbandonedHomeAndPoolEntry(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        ServerLevel level = t.level();
        // A player is placed on the server so the death message has someone to receive it.
        ServerPlayer p = new ServerPlayer(t.server, level, "Player");
        t.server.getPlayerList().placeNewPlayer(p);
        OtherPlayerEntity a = t.summonAgent(), b = t.summonAgent();
        BlockPos home = surface(level, a.getBlockX() + 12, a.getBlockZ());
        a.getBrain().setMemory(MemoryModuleType.HOME, GlobalPos.of(level.dimension(), home));
        // The first chest slot of the shelter blueprint, at index 0, is filled with 4 coal. The
        // HAUL task checked later must point at this chest.
        BlockPos homeChest = ShelterBlueprint.chestPositions(home, 0).get(0);
        level.setBlock(homeChest, Blocks.CHEST.defaultBlockState(), 3);
        ((ChestBlockEntity) level.getBlockEntity(homeChest)).setItem(0, new ItemStack(Items.COAL, 4));
        Settlements data = Settlements.get(t.server);
        // Agent a and agent b are settled into a settlement around the home position.
        Settlements.Settlement s = data.settleAround(level, a, home, b);
        a.getInventory().addItem(new ItemStack(Items.DIAMOND, 2));
        int bread = a.countItems(x -> x.is(Items.BREAD));
        BlockPos died = a.blockPosition();

        // 1000 damage kills outright. The two ticks give the death handling time to run.
        a.hurt(level.damageSources().generic(), 1000f);
        t.tick(2);
        assertFalse(a.isAlive());
        // The broadcast death message must begin with the agent's gamertag followed by a space.
        assertTrue(p.getReceivedMessages().stream().anyMatch(m -> m.getString().startsWith(a.getGamertag() + " ")),
                p.getReceivedMessages().toString());

        List<String> grave = signNear(level, died, 2, "R.I.P.");
        assertEquals(List.of("R.I.P.", a.getGamertag(), "slain by generic", "day 0"), grave);
        ChestBlockEntity chest = null;
        // Looks for the grave chest in the 3-by-3-by-3 cube centred on the death position.
        for (BlockPos q : BlockPos.betweenClosed(died.offset(-1, -1, -1), died.offset(1, 1, 1)))
            if (level.getBlockEntity(q) instanceof ChestBlockEntity c) chest = c;
        assertNotNull(chest, "grave chest");
        int diamonds = 0, graveBread = 0;
        for (int i = 0; i < chest.getContainerSize(); i++) {
            if (chest.getItem(i).is(Items.DIAMOND)) diamonds += chest.getItem(i).getCount();
            if (chest.getItem(i).is(Items.BREAD)) graveBread += chest.getItem(i).getCount();
        }
        assertEquals(2, diamonds);
        assertEquals(bread, graveBread);
        // Everything the agent carried must have moved into the grave chest, leaving its inventory
        // empty.
        assertEquals(0, a.countItems(x -> !x.isEmpty()));

        // The memorial sign is searched for within 7 blocks of the home, not of the death
        // position.
        assertEquals(List.of("In memory of", a.getGamertag(), a.getPersonality().label(), "day 0"),
                signNear(level, home, 7, "In memory of"));
        assertEquals(1, s.idols.size());
        assertTrue(data.isAbandoned(level, home));
        // The settlement must gain a task to haul from the dead agent's home chest.
        assertTrue(s.tasks.stream().anyMatch(k -> k.type == Settlements.TaskType.HAUL && k.origin.equals(homeChest)));
        assertFalse(s.members.contains(a.getUUID()));
        assertEquals(1, GenePool.get(t.server).bucket(a.getPersonality()).size());
    }

    @Test
    void withoutGravesTheBagDropsAndOrdinaryMembersGetNoIdol(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        ServerLevel level = t.level();
        OtherPlayerEntity a = t.summonAgent(), b = t.summonAgent();
        Settlements.Settlement s = Settlements.get(t.server).settleAround(level, a, a.blockPosition(), b);
        boolean graves = Config.gravesEnabled;
        try {
            // Graves are turned off only around b's death. The flag is restored before the
            // assertions run, so a failing assert cannot leave it off.
            Config.gravesEnabled = false;
            b.hurt(level.damageSources().generic(), 1000f);
            t.tick(2);
        } finally {
            Config.gravesEnabled = graves;
        }
        // The agent b is neither leader nor high in clout, so its death must add no idol.
        assertTrue(s.idols.isEmpty(), "not the leader, low clout: no idol");
        assertNull(signNear(level, b.blockPosition(), 2, "R.I.P."));
        // With graves off, the carried bread must lie on the ground within 3 blocks of b's
        // bounding box.
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, b.getBoundingBox().inflate(3))
                .stream().anyMatch(i -> i.getItem().is(Items.BREAD)), "bag dropped on the ground");
    }

    @Test
    void agentWorldDataSurviveAServerRestart(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        ServerLevel level = t.level();
        OtherPlayerEntity a = t.summonAgent(), b = t.summonAgent();
        a.forcePersonality(Personality.MINER);
        BlockPos home = surface(level, a.getBlockX() + 5, a.getBlockZ() + 5);
        BlockPos target = home.offset(3, 0, 0);
        a.getBrain().setMemory(MemoryModuleType.HOME, GlobalPos.of(level.dimension(), home));
        a.getBrain().setMemory(ModMemories.GATHER_TARGET.get(), target);
        a.getInventory().setItem(20, new ItemStack(Items.IRON_INGOT, 7));
        Settlements.Settlement s = Settlements.get(t.server).createBand(level, a, b);
        // A HERMIT pool entry with fitness 42.0 is added so the restart can show that gene pool
        // data is kept.
        GenePool.get(t.server).submit(Personality.HERMIT, Genome.seedDefault(), 42.0, 5);
        DeathSites.register(level, java.util.UUID.randomUUID(), "Steve", home);
        // The tag, the genome written as an NBT string and the UUID are captured before shutdown,
        // for comparison after reload.
        String tag = a.getGamertag(), genome = a.genome().toNbt().toString();
        java.util.UUID id = a.getUUID();
        // Stopping the server saves the world; the new TestServer on the same directory loads it
        // back.
        t.server.stopServer();

        TestServer u = new TestServer(dir);
        OtherPlayerEntity r = (OtherPlayerEntity) u.level().getEntity(id);
        assertEquals(2, agents(u).size());
        assertEquals(tag, r.getGamertag());
        assertEquals(Personality.MINER, r.getPersonality());
        assertEquals(genome, r.genome().toNbt().toString());
        // Band membership, home, gather target, a specific inventory slot and the settlement
        // roster must all survive the restart.
        assertEquals(s.id, r.getBandId());
        assertEquals(home, r.homePos().orElseThrow());
        assertEquals(target, r.getBrain().getMemory(ModMemories.GATHER_TARGET.get()).orElseThrow());
        assertEquals(7, r.getInventory().getItem(20).getCount());
        assertTrue(r.getInventory().getItem(20).is(Items.IRON_INGOT));
        assertEquals(42.0, GenePool.get(u.server).bucket(Personality.HERMIT).get(0).fitness());
        Settlements.Settlement s2 = Settlements.get(u.server).get(s.id);
        assertEquals(s.members, s2.members);
        assertEquals(s.leader, s2.leader);
        // The death site registered before the restart must still be claimable within 20 blocks of
        // the reloaded agent.
        assertNotNull(DeathSites.claimNear(u.level(), r, 20));
    }
}
