// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.entity.ai.behavior;

import java.util.Optional;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;

/** Erases ATTACK_TARGET when it is dead, elsewhere, not attackable, or unreachable for 200 ticks. */
public class StopAttackingIfTargetInvalid {
    private static final int TIMEOUT_TO_GET_WITHIN_ATTACK_RANGE = 200;

    private StopAttackingIfTargetInvalid() {
    }

    public static <E extends Mob> BehaviorControl<E> create() {
        return OneShot.of("StopAttackingIfTargetInvalid", (level, mob, time) -> {
            Brain<?> brain = mob.getBrain();
            if (!brain.checkMemory(MemoryModuleType.ATTACK_TARGET, MemoryStatus.VALUE_PRESENT)
                    || !brain.checkMemory(MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE, MemoryStatus.REGISTERED)) return false;
            LivingEntity target = brain.getMemory(MemoryModuleType.ATTACK_TARGET).get();
            Optional<Long> since = brain.getMemory(MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
            boolean tired = since.isPresent() && level.getGameTime() - since.get() > TIMEOUT_TO_GET_WITHIN_ATTACK_RANGE;
            if (!mob.canAttack(target) || tired || !target.isAlive() || target.level() != mob.level()) {
                brain.eraseMemory(MemoryModuleType.ATTACK_TARGET);
            }
            return true;
        });
    }
}
