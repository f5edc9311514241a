// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.entity.ai.behavior;

import java.util.Optional;
import java.util.function.Function;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.ai.memory.NearestVisibleLivingEntities;
import net.minecraft.world.entity.ai.memory.WalkTarget;

/** Chases ATTACK_TARGET: walk to it unless it is visible and within attack range. */
public class SetWalkTargetFromAttackTargetIfTargetOutOfReach {
    private SetWalkTargetFromAttackTargetIfTargetOutOfReach() {
    }

    public static BehaviorControl<Mob> create(float speedModifier) {
        return create(e -> speedModifier);
    }

    public static BehaviorControl<Mob> create(Function<LivingEntity, Float> speedModifier) {
        return OneShot.of("SetWalkTargetFromAttackTargetIfTargetOutOfReach", (level, mob, time) -> {
            Brain<?> brain = mob.getBrain();
            if (!brain.checkMemory(MemoryModuleType.ATTACK_TARGET, MemoryStatus.VALUE_PRESENT)
                    || !brain.checkMemory(MemoryModuleType.WALK_TARGET, MemoryStatus.REGISTERED)
                    || !brain.checkMemory(MemoryModuleType.LOOK_TARGET, MemoryStatus.REGISTERED)
                    || !brain.checkMemory(MemoryModuleType.NEAREST_VISIBLE_LIVING_ENTITIES, MemoryStatus.REGISTERED)) return false;
            LivingEntity target = brain.getMemory(MemoryModuleType.ATTACK_TARGET).get();
            Optional<NearestVisibleLivingEntities> visible = brain.getMemory(MemoryModuleType.NEAREST_VISIBLE_LIVING_ENTITIES);
            if (visible.isPresent() && visible.get().contains(target) && BehaviorUtils.isWithinAttackRange(mob, target, 1)) {
                brain.eraseMemory(MemoryModuleType.WALK_TARGET);
            } else {
                brain.setMemory(MemoryModuleType.LOOK_TARGET, new EntityTracker(target, true));
                brain.setMemory(MemoryModuleType.WALK_TARGET,
                        new WalkTarget(new EntityTracker(target, false), speedModifier.apply(mob), 0));
            }
            return true;
        });
    }
}
