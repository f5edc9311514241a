// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.entity.ai.behavior;

import java.util.Optional;
import java.util.function.Function;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;

/** Sets ATTACK_TARGET from the finder when there is none yet. */
public class StartAttacking {
    private StartAttacking() {
    }

    public static <E extends Mob> BehaviorControl<E> create(Function<E, Optional<? extends LivingEntity>> targetFinder) {
        return OneShot.of("StartAttacking", (level, mob, time) -> {
            Brain<?> brain = mob.getBrain();
            if (!brain.checkMemory(MemoryModuleType.ATTACK_TARGET, MemoryStatus.VALUE_ABSENT)
                    || !brain.checkMemory(MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE, MemoryStatus.REGISTERED)) return false;
            Optional<? extends LivingEntity> target = targetFinder.apply(mob);
            if (target.isEmpty()) return false;
            LivingEntity t = target.get();
            if (!mob.canAttack(t)) return false;
            brain.setMemory(MemoryModuleType.ATTACK_TARGET, t);
            brain.eraseMemory(MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
            return true;
        });
    }
}
