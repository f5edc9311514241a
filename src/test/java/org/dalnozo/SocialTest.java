/*
 * Drives bands, settlements and their jobs end to end by ticking a TestServer built in each test's
 * temporary directory. Agents are summoned, given a forced personality and moved to the surface at
 * an offset from where they were summoned. Homes, huts, chests, bands or settlements are then set
 * up directly through Settlements, and the server is ticked with tickUntil, or game time is jumped
 * forward to pass day thresholds. Tests assert on settlement fields, inventories, blocks and the
 * "otherplayers settlements" output. Tests that change static Config fields save them first and
 * restore them in finally, because those values are shared by every test that follows.
 */
package org.dalnozo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.BannerBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.entity.Personality;
import org.dalnozo.entity.behavior.SharedBlueprints;
import org.dalnozo.entity.behavior.ShelterBlueprint;
import org.dalnozo.registry.ModMemories;
import org.dalnozo.social.DeathSites;
import org.dalnozo.social.SettlementTasks;
import org.dalnozo.social.Settlements;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** F1–F11: bands, settlements and the social jobs, reached by ticking the server. */
class SocialTest {

    private static BlockPos surface(ServerLevel level, int x, int z) {
        // The MOTION_BLOCKING_NO_LEAVES heightmap gives the first free block above the highest
        // solid block that is not leaves, so agents and homes stand on the ground and not on tree
        // tops.
        return level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
    }

    /** Ticks until the condition holds or max ticks have passed; returns the condition. */
    private static boolean tickUntil(TestServer t, int max, BooleanSupplier done) {
        // The condition is checked before each tick, so the loop stops at once when it holds and
        // runs at most max ticks.
        for (int i = 0; i < max && !done.getAsBoolean(); i++) t.tick(1);
        // The condition is evaluated once more so the result reflects the final state; some
        // callers ignore it and assert on exact amounts afterwards instead.
        return done.getAsBoolean();
    }

    private static boolean near(OtherPlayerEntity e, BlockPos p, double r) {
        // Squared distances are compared, which avoids a square root; the target is the centre of
        // block p.
        return e.position().distanceToSqr(Vec3.atCenterOf(p)) <= r * r;
    }

    private static OtherPlayerEntity agent(TestServer t, Personality p, int dx, int dz) {
        OtherPlayerEntity a = t.summonAgent();
        a.forcePersonality(p);
        // The offset is taken from the agent's own summoned position, not from spawn, and then
        // snapped to the surface; the half-block offsets below put it in the middle of that block.
        BlockPos at = surface(t.level(), a.getBlockX() + dx, a.getBlockZ() + dz);
        a.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        return a;
    }

    @Test
    void lonelyAgentsBandTogether(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        // The shared static is saved so it can be restored whatever the outcome.
        int secs = Config.lonelinessSecondsToMax;
        try {
            // With loneliness reaching its maximum in 10 seconds, the agents look for company well
            // within the 2000-tick limit, which is 100 seconds at 20 ticks a second.
            Config.lonelinessSecondsToMax = 10;
            OtherPlayerEntity a = agent(t, Personality.SURVIVOR, 0, 0), b = agent(t, Personality.SURVIVOR, 20, 0);
            assertTrue(tickUntil(t, 2000, () -> a.hasBand() && b.hasBand()));
            assertEquals(a.getBandId(), b.getBandId());
            List<String> out = t.run("otherplayers settlements");
            // The first output line must show the member count and both gamertags.
            assertTrue(out.get(0).contains("2 members") && out.get(0).contains(a.getGamertag())
                    && out.get(0).contains(b.getGamertag()), out.toString());
        } finally {
            Config.lonelinessSecondsToMax = secs;
        }
    }

    @Test
    void lonelyAgentsJoinASettlementNearby(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        ServerLevel level = t.level();
        int secs = Config.lonelinessSecondsToMax;
        try {
            Config.lonelinessSecondsToMax = 10;
            OtherPlayerEntity x = agent(t, Personality.HERMIT, 0, 0), y = agent(t, Personality.HERMIT, 2, 0);
            OtherPlayerEntity a = agent(t, Personality.SURVIVOR, 20, 0), b = agent(t, Personality.SURVIVOR, 40, 0);
            // The settlement is founded by two hermits, so only the two survivors can be the ones
            // drawn to it.
            Settlements.Settlement s = Settlements.get(t.server).settleAround(level, x, surface(level, 30, 10), y);
            assertTrue(tickUntil(t, 2000, () -> a.hasBand() && b.hasBand()));
            assertEquals(s.id, a.getBandId());
            assertEquals(s.id, b.getBandId());
            // The two hermit founders plus the two survivors who joined make four members.
            assertEquals(4, s.members.size());
        } finally {
            Config.lonelinessSecondsToMax = secs;
        }
    }

