// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.core.GlobalPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.phys.Vec3;

/** Every 180 ticks, while near the remembered point, walks to a random spot close by. */
public class StrollAroundPoi {
    private static final int MIN_TIME_BETWEEN_STROLLS = 180;
    private static final int STROLL_MAX_XZ_DIST = 8;
    private static final int STROLL_MAX_Y_DIST = 6;

    private StrollAroundPoi() {
    }

    public static OneShot<PathfinderMob> create(MemoryModuleType<GlobalPos> poiMemory, float speedModifier, int maxDistanceFromPoi) {
        long[] nextOkStartTime = {0L};
        return OneShot.of("StrollAroundPoi", (level, mob, time) -> {
            Brain<?> brain = mob.getBrain();
            if (!brain.checkMemory(MemoryModuleType.WALK_TARGET, MemoryStatus.REGISTERED)
                    || !brain.checkMemory(poiMemory, MemoryStatus.VALUE_PRESENT)) return false;
            GlobalPos poi = brain.getMemory(poiMemory).get();
            if (level.dimension().equals(poi.dimension())
                    && Vec3.atCenterOf(poi.pos()).distanceToSqr(mob.position()) < (double) maxDistanceFromPoi * maxDistanceFromPoi) {
                if (time <= nextOkStartTime[0]) return true;
                Vec3 pos = LandRandomPos.getPos(mob, STROLL_MAX_XZ_DIST, STROLL_MAX_Y_DIST);
                if (pos != null) brain.setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(pos, speedModifier, 1));
                else brain.eraseMemory(MemoryModuleType.WALK_TARGET);
                nextOkStartTime[0] = time + MIN_TIME_BETWEEN_STROLLS;
            }
            // Far from the point or in another dimension this stub still reports a start, unlike
            // the game, which returns false in that case.
            return true;
        });
    }
}
