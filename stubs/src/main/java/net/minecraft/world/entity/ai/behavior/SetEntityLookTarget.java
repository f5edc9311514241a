// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.entity.ai.behavior;

import java.util.Optional;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;

/** Looks at the closest visible entity that matches, within maxDist. */
public class SetEntityLookTarget {
    private SetEntityLookTarget() {
    }

    public static OneShot<LivingEntity> create(EntityType<?> type, float maxDist) {
        float maxDistSqr = maxDist * maxDist;
        return OneShot.of("SetEntityLookTarget", (level, entity, time) -> {
            Brain<?> brain = entity.getBrain();
            if (!brain.checkMemory(MemoryModuleType.LOOK_TARGET, MemoryStatus.VALUE_ABSENT)
                    || !brain.checkMemory(MemoryModuleType.NEAREST_VISIBLE_LIVING_ENTITIES, MemoryStatus.VALUE_PRESENT)) return false;
            Optional<LivingEntity> target = brain.getMemory(MemoryModuleType.NEAREST_VISIBLE_LIVING_ENTITIES).get()
                    .findClosest(e -> type.equals(e.getType()) && e.distanceToSqr(entity) <= maxDistSqr && e != entity);
            if (target.isEmpty()) return false;
            brain.setMemory(MemoryModuleType.LOOK_TARGET, new EntityTracker(target.get(), true));
            return true;
        });
    }
}