    @Test
    void bandOfThreeFoundsANamedSettlement(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        ServerLevel level = t.level();
        OtherPlayerEntity a = agent(t, Personality.SURVIVOR, 0, 0), b = agent(t, Personality.FARMER, 2, 0),
                c = agent(t, Personality.GUARD, 0, 2);
        Settlements data = Settlements.get(t.server);
        // createBand with two agents, followed by join, gives a band of three, which is enough to
        // settle here.
        Settlements.Settlement s = data.createBand(level, a, b);
        data.join(s, c);
        t.run("time set day");
        t.tick(200);
        // Two hundred ticks of daylight are not enough; the band must first have spent a day on
        // the road.
        assertFalse(s.settled, "not a day on the road yet");
        // Jumping game time by 24000 ticks, one Minecraft day, passes that threshold without
        // ticking through it.
        level.setGameTime(level.getGameTime() + 24000);
        assertTrue(tickUntil(t, 1200, () -> s.settled));
        assertFalse(s.name.isEmpty());
        // The charter comes from the members' votes, and these three personalities vote communal.
        assertEquals(Settlements.Charter.COMMUNAL, s.charter, "survivor, farmer and guard vote communal");
        assertTrue(level.getBlockState(s.bannerPos).getBlock() instanceof BannerBlock);
        assertFalse(level.getEntitiesOfClass(FireworkRocketEntity.class, new AABB(s.bannerPos).inflate(3)).isEmpty());
        Set<OtherPlayerEntity> came = new HashSet<>();
        // Members seen within 3.5 blocks of the banner at any tick are collected, so all three
        // must have arrived within 300 ticks, though not necessarily at the same moment.
        tickUntil(t, 300, () -> {
            for (OtherPlayerEntity e : List.of(a, b, c)) if (near(e, s.bannerPos, 3.5)) came.add(e);
            return came.size() == 3;
        });
        assertEquals(3, came.size(), "the band gathers at the banner");
        assertTrue(t.run("otherplayers settlements").get(0).startsWith(s.name + " | settled (communal)"));
    }

    @Test
    void leadershipPassesOnAndFollowersKeepNear(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        ServerLevel level = t.level();
        OtherPlayerEntity a = agent(t, Personality.SURVIVOR, 0, 0), b = agent(t, Personality.SURVIVOR, 2, 0),
                c = agent(t, Personality.SURVIVOR, 0, 2);
        Settlements data = Settlements.get(t.server);
        Settlements.Settlement s = data.createBand(level, a, b);
        data.join(s, c);
        c.getInventory().addItem(new ItemStack(Items.DIAMOND, 3));
        // A thousand points of generic damage kills the leader.
        a.hurt(level.damageSources().generic(), 1000f);
        assertTrue(tickUntil(t, 400, () -> s.leaderMissingSince != 0), "the leader's absence is noticed");
        t.tick(200);
        // After 200 more ticks no leader has been chosen yet.
        assertNull(s.leader, "no election before a minute");
        // Jumping 1000 game ticks passes the waiting period; the next 200 ticks then let the
        // election run.
        level.setGameTime(level.getGameTime() + 1000);
        t.tick(200);
        // b and c have the same personality, so the three diamonds given to c earlier are what
        // make c the leader.
        assertEquals(c.getUUID(), s.leader, "the member with most clout leads");

        for (OtherPlayerEntity e : List.of(b, c)) {
            // Gathering is paused and the gather target erased, so following the leader is the
            // only thing that can move b.
            e.pauseGathering(100000);
            e.getBrain().eraseMemory(ModMemories.GATHER_TARGET.get());
        }
        BlockPos far = surface(level, b.getBlockX() + 24, b.getBlockZ());
        // c is moved 24 blocks east of b, and b must then close to within 6 blocks.
        c.moveTo(far.getX() + 0.5, far.getY(), far.getZ() + 0.5);
        assertTrue(tickUntil(t, 600, () -> b.distanceTo(c) <= 6), "the follower walked up to its new leader");
    }

    @Test
    void unsettledBandCampsAtNight(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        ServerLevel level = t.level();
        OtherPlayerEntity a = agent(t, Personality.SURVIVOR, 0, 0), b = agent(t, Personality.GUARD, 4, 0);
        Settlements.Settlement s = Settlements.get(t.server).createBand(level, a, b);
        t.run("time set night");
        // Every part must hold at the same tick: a campfire at the band centre, both agents within
        // 3 blocks of it and both crouching.
        assertTrue(tickUntil(t, 600, () -> level.getBlockState(s.center).is(Blocks.CAMPFIRE)
                && near(a, s.center, 3) && near(b, s.center, 3) && a.isShiftKeyDown() && b.isShiftKeyDown()),
                "both rest by the leader's campfire");

        // a zombie held ten blocks off: the guard leaves the fire to fight it
        b.getInventory().clearContent();
        // b's inventory is emptied first, so the iron sword is its only item.
        b.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        BlockPos zp = surface(level, s.center.getX() + 10, s.center.getZ());
        t.run("summon minecraft:zombie " + zp.getX() + " " + zp.getY() + " " + zp.getZ());
        Zombie z = level.getEntitiesOfClass(Zombie.class, new AABB(zp).inflate(2)).get(0);
        // The zombie is put back at its spot every tick, so only the guard's own movement can
        // close the gap to under 3 blocks.
        assertTrue(tickUntil(t, 400, () -> { z.moveTo(Vec3.atBottomCenterOf(zp)); return b.distanceTo(z) < 3; }),
                "the guard went for the zombie");
    }

