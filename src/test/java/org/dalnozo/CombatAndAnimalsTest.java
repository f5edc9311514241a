/*
 * Drives server scenarios for combat and animal handling. Each test builds its own TestServer in a
 * temporary directory, places agents with a forced personality and a fixed inventory, summons mobs
 * through the summon command, and then ticks the server until a condition holds or a tick limit
 * runs out. The helpers keep no state of their own and reach the level through the TestServer on
 * every call. Terrain is reshaped with setBlock (pens, flat stone floors, a closed corridor) so
 * that paths and lines of sight are predictable. One test stops the server and opens a second one
 * on the same directory to check what survives a save and reload.
 */
package org.dalnozo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.entity.Personality;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** E1–E8: combat and animals, done by the agents' brains and combat controller as the server ticks. */
class CombatAndAnimalsTest {

    /**
     * The heightmap position is the first block above the highest motion-blocking, non-leaf block
     * in the column containing (x, z), so entities placed there stand on the ground; the Y given
     * to containing plays no part in the lookup.
     */
    private static BlockPos ground(TestServer t, double x, double z) {
        return t.level().getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.containing(x, 0, z));
    }

    /** An agent of the personality on the ground at (x, 0) (spawn, at 0, is a one-block dip), holding only the items. */
    private static OtherPlayerEntity agent(TestServer t, Personality p, int x, ItemStack... items) {
        // Every Animal in the level is discarded, so stray animals cannot become targets. Because
        // this runs on each call, a test that makes two agents also loses animals summoned in
        // between, so tests summon their animals after their agents.
        for (var e : t.level().getAllEntities()) if (e instanceof Animal) e.discard();
        OtherPlayerEntity a = t.summonAgent();
        a.forcePersonality(p);
        // Both the inventory and every equipment slot are emptied, so the agent holds exactly the
        // given items and nothing it spawned with.
        a.getInventory().clearContent();
        for (EquipmentSlot s : EquipmentSlot.values()) a.setItemSlot(s, ItemStack.EMPTY);
        // Each stack is copied before it is added, so the caller's stack is not changed by the
        // add.
        for (ItemStack s : items) a.addItem(s.copy());
        a.pauseGathering(100000);
        moveTo(t, a, x, 0);
        return a;
    }

    /**
     * Centres the entity on the ground block (+0.5 on X and Z), so it does not start on a block
     * edge.
     */
    private static void moveTo(TestServer t, LivingEntity e, double x, double z) {
        BlockPos g = ground(t, x, z);
        e.moveTo(g.getX() + 0.5, g.getY(), g.getZ() + 0.5);
    }

    /** A ring of stone three high, r blocks out, that keeps animals from wandering off; returns its blocks. */
    private static List<BlockPos> pen(TestServer t, BlockPos c, int r) {
        // Collects the columns whose Chebyshev distance from c is exactly r, three blocks high
        // from each column's own ground, so the wall follows uneven terrain. For r = 2 that is the
        // 16 edge columns of a 5×5 square, or 48 blocks. The list is returned so a test can later
        // clear the same blocks.
        List<BlockPos> ring = new ArrayList<>();
        for (int dx = -r; dx <= r; dx++)
            for (int dz = -r; dz <= r; dz++)
                if (Math.max(Math.abs(dx), Math.abs(dz)) == r)
                    for (int y = 0; y < 3; y++) ring.add(ground(t, c.getX() + dx, c.getZ() + dz).above(y));
        ring.forEach(q -> t.level().setBlock(q, Blocks.STONE.defaultBlockState(), 3));
        return ring;
    }

    /**
     * Snapshots all existing entities, runs /summon at the block's centre, then returns the first
     * entity of the requested type that is not in the snapshot. It returns null if no such entity
     * appeared.
     */
    private static <T extends Entity> T summon(TestServer t, String id, Class<T> type, double x, double z) {
        BlockPos g = ground(t, x, z);
        Set<Entity> before = new HashSet<>();
        t.level().getAllEntities().forEach(before::add);
        t.run("summon minecraft:" + id + " " + (g.getX() + 0.5) + " " + g.getY() + " " + (g.getZ() + 0.5));
        for (var e : t.level().getAllEntities()) if (type.isInstance(e) && !before.contains(e)) return type.cast(e);
        return null;
    }

    /**
     * Creates a server-side player named "Player" and joins it through the player list, so agents
     * can see it like a connected survival player.
     */
    private static ServerPlayer player(TestServer t) {
        ServerPlayer p = new ServerPlayer(t.server, t.level(), "Player");
        t.server.getPlayerList().placeNewPlayer(p);
        return p;
    }

    /**
     * Right-clicking with bread is how an agent is recruited, and the assertion makes any later
     * test step fail early if recruiting did not work.
     */
    private static void recruit(ServerPlayer p, OtherPlayerEntity a) {
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BREAD));
        p.interactOn(a, InteractionHand.MAIN_HAND);
        assertTrue(a.isOwnedBy(p));
    }

    /**
     * Reads the attack target from the agent's brain memory and returns null when none is set, so
     * tests can assertNull directly.
     */
    private static LivingEntity target(OtherPlayerEntity a) {
        return a.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null);
    }

    /**
     * Checks the condition before each single tick and stops as soon as it holds, so a condition
     * that is already true costs no ticks. The return value is a final check after at most max
     * ticks. The supplier may also act on the world, as the archery test does by pinning its
     * zombie.
     */
    private static boolean until(TestServer t, int max, BooleanSupplier done) {
        for (int i = 0; i < max && !done.getAsBoolean(); i++) t.tick(1);
        return done.getAsBoolean();
    }

    private static int count(OtherPlayerEntity a, Item item) {
        return a.countItems(s -> s.is(item));
    }

    private static ItemStack sword() { return new ItemStack(Items.IRON_SWORD); }
    /**
     * Sixteen loaves give tests a baseline: a count below 16 shows the agent has eaten.
     */
    private static ItemStack bread() { return new ItemStack(Items.BREAD, 16); }

    @Test
    void hostileHuntsSurvivalPlayersThenPeacefulAgents(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        ServerPlayer p = player(t);
        moveTo(t, p, 6, 0);
        OtherPlayerEntity raider = agent(t, Personality.RAIDER, 9, sword(), bread());
        OtherPlayerEntity peaceful = agent(t, Personality.SURVIVOR, 2, sword(), bread());
        assertTrue(until(t, 100, () -> target(raider) == p), "raider target " + target(raider));
        assertNotSame(p, target(peaceful), "peaceful agents leave players alone");
        p.getAbilities().instabuild = true;
        assertTrue(until(t, 100, () -> target(raider) == peaceful), "creative players are no prey: " + target(raider));
        assertNotSame(p, target(peaceful));
    }

    @Test
    void companionTakesOnWhatItsOwnerFights(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        ServerPlayer p = player(t);
        OtherPlayerEntity c = agent(t, Personality.SURVIVOR, 3, sword(), bread());
        OtherPlayerEntity stranger = agent(t, Personality.GUARD, 6, sword(), bread());
        recruit(p, c);
        Cow cow = summon(t, "cow", Cow.class, p.getX(), p.getZ() + 3);
        t.tick(40);
        assertNull(target(c), "a cow is no foe");
        p.attack(cow);
        assertTrue(until(t, 100, () -> target(c) == cow), "companion target " + target(c));
        assertNull(target(stranger));
    }

    @Test
    void hurtAgentRetaliatesOnFoesOnlyAndCallsItsFriends(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        ServerPlayer p = player(t);
        OtherPlayerEntity a = agent(t, Personality.SURVIVOR, 6, sword(), bread());
        OtherPlayerEntity friend = agent(t, Personality.HERMIT, 3, sword(), bread());
        float max = a.getHealth();
        assertFalse(a.hurt(t.level().damageSources().mobAttack(friend), 3f), "friends' hits are ignored");
        assertEquals(max, a.getHealth());
        p.attack(a);
        assertTrue(a.getHealth() < max);
        t.tick(40);
        assertNull(target(a), "a peaceful agent does not fight players");
        Cow cow = summon(t, "cow", Cow.class, a.getX() + 3, a.getZ());
        t.tick(40);
        assertNull(target(a));
        assertNull(target(friend));
        // The three are put back at x = 6, 3 and 9 before the cow's hit, so the friend is three
        // blocks from the victim when it must join in within 20 ticks.
        moveTo(t, a, 6, 0);
        moveTo(t, friend, 3, 0);
        moveTo(t, cow, 9, 0);
        a.hurt(t.level().damageSources().mobAttack(cow), 1f);
        assertTrue(until(t, 20, () -> target(a) == cow), "target " + target(a));
        assertTrue(until(t, 20, () -> target(friend) == cow), "friend's target " + target(friend));
    }

    @Test
    void fightsZombieWithItsBestSword(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        OtherPlayerEntity a = agent(t, Personality.GUARD, 2, new ItemStack(Items.WOODEN_SWORD), sword(), bread());
        Zombie z = summon(t, "zombie", Zombie.class, a.getX() + 3, a.getZ());
        assertTrue(until(t, 600, () -> z.getHealth() < z.getMaxHealth()));
        assertSame(a, z.getLastHurtByMob());
        assertTrue(a.getMainHandItem().is(Items.IRON_SWORD) && a.getMainHandItem().getDamageValue() > 0, a.getMainHandItem().toString());
        assertEquals(0, a.getInventory().getItem(a.findItem(s -> s.is(Items.WOODEN_SWORD))).getDamageValue());
    }

    @Test
    void guardKillsAZombieWithItsSword(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        OtherPlayerEntity a = agent(t, Personality.GUARD, 2, sword(), bread());
        Zombie z = summon(t, "zombie", Zombie.class, a.getX() + 3, a.getZ());
        assertTrue(until(t, 200, () -> !z.isAlive()), "zombie at " + z.getHealth() + " hp");
    }

    @Test
    void shootsSkeletonWithBowAndArrows(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        OtherPlayerEntity a = agent(t, Personality.GUARD, 2, new ItemStack(Items.BOW), new ItemStack(Items.ARROW, 16), bread());
        Skeleton s = summon(t, "skeleton", Skeleton.class, a.getX() + 7, a.getZ());
        assertTrue(until(t, 300, () -> s.getHealth() < s.getMaxHealth()));
        assertSame(a, s.getLastHurtByMob());
        assertTrue(count(a, Items.ARROW) < 16);
        assertTrue(a.getMainHandItem().is(Items.BOW));
    }

    @Test
    void mostArrowsHitAZombieTwelveBlocksAway(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        OtherPlayerEntity a = agent(t, Personality.GUARD, 2, new ItemStack(Items.BOW), new ItemStack(Items.ARROW, 16), bread());
        BlockPos at = a.blockPosition();
        // Lays one layer of stone just under the agent's feet and clears five layers of air above
        // it, from 2 blocks behind to 14 ahead and 3 to either side, so nothing blocks the shots.
        for (BlockPos q : BlockPos.betweenClosed(at.offset(-2, -1, -3), at.offset(14, 4, 3)))
            t.level().setBlock(q, (q.getY() < at.getY() ? Blocks.STONE : Blocks.AIR).defaultBlockState(), 3);
        Zombie z = summon(t, "zombie", Zombie.class, a.getX() + 12, a.getZ());
        Vec3 spot = z.position();
        // The zombie is moved back to its spawn spot at every check, so the range stays 12 blocks.
        // Keeping at least 11 of 16 arrows means at most 5 shots were fired, of which at least the
        // 3 needed to kill landed.
        assertTrue(until(t, 400, () -> { z.moveTo(spot); return !z.isAlive(); }), "zombie at " + z.getHealth() + " hp");
        assertTrue(count(a, Items.ARROW) >= 11, "three hits kill it; arrows left " + count(a, Items.ARROW));
    }

    @Test
    void fleesALitCreeperAndSurvivesTheBlast(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        OtherPlayerEntity a = agent(t, Personality.SURVIVOR, 2, new ItemStack(Items.BOW), new ItemStack(Items.ARROW, 16), bread());
        BlockPos at = a.blockPosition();
        // The cleared floor reaches 24 blocks behind the agent but only 10 ahead, leaving open
        // ground to flee away from the creeper summoned 8 blocks in front.
        for (BlockPos q : BlockPos.betweenClosed(at.offset(-24, -1, -8), at.offset(10, 4, 8)))
            t.level().setBlock(q, (q.getY() < at.getY() ? Blocks.STONE : Blocks.AIR).defaultBlockState(), 3);
        Creeper c = summon(t, "creeper", Creeper.class, a.getX() + 8, a.getZ());
        c.ignite();
        double lit = a.distanceTo(c);
        assertTrue(until(t, 100, () -> !c.isAlive()));
        // The agent must have survived the blast and ended more than 2 blocks farther away than
        // when the fuse was lit.
        assertTrue(a.isAlive() && a.distanceTo(c) > lit + 2, "fled from " + lit + " to " + a.distanceTo(c));
    }

    @Test
    void lowOnHealthItRetreatsAndEatsMidFight(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        OtherPlayerEntity a = agent(t, Personality.SURVIVOR, 2, sword(), bread());
        // The agent starts at 9 health, so within 2 ticks of a zombie appearing 4 blocks away it
        // must choose a response labelled "retreat" with no attack target. It then eats bread
        // within 60 ticks, and its health rises while the zombie is still alive.
        a.setHealth(9f);
        Zombie z = summon(t, "zombie", Zombie.class, a.getX() + 4, a.getZ());
        t.tick(2);
        assertTrue(a.combatResponseLabel().startsWith("retreat"), a.combatResponseLabel());
        assertNull(target(a));
        assertTrue(until(t, 60, () -> count(a, Items.BREAD) < 16));
        assertTrue(a.getHealth() > 9f && z.isAlive());
    }

    @Test
    void dodgesArrowsInTheOpenRatherThanRaisingItsShield(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        OtherPlayerEntity a = agent(t, Personality.SURVIVOR, 2, sword(), bread(), new ItemStack(Items.SHIELD));
        summon(t, "skeleton", Skeleton.class, a.getX() + 9, a.getZ());
        assertTrue(until(t, 300, () -> a.combatResponseLabel().startsWith("dodge")), a.combatResponseLabel());
        assertTrue(a.getOffhandItem().isEmpty());
    }

    @Test
    void raisesShieldAgainstArrowsWhenWallsLeaveNoDodge(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        OtherPlayerEntity a = agent(t, Personality.SURVIVOR, 2, bread(), new ItemStack(Items.SHIELD));
        BlockPos at = a.blockPosition();
        // Fills a box 3 high and 9 wide with stone, except a one-block-wide lane along the agent's
        // Z row, and caps that lane at 1 block behind and 12 ahead. This leaves a closed corridor
        // with no room to step aside. No sword is given, and the agent must raise the shield from
        // its off hand instead.
        for (BlockPos q : BlockPos.betweenClosed(at.offset(-1, 0, -4), at.offset(12, 2, 4)))
            if (q.getZ() != at.getZ() || q.getX() == at.getX() - 1 || q.getX() == at.getX() + 12) t.level().setBlock(q, Blocks.STONE.defaultBlockState(), 3);
        summon(t, "skeleton", Skeleton.class, a.getX() + 9, a.getZ());
        assertTrue(until(t, 400, a::isBlocking));
        assertTrue(a.getOffhandItem().is(Items.SHIELD));
    }

    @Test
    void huntsCowsForBeef(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        OtherPlayerEntity a = agent(t, Personality.SURVIVOR, 4, sword());
        pen(t, a.blockPosition(), 2);
        summon(t, "cow", Cow.class, a.getX() + 1, a.getZ() - 1);
        summon(t, "cow", Cow.class, a.getX() - 1, a.getZ() + 1);
        assertTrue(until(t, 600, () -> count(a, Items.BEEF) > 0), "inv " + a.getInventory());
    }

    @Test
    void breedsTwoPennedCowsWithWheat(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        OtherPlayerEntity a = agent(t, Personality.FARMER, 4, bread(), new ItemStack(Items.WHEAT, 16));
        pen(t, a.blockPosition(), 4);
        summon(t, "cow", Cow.class, a.getX() + 2, a.getZ() - 2);
        summon(t, "cow", Cow.class, a.getX() - 2, a.getZ() + 2);
        assertTrue(until(t, 1000, () -> !t.level().getEntitiesOfClass(Cow.class, a.getBoundingBox().inflate(30), Cow::isBaby).isEmpty()),
                "wheat left " + count(a, Items.WHEAT));
    }

    @Test
    void tamesWolfThatFollowsDefendsNeverSitsAndKeepsItsGoalAfterRestart(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        OtherPlayerEntity a = agent(t, Personality.SURVIVOR, 8, bread(), new ItemStack(Items.BONE, 16));
        // The wolf is penned during taming. The wall is removed afterwards so the wolf is free to
        // follow its new owner.
        List<BlockPos> pen = pen(t, a.blockPosition(), 4);
        Wolf w = summon(t, "wolf", Wolf.class, a.getX() + 2, a.getZ() + 2);
        assertTrue(until(t, 800, w::isTame), "bones " + count(a, Items.BONE));
        pen.forEach(q -> t.level().setBlock(q, Blocks.AIR.defaultBlockState(), 3));
        assertEquals(a.getUUID(), w.getOwnerUUID());
        assertTrue(count(a, Items.BONE) < 16);
        moveTo(t, a, a.getX() + 15, a.getZ());
        // After the agent is moved 15 blocks away, the tamed wolf must come within 4 blocks in 200
        // ticks. Then a zombie hit on the agent must make the wolf target that zombie within 5
        // ticks.
        assertTrue(until(t, 200, () -> w.distanceTo(a) < 4), "wolf " + w.distanceTo(a));
        Zombie z = summon(t, "zombie", Zombie.class, a.getX() + 2, a.getZ());
        a.hurt(t.level().damageSources().mobAttack(z), 1f);
        assertTrue(until(t, 5, () -> w.getTarget() == z), "the wolf defends its agent: " + w.getTarget());
        z.discard();
        // A sit order must be undone after a single tick.
        w.setOrderedToSit(true);
        t.tick(1);
        assertFalse(w.isOrderedToSit());
        UUID wid = w.getUUID(), aid = a.getUUID();
        // Stopping the server saves the world. The second TestServer on the same directory finds
        // both entities again by their UUIDs and repeats the follow and no-sit checks on them.
        t.server.stopServer();

        TestServer u = new TestServer(dir);
        Wolf w2 = (Wolf) u.level().getEntity(wid);
        OtherPlayerEntity a2 = (OtherPlayerEntity) u.level().getEntity(aid);
        assertTrue(w2.isTame() && !w2.isOrderedToSit());
        moveTo(u, a2, a2.getX() - 15, a2.getZ());
        assertTrue(until(u, 200, () -> w2.distanceTo(a2) < 4), "wolf " + w2.distanceTo(a2));
        w2.setOrderedToSit(true);
        u.tick(1);
        assertFalse(w2.isOrderedToSit());
    }

    @Test
    void companionTeleportsToItsFarOwner(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        ServerPlayer p = player(t);
        OtherPlayerEntity c = agent(t, Personality.SURVIVOR, 2, bread());
        recruit(p, c);
        moveTo(t, p, p.getX() + 40, p.getZ());
        assertTrue(until(t, 70, () -> c.distanceTo(p) < 4), "companion " + c.distanceTo(p));
    }
}
