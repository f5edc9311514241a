package org.dalnozo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.Heightmap;

import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.entity.Personality;
import org.dalnozo.social.Settlements;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** F1–F11: bands, settlements and the social jobs, reached by ticking the server. */
class SocialTest {

    private static BlockPos surface(ServerLevel level, int x, int z) {
        return level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
    }

    private static OtherPlayerEntity agent(TestServer t, Personality p, int dx, int dz) {
        OtherPlayerEntity a = t.summonAgent();
        a.forcePersonality(p);
        BlockPos at = surface(t.level(), a.getBlockX() + dx, a.getBlockZ() + dz);
        a.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        return a;
    }

    @Test
    void lonelyAgentsBandTogether(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        int secs = Config.lonelinessSecondsToMax;
        try {
            Config.lonelinessSecondsToMax = 10;
            OtherPlayerEntity a = agent(t, Personality.SURVIVOR, 0, 0), b = agent(t, Personality.SURVIVOR, 20, 0);
            for (int i = 0; i < 100 && !(a.hasBand() && b.hasBand()); i++) t.tick(20);
            System.out.println("A " + a.blockPosition() + " B " + b.blockPosition() + " " + a.getLoneliness());
            assertTrue(a.hasBand());
            assertEquals(a.getBandId(), b.getBandId());
            List<String> out = t.run("otherplayers settlements");
            assertTrue(out.get(0).contains("2 members") && out.get(0).contains(a.getGamertag())
                    && out.get(0).contains(b.getGamertag()), out.toString());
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
        Settlements.Settlement s = data.createBand(level, a, b);
        data.join(s, c);
        t.run("time set day");
        t.tick(200);
        assertFalse(s.settled, "not a day on the road yet");
        level.setGameTime(level.getGameTime() + 24000);
        for (int i = 0; i < 250 && !s.settled; i++) t.tick(1);
        assertTrue(s.settled);
        System.out.println("S " + s.name + " " + s.charter + " " + s.bannerPos + " " + level.getBlockState(s.bannerPos));
        assertFalse(s.name.isEmpty());
        assertEquals(Settlements.Charter.COMMUNAL, s.charter);
        assertTrue(level.getBlockState(s.bannerPos).getBlock() instanceof net.minecraft.world.level.block.BannerBlock);
        assertFalse(level.getEntitiesOfClass(net.minecraft.world.entity.projectile.FireworkRocketEntity.class,
                new net.minecraft.world.phys.AABB(s.bannerPos).inflate(3)).isEmpty(), "firework");
        t.tick(200);
        for (OtherPlayerEntity e : List.of(a, b, c)) {
            System.out.println("E " + e.blockPosition() + " " + e.isShiftKeyDown());
            assertTrue(e.position().distanceToSqr(net.minecraft.world.phys.Vec3.atCenterOf(s.bannerPos)) <= 12.25);
        }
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
        a.hurt(level.damageSources().generic(), 1000f);
        int n = 0;
        for (; n < 2000 && s.leader == null; n++) t.tick(1);
        System.out.println("elected after " + n + " " + s.leader);
        assertEquals(b.getUUID(), s.leader);
        BlockPos far = surface(level, b.getBlockX() + 20, b.getBlockZ());
        b.moveTo(far.getX() + 0.5, far.getY(), far.getZ() + 0.5);
        b.pauseGathering(100000);
        t.tick(300);
        System.out.println("B " + b.blockPosition() + " C " + c.blockPosition());
        assertTrue(c.distanceTo(b) <= 12, "follower kept near: " + c.distanceTo(b));
    }

    @Test
    void unsettledBandCampsAtNight(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        ServerLevel level = t.level();
        OtherPlayerEntity a = agent(t, Personality.SURVIVOR, 0, 0), b = agent(t, Personality.SURVIVOR, 4, 0);
        Settlements.Settlement s = Settlements.get(t.server).createBand(level, a, b);
        t.run("time set night");
        t.tick(200);
        System.out.println("C " + s.center + " " + level.getBlockState(s.center) + " A " + a.blockPosition() + " B " + b.blockPosition());
        assertTrue(level.getBlockState(s.center).is(net.minecraft.world.level.block.Blocks.CAMPFIRE));
        for (OtherPlayerEntity e : List.of(a, b)) {
            assertTrue(e.position().distanceToSqr(net.minecraft.world.phys.Vec3.atCenterOf(s.center)) <= 9);
            assertTrue(e.isShiftKeyDown());
        }
    }
}