    @Test
    void deadMembersChestIsHauledToTheStore(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        ServerLevel level = t.level();
        OtherPlayerEntity h = agent(t, Personality.SURVIVOR, 0, 0), d = agent(t, Personality.SURVIVOR, 2, 0);
        // h gets a finished hut for the store, while d gets only a home position whose first
        // blueprint chest slot is filled with 5 coal below; flag 3 updates neighbours and clients.
        BlockPos home = home(t, h, 8, 8, true), dHome = home(t, d, -8, 8, false);
        BlockPos dChest = ShelterBlueprint.chestPositions(dHome, 0).get(0);
        level.setBlock(dChest, Blocks.CHEST.defaultBlockState(), 3);
        ((ChestBlockEntity) level.getBlockEntity(dChest)).setItem(0, new ItemStack(Items.COAL, 5));
        Settlements.Settlement s = Settlements.get(t.server).settleAround(level, h, home, d);
        t.run("time set day");
        // d's death must create a haul task whose origin is d's chest.
        d.hurt(level.damageSources().generic(), 1000f);
        assertTrue(s.tasks.stream().anyMatch(k -> k.type == Settlements.TaskType.HAUL && k.origin.equals(dChest)));
        assertTrue(tickUntil(t, 2000, () -> s.tasksCompleted > 0));
        assertEquals(1, h.tasksCompleted());
        assertTrue(((ChestBlockEntity) level.getBlockEntity(dChest)).isEmpty());
        ChestBlockEntity store = (ChestBlockEntity) level.getBlockEntity(ShelterBlueprint.chestPositions(home, 0).get(0));
        // The coal may sit in the store or still be carried by h, so both are counted, and their
        // sum must be exactly 5.
        assertEquals(5, count(store, Items.COAL) + h.countItems(x -> x.is(Items.COAL)), "in the store or on the way");
    }

    @Test
    void finishedHutsLeadToAHallAndAFieldWithProgressShown(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        OtherPlayerEntity a = agent(t, Personality.BUILDER, 0, 0), b = agent(t, Personality.FARMER, 2, 0);
        Settlements.Settlement s = settleInHuts(t, a, b);
        // The iron hoe lets the farmer till the field.
        b.getInventory().addItem(new ItemStack(Items.IRON_HOE));
        t.run("time set day");
        assertTrue(tickUntil(t, 400, () -> s.structures.containsKey("field")));
        int before = fieldProgress(t);
        // Progress is read before any work is done and must be under 75 percent; after the
        // farmer's task it must be at least 75.
        assertTrue(before < 75);
        assertTrue(tickUntil(t, 2000, () -> s.tasksCompleted > 0));
        assertEquals(1, b.tasksCompleted(), "the farmer tilled the field");
        assertTrue(fieldProgress(t) >= 75);
    }

    @Test
    void agentsTradeSurplusFood(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        OtherPlayerEntity a = agent(t, Personality.SURVIVOR, 0, 0), b = agent(t, Personality.SURVIVOR, 4, 0);
        // Both inventories are emptied, so the 20 bread given to a is the only food either holds.
        a.getInventory().clearContent();
        b.getInventory().clearContent();
        a.getInventory().addItem(new ItemStack(Items.BREAD, 20));
        t.run("time set day");
        // The result is ignored; the exact counts below show whether a trade happened: 8 bread
        // moved and 12 stayed.
        tickUntil(t, 2400, () -> bread(b) > 0);
        assertEquals(8, bread(b), "at most 8 food a trade");
        assertEquals(12, bread(a));
    }

    @Test
    void raiderLootsAnotherAgentsChest(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        ServerLevel level = t.level();
        // The raider and the victim start 70 blocks apart, and the victim's home is 10 blocks east
        // of spawn, with 9 iron ingots placed in its chest.
        OtherPlayerEntity r = agent(t, Personality.RAIDER, 0, 0), v = agent(t, Personality.SURVIVOR, 70, 0);
        BlockPos vHome = home(t, v, 10, 0, false);
        BlockPos chest = ShelterBlueprint.chestPositions(vHome, 0).get(0);
        level.setBlock(chest, Blocks.CHEST.defaultBlockState(), 3);
        ((ChestBlockEntity) level.getBlockEntity(chest)).setItem(3, new ItemStack(Items.IRON_INGOT, 9));
        // The raider must empty the chest within 1200 ticks and hold all 9 ingots.
        assertTrue(tickUntil(t, 1200, () -> ((ChestBlockEntity) level.getBlockEntity(chest)).isEmpty()));
        assertEquals(9, r.countItems(x -> x.is(Items.IRON_INGOT)));
    }

