// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.phys.Vec3;

/** Sets WALK_TARGET to a random land spot up to 10 blocks away (7 up or down). */
public class RandomStroll {
    private static final int MAX_XZ_DIST = 10;
    private static final int MAX_Y_DIST = 7;

    private RandomStroll() {
    }

    public static OneShot<PathfinderMob> stroll(float speed) {
        return OneShot.of("RandomStroll", (level, mob, time) -> {
            if (!mob.getBrain().checkMemory(MemoryModuleType.WALK_TARGET, MemoryStatus.VALUE_ABSENT)) return false;
            Vec3 pos = LandRandomPos.getPos(mob, MAX_XZ_DIST, MAX_Y_DIST);
            if (pos != null) mob.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(pos, speed, 0));
            else mob.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
            return true;
        });
    }
}
