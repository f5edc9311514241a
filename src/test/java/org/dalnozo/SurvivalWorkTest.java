package org.dalnozo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;

import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.entity.Personality;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SurvivalWorkTest {
    private static OtherPlayerEntity agent(TestServer t, BlockPos home) {
        OtherPlayerEntity a = t.summonAgent();
        a.getInventory().clearContent();
        if (home != null) a.getBrain().setMemory(MemoryModuleType.HOME, GlobalPos.of(t.level().dimension(), home));
        return a;
    }

    private static BlockPos surface(TestServer t, int x, int z) {
        return new BlockPos(x, t.level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
    }

    @Test
    void holesUpAtNightWhenHurtWithoutASafeHut(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        BlockPos spot = surface(t, 6, 6);
        OtherPlayerEntity a = agent(t, surface(t, 30, 6));
        a.forcePersonality(Personality.SURVIVOR);
        a.moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5);
        a.setHealth(10);
        t.run("time set night");
        t.tick(100);
        assertEquals(spot.below(2), a.blockPosition());
        assertTrue(t.level().getBlockState(spot).isSolid(), "hole capped");

        t.run("time set day");
        t.tick(100);
        assertEquals(spot, a.blockPosition());
        assertTrue(t.level().getBlockState(spot.below()).isSolid() && t.level().getBlockState(spot.below(2)).isSolid(), "hole sealed");
    }
}