    @Test
    void moleTurnsOnItsBandAfterSomeDays(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        ServerLevel level = t.level();
        OtherPlayerEntity h = agent(t, Personality.SURVIVOR, 0, 0), m = agent(t, Personality.MOLE, 3, 0);
        home(t, m, 0, 8, false);
        Settlements.Settlement s = Settlements.get(t.server).settleAround(level, h, home(t, h, 0, -8, false), m);
        t.run("time set night");
        t.tick(80);
        // At night, before moleMinDays days have passed, the mole is still a member.
        assertTrue(s.members.contains(m.getUUID()), "not before its days are up");
        // Game time jumps by moleMinDays whole days, so the next check starts after that
        // threshold.
        level.setGameTime(level.getGameTime() + 24000L * Config.moleMinDays);
        t.run("time set day");
        t.tick(80);
        // In daylight the mole stays, even though its days are up.
        assertTrue(s.members.contains(m.getUUID()), "it turns only at night");
        t.run("time set night");
        t.tick(40);
        // After 40 ticks of night it has left the settlement, lost its band, become a raider and
        // lost its claimed home.
        assertFalse(s.members.contains(m.getUUID()));
        assertFalse(m.hasBand());
        assertEquals(Personality.RAIDER, m.getPersonality());
        assertFalse(m.hasHomeClaimed());
    }

    @Test
    void friendlyAgentBuriesAPlayersDrops(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        ServerLevel level = t.level();
        int cap = Config.maxPopulation;
        try {
            // The population cap is set to 0 and restored in finally.
            Config.maxPopulation = 0;
            for (var e : level.getAllEntities()) if (e instanceof net.minecraft.world.entity.animal.Animal) e.discard();
            ServerPlayer p = new ServerPlayer(t.server, level, "Player");
            t.server.getPlayerList().placeNewPlayer(p);
            OtherPlayerEntity a = agent(t, Personality.SURVIVOR, 12, 0);
            a.pauseGathering(100000);
            p.getInventory().add(new ItemStack(Items.DIAMOND, 5));
            // The player dies in a pit two deep, so its scattered drops stay inside the gather box
            // and out of sight of the agent's item pick-up.
            BlockPos died = p.blockPosition().below(2);
            // This builds a 5 by 3 by 5 box of stone around the death spot with a 3 by 3 pit of
            // air, two blocks tall, above a stone floor.
            for (BlockPos q : BlockPos.betweenClosed(died.offset(-2, -1, -2), died.offset(2, 1, 2))) {
                boolean pit = q.getY() >= died.getY() && Math.abs(q.getX() - died.getX()) <= 1 && Math.abs(q.getZ() - died.getZ()) <= 1;
                level.setBlock(q, (pit ? Blocks.AIR : Blocks.STONE).defaultBlockState(), 3);
            }
            // The player is put on the pit floor before dying, so its drops fall there.
            p.moveTo(died.getX() + 0.5, died.getY(), died.getZ() + 0.5);
            p.hurt(level.damageSources().generic(), 1000f);
            // The result is ignored; the next assertion reads the sign found within 5 blocks that
            // starts with "Here lies".
            tickUntil(t, 1500, () -> signNear(level, died, 5, "Here lies") != null);
            // The four front lines name the dead player and the agent that buried the drops.
            assertEquals(List.of("Here lies", "Player", "your stuff, from", a.getGamertag()), signNear(level, died, 5, "Here lies"));
            ChestBlockEntity grave = null;
            // The scan covers an 11-block cube and keeps the last chest found, which must hold all
            // 5 diamonds.
            for (BlockPos q : BlockPos.betweenClosed(died.offset(-5, -5, -5), died.offset(5, 5, 5)))
                if (level.getBlockEntity(q) instanceof ChestBlockEntity c) grave = c;
            assertEquals(5, count(grave, Items.DIAMOND));
        } finally {
            Config.maxPopulation = cap;
        }
    }

    @Test
    void foundSpotsAreSharedAndRecalledByMembers(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        ServerLevel level = t.level();
        OtherPlayerEntity a = agent(t, Personality.SURVIVOR, 0, 0), b = agent(t, Personality.SURVIVOR, 0, 0);
        // The settlement centre is a's own position, and a and b start on the same block.
        Settlements.Settlement s = Settlements.get(t.server).settleAround(level, a, a.blockPosition(), b);
        t.run("time set day");
        // The wait ends once some spot is known and the settlement's ceremony time has passed.
        tickUntil(t, 600, () -> !s.knowledge.isEmpty() && level.getGameTime() >= s.ceremonyUntil);
        // The "Stock Planks" spots are copied now, so later changes to the settlement's knowledge
        // do not change the list checked below.
        List<BlockPos> known = List.copyOf(s.knowledge.get("Stock Planks"));
        // The settlements output must report how many spots are known.
        assertTrue(t.run("otherplayers settlements").get(0).contains("| " + known.size() + " known spots |"));

        // Logs are cleared in a 33 by 17 by 33 box around a spot 40 blocks west of the first known
        // spot, so b cannot find wood nearby and must use what the settlement knows.
        BlockPos bare = surface(level, known.get(0).getX() - 40, known.get(0).getZ());
        for (BlockPos p : BlockPos.betweenClosed(bare.offset(-16, -6, -16), bare.offset(16, 10, 16)))
            if (level.getBlockState(p).is(BlockTags.LOGS)) level.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
        b.moveTo(bare.getX() + 0.5, bare.getY(), bare.getZ() + 0.5);
        b.getBrain().eraseMemory(ModMemories.GATHER_TARGET.get());
        // Success is b coming within 12 blocks of any known spot.
        assertTrue(tickUntil(t, 1200, () -> known.stream().anyMatch(k -> k.closerThan(b.blockPosition(), 12))),
                "it went to a spot the settlement knew");
    }

    @Test
    void hermitsNeitherSeekNorAreSought(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        int secs = Config.lonelinessSecondsToMax;
        try {
            Config.lonelinessSecondsToMax = 10;
            // The hermit stands between the two survivors, yet it neither joins them nor grows
            // lonely.
            OtherPlayerEntity a = agent(t, Personality.SURVIVOR, 0, 0), h = agent(t, Personality.HERMIT, 10, 0),
                    c = agent(t, Personality.SURVIVOR, 30, 0);
            assertTrue(tickUntil(t, 2000, () -> a.hasBand() && c.hasBand()));
            assertEquals(a.getBandId(), c.getBandId());
            assertFalse(h.hasBand());
            assertEquals(0f, h.getLoneliness());
        } finally {
            Config.lonelinessSecondsToMax = secs;
        }
    }

    @Test
    void aBandTooSmallWaitsAndOneNearASettlementMergesIntoIt(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        ServerLevel level = t.level();
        Settlements data = Settlements.get(t.server);
        OtherPlayerEntity x = agent(t, Personality.HERMIT, 60, 0), y = agent(t, Personality.HERMIT, 62, 0);
        // The town is founded by two hermits at the surface at x 30, z 0.
        Settlements.Settlement town = data.settleAround(level, x, surface(level, 30, 0), y);
        OtherPlayerEntity a = agent(t, Personality.SURVIVOR, 0, 0), b = agent(t, Personality.SURVIVOR, 2, 0);
        Settlements.Settlement band = data.createBand(level, a, b);
        level.setGameTime(level.getGameTime() + 24000);
        t.run("time set day");
        t.tick(400);
        // A day after the band formed, its two members are fewer than the settle size, so the band
        // still exists.
        assertEquals(band.id, a.getBandId(), "two are fewer than settleSize");
        // A third member makes the band large enough to act, and it then merges into the town.
        data.join(band, agent(t, Personality.SURVIVOR, 0, 2));
        assertTrue(tickUntil(t, 1200, () -> a.getBandId() == town.id));
        assertFalse(band.settled);
        // The town's two founders plus the band's three members make five.
        assertEquals(5, town.members.size());
        // Only the town remains, and no rival settlement was founded.
        assertEquals(1, data.all().size(), "no rival settlement");
    }

    @Test
    void aFollowerLeftFarBehindCatchesUpAtOnce(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        OtherPlayerEntity a = agent(t, Personality.SURVIVOR, 0, 0), b = agent(t, Personality.SURVIVOR, 2, 0);
        Settlements.get(t.server).createBand(t.level(), a, b);
        // The leader is put 60 blocks away and told to stop gathering, and within 40 ticks the
        // follower must be within 6 blocks of it, which is too fast for walking.
        BlockPos far = surface(t.level(), a.getBlockX() + 60, a.getBlockZ());
        a.moveTo(far.getX() + 0.5, far.getY(), far.getZ() + 0.5);
        a.pauseGathering(100000);
        assertTrue(tickUntil(t, 40, () -> b.distanceTo(a) <= 6), "over 40 blocks behind, it is moved next to the leader");
    }

    @Test
    void aGuardKeepsTheNightWatchAndHermitsTakeNoTasks(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        ServerLevel level = t.level();
        OtherPlayerEntity g = agent(t, Personality.GUARD, 0, 0), h = agent(t, Personality.HERMIT, 2, 0);
        Settlements.Settlement s = Settlements.get(t.server).settleAround(level, g, home(t, g, 10, 0, true), h);
        home(t, h, -10, 0, true);
        t.run("time set night");
        // A task id of 0 or more means the guard has claimed a task.
        assertTrue(tickUntil(t, 800, () -> g.getTaskId() >= 0));
        Settlements.Task watch = s.task(g.getTaskId());
        assertEquals(Settlements.TaskType.GUARD, watch.type);
        // The night watch is held at the settlement's banner.
        assertEquals(s.bannerPos, watch.origin);
        t.tick(200);
        assertTrue(s.tasks.stream().noneMatch(k -> h.getUUID().equals(k.claimedBy)), "a hermit claims nothing");
        t.run("time set day");
        t.tick(200);
        // At dawn the watch task is gone, and it counts as one task completed by the guard.
        assertNull(s.task(watch.id), "done at dawn");
        assertEquals(1, g.tasksCompleted());
    }

    @Test
    void aFinishedHallOpensPalisadePathsAndStocksThatCloseWhenStored(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        ServerLevel level = t.level();
        OtherPlayerEntity a = agent(t, Personality.HERMIT, 0, 0), b = agent(t, Personality.HERMIT, 2, 0);
        Settlements.Settlement s = settleInHuts(t, a, b);
        assertTrue(tickUntil(t, 400, () -> s.structures.containsKey("hall")));
        // The whole hall plan is placed block by block; spot types that block() maps to null are
        // skipped.
        for (ShelterBlueprint.Spot sp : SharedBlueprints.plan(level, s, "hall", SettlementTasks.protectedCells(level, s)))
            if (block(sp.type()) != null) level.setBlock(sp.pos(), block(sp.type()), 3);
        // The second output line shows the hall's position at 100 percent.
        assertTrue(t.run("otherplayers settlements").get(1).contains("hall " + s.structures.get("hall").toShortString() + " 100%"));
        t.tick(400);
        assertTrue(s.structures.containsKey("palisade") && s.structures.containsKey("paths"));
        assertTrue(palisadeOpened(s));
        // After the hall, the palisade and paths are opened along with a task to stock 128 stone.
        assertTrue(s.tasks.stream().anyMatch(k -> k.describe().equals("stock stone \u00d7128")));

        ChestBlockEntity store = (ChestBlockEntity) level.getBlockEntity(SharedBlueprints.sharedChests(s).get(0));
        // Two stacks of 64 cobblestone, 128 in all, placed in the first shared chest, meet the
        // stock task without any agent hauling.
        store.setItem(0, new ItemStack(Items.COBBLESTONE, 64));
        store.setItem(1, new ItemStack(Items.COBBLESTONE, 64));
        int done = s.tasksCompleted;
        t.tick(200);
        assertTrue(s.tasks.stream().noneMatch(k -> k.describe().startsWith("stock stone")), "stocked in the hall");
        // The closed stock task counts as exactly one completed task.
        assertEquals(done + 1, s.tasksCompleted);
    }

    @Test
    void theHallsBuilderClearsABlockLeftOnItsSite(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        ServerLevel level = t.level();
        OtherPlayerEntity a = agent(t, Personality.BUILDER, 0, 0), b = agent(t, Personality.HERMIT, 2, 0);
        Settlements.Settlement s = settleInHuts(t, a, b);
        a.getInventory().addItem(new ItemStack(Items.OAK_PLANKS, 64));
        t.run("time set day");
        assertTrue(tickUntil(t, 400, () -> s.structures.containsKey("hall")));
        BlockPos hall = s.structures.get("hall");
        // A head-high cell inside the door wall, beside the doorway, holds dirt: the hall sits a
        // step below the ground there, so the builder reaches it from the open ground outside.
        Direction door = SharedBlueprints.hallDoor(hall, s.center);
        // Starting from the hall origin, the lump sits HALL_HALF-1 blocks toward the door, one
        // block clockwise beside the doorway, and one block up at head height.
        BlockPos lump = hall.relative(door, SharedBlueprints.HALL_HALF - 1).relative(door.getClockWise()).above();
        // The hall is pre-built from its plan, except that the lump cell gets dirt instead of its
        // planned block.
        for (ShelterBlueprint.Spot sp : SharedBlueprints.plan(level, s, "hall", SettlementTasks.protectedCells(level, s)))
            if (block(sp.type()) != null)
                level.setBlock(sp.pos(), sp.pos().equals(lump) ? Blocks.DIRT.defaultBlockState() : block(sp.type()), 3);
        assertTrue(tickUntil(t, 3000, () -> palisadeOpened(s)), "the hall was finished");
        // The builder must have removed the dirt while finishing the hall.
        assertTrue(level.getBlockState(lump).isAir());
    }

    @Test
    void theHallsBuilderReachesItsUpperWallsAndRoofFromTheFloor(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        ServerLevel level = t.level();
        OtherPlayerEntity a = agent(t, Personality.BUILDER, 0, 0), b = agent(t, Personality.HERMIT, 2, 0);
        Settlements.Settlement s = settleInHuts(t, a, b);
        // The builder gets 320 planks, plus the chests, tables, furnaces, torches and door listed
        // next, so it has the materials for the upper rows and roof.
        for (int i = 0; i < 5; i++) a.getInventory().addItem(new ItemStack(Items.OAK_PLANKS, 64));
        for (ItemStack f : List.of(new ItemStack(Items.CHEST, 6), new ItemStack(Items.CRAFTING_TABLE, 2),
                new ItemStack(Items.FURNACE, 2), new ItemStack(Items.TORCH, 4), new ItemStack(Items.OAK_DOOR)))
            a.getInventory().addItem(f);
        t.run("time set day");
        assertTrue(tickUntil(t, 400, () -> s.structures.containsKey("hall")));
        // The site is cleared and walled to head height. The builder reaches the wall rows above
        // and the roof only from the ground, never by arriving within two blocks of them.
        int high = s.structures.get("hall").getY() + 2;
        // Which spots get pre-placed depends on the declaration order of SpotType, because
        // ordinals are compared with WALL; reordering that enum changes this test.
        for (ShelterBlueprint.Spot sp : SharedBlueprints.plan(level, s, "hall", SettlementTasks.protectedCells(level, s)))
            if (sp.type().ordinal() <= ShelterBlueprint.SpotType.WALL.ordinal() && sp.pos().getY() < high)
                level.setBlock(sp.pos(), block(sp.type()), 3);
        assertTrue(tickUntil(t, 6000, () -> palisadeOpened(s)), "the hall was finished");
    }

    @Test
    void onlyASurplusIsTraded(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        OtherPlayerEntity a = agent(t, Personality.SURVIVOR, 0, 0), b = agent(t, Personality.SURVIVOR, 3, 0),
                c = agent(t, Personality.SURVIVOR, 60, 0), d = agent(t, Personality.SURVIVOR, 63, 0);
        // Starting bread is 9, 3, 8 and 0. Only a has more than 8, so its 1 spare loaf goes to b,
        // which has under 4. c has no surplus, so d, 60 blocks away, gets nothing.
        int[] bread = {9, 3, 8, 0};
        List<OtherPlayerEntity> all = List.of(a, b, c, d);
        for (int i = 0; i < 4; i++) {
            all.get(i).getInventory().clearContent();
            all.get(i).getInventory().addItem(new ItemStack(Items.BREAD, bread[i]));
        }
        t.run("time set day");
        // The wait ends when b holds more than its 3 starting loaves.
        tickUntil(t, 2400, () -> bread(b) > 3);
        assertEquals(List.of(8, 4, 8, 0), all.stream().map(SocialTest::bread).toList(), "only what is over 8 goes, to one with under 4");
    }

    @Test
    void peacefulAgentsLeaveChestsAloneButGriefersLoot(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        ServerLevel level = t.level();
        OtherPlayerEntity v = agent(t, Personality.SURVIVOR, 70, 0), s = agent(t, Personality.SURVIVOR, 0, 0);
        BlockPos chest = ShelterBlueprint.chestPositions(home(t, v, 6, 0, false), 0).get(0);
        level.setBlock(chest, Blocks.CHEST.defaultBlockState(), 3);
        ((ChestBlockEntity) level.getBlockEntity(chest)).setItem(0, new ItemStack(Items.IRON_INGOT, 4));
        t.tick(400);
        // After 400 ticks with only peaceful agents, the victim's chest still holds its 4 ingots;
        // the griefer added next must take all of them.
        assertEquals(4, count((ChestBlockEntity) level.getBlockEntity(chest), Items.IRON_INGOT));
        OtherPlayerEntity g = agent(t, Personality.GRIEFER, 0, 0);
        assertTrue(tickUntil(t, 1200, () -> ((ChestBlockEntity) level.getBlockEntity(chest)).isEmpty()));
        assertEquals(4, g.countItems(x -> x.is(Items.IRON_INGOT)));
    }

    @Test
    void keepInventoryLeavesNoDeathSite(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        ServerLevel level = t.level();
        int cap = Config.maxPopulation;
        try {
            Config.maxPopulation = 0;
            // With keepInventory on, the player drops nothing, so no death site is recorded within
            // 48 blocks and no grave sign appears.
            level.getGameRules().getRule(GameRules.RULE_KEEPINVENTORY).set(true, t.server);
            ServerPlayer p = new ServerPlayer(t.server, level, "Player");
            t.server.getPlayerList().placeNewPlayer(p);
            OtherPlayerEntity a = agent(t, Personality.SURVIVOR, 12, 0);
            a.pauseGathering(100000);
            p.getInventory().add(new ItemStack(Items.DIAMOND, 5));
            p.hurt(level.damageSources().generic(), 1000f);
            t.tick(200);
            assertNull(DeathSites.claimNear(level, a, 48));
            assertNull(signNear(level, p.blockPosition(), 5, "Here lies"));
        } finally {
            Config.maxPopulation = cap;
        }
    }

    @Test
    void knowledgeSkipsNearDuplicatesAndKeepsTheNewestTwelve(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        OtherPlayerEntity a = agent(t, Personality.SURVIVOR, 0, 0), b = agent(t, Personality.SURVIVOR, 2, 0);
        Settlements data = Settlements.get(t.server);
        Settlements.Settlement s = data.createBand(t.level(), a, b);
        data.recordKnowledge(s, "ore", new BlockPos(0, 60, 0));
        // A spot 8 blocks from a known one is dropped as a near duplicate.
        data.recordKnowledge(s, "ore", new BlockPos(8, 60, 0));
        assertEquals(1, s.knowledge.get("ore").size());
        // Twelve more spots, 20 blocks apart, make 13 entries in all; only the newest 12 are kept,
        // so (0, 60, 0) is dropped and (20, 60, 0) comes first.
        for (int i = 1; i <= 12; i++) data.recordKnowledge(s, "ore", new BlockPos(20 * i, 60, 0));
        assertEquals(12, s.knowledge.get("ore").size());
        assertEquals(new BlockPos(20, 60, 0), s.knowledge.get("ore").get(0));
        // From x 225, the spot at 220 lies 5 blocks away and the one at 240 lies 15 blocks away,
        // so the nearer one within 96 blocks is returned.
        assertEquals(new BlockPos(220, 60, 0), a.recallKnowledge("ore", new BlockPos(225, 60, 0), 96));
        // An agent outside the settlement recalls nothing.
        assertNull(agent(t, Personality.SURVIVOR, 4, 0).recallKnowledge("ore", new BlockPos(225, 60, 0), 96), "not a member");
    }

    private static BlockState block(ShelterBlueprint.SpotType type) {
        // Maps each blueprint spot type to the block the tests place for it; null for other types
        // tells callers to skip that spot.
        return switch (type) {
            case CLEAR, DOORWAY -> Blocks.AIR.defaultBlockState();
            case FOUNDATION -> Blocks.STONE.defaultBlockState();
            case WALL, ROOF -> Blocks.OAK_PLANKS.defaultBlockState();
            case CHEST -> Blocks.CHEST.defaultBlockState();
            case TABLE -> Blocks.CRAFTING_TABLE.defaultBlockState();
            case FURNACE -> Blocks.FURNACE.defaultBlockState();
            case TORCH -> Blocks.TORCH.defaultBlockState();
            case DOOR -> Blocks.OAK_DOOR.defaultBlockState();
            default -> null;
        };
    }

    private static int bread(OtherPlayerEntity e) {
        return e.countItems(x -> x.is(Items.BREAD));
    }

    private static int fieldProgress(TestServer t) {
        // The greedy .* takes the last number followed by % on the second output line as the
        // field's progress.
        Matcher m = Pattern.compile("field .* (\\d+)%").matcher(t.run("otherplayers settlements").get(1));
        assertTrue(m.find(), "the field's progress is shown");
        return Integer.parseInt(m.group(1));
    }

    private static int count(net.minecraft.world.Container c, net.minecraft.world.item.Item item) {
        int n = 0;
        // Every slot is counted, so split stacks add up.
        for (int i = 0; i < c.getContainerSize(); i++) if (c.getItem(i).is(item)) n += c.getItem(i).getCount();
        return n;
    }

    private static List<String> signNear(ServerLevel level, BlockPos around, int r, String firstLine) {
        // Scans a cube 2r+1 blocks wide and returns the four unfiltered front lines of the first
        // sign whose first line matches, or null if none does.
        for (BlockPos p : BlockPos.betweenClosed(around.offset(-r, -r, -r), around.offset(r, r, r)))
            if (level.getBlockEntity(p) instanceof SignBlockEntity sign) {
                List<String> lines = new java.util.ArrayList<>();
                for (int i = 0; i < 4; i++) lines.add(sign.getFrontText().getMessage(i, false).getString());
                if (lines.get(0).equals(firstLine)) return lines;
            }
        return null;
    }

    /** Settles a and b around a's hut ten blocks east of spawn; b's hut stands ten blocks west. */
    private static Settlements.Settlement settleInHuts(TestServer t, OtherPlayerEntity a, OtherPlayerEntity b) {
        // a's hut stands 10 blocks east of spawn and serves as the settlement centre; b's hut
        // stands 10 blocks west.
        BlockPos home = home(t, a, 10, 0, true);
        home(t, b, -10, 0, true);
        return Settlements.get(t.server).settleAround(t.level(), a, home, b);
    }

    /** The finished hall opens the palisade's build task. */
    private static boolean palisadeOpened(Settlements.Settlement s) {
        // The palisade counts as opened once a task's description equals this exact text at the
        // settlement centre.
        return s.tasks.stream().anyMatch(k -> k.describe().equals("build palisade @" + s.center.toShortString()));
    }

    /** Sets the agent's home at the surface, dx/dz from spawn, and optionally stands its hut there. */
    private static BlockPos home(TestServer t, OtherPlayerEntity a, int dx, int dz, boolean hut) {
        ServerLevel level = t.level();
        BlockPos spawn = level.getSharedSpawnPos();
        BlockPos home = surface(level, spawn.getX() + dx, spawn.getZ() + dz);
        // The home is stored in the vanilla HOME memory as a position in this dimension.
        a.getBrain().setMemory(MemoryModuleType.HOME, GlobalPos.of(level.dimension(), home));
        // When asked, the hut is built from the blueprint at rotation 0, skipping spot types that
        // block() does not map.
        if (hut) for (ShelterBlueprint.Spot sp : ShelterBlueprint.plan(home, 0))
            if (block(sp.type()) != null) level.setBlock(sp.pos(), block(sp.type()), 3);
        return home;
    }
}
