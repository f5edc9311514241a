// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.item.ItemEntity;

/** Walks to NEAREST_VISIBLE_WANTED_ITEM when within reach and no pick-up cooldown runs. */
public class GoToWantedItem {
    private GoToWantedItem() {
    }

    public static BehaviorControl<LivingEntity> create(float speedModifier, boolean hasTarget, int maxDistToWalk) {
        return OneShot.of("GoToWantedItem", (level, entity, time) -> {
            Brain<?> brain = entity.getBrain();
            if (!brain.checkMemory(MemoryModuleType.LOOK_TARGET, MemoryStatus.REGISTERED)
                    || !brain.checkMemory(MemoryModuleType.WALK_TARGET, hasTarget ? MemoryStatus.REGISTERED : MemoryStatus.VALUE_ABSENT)
                    || !brain.checkMemory(MemoryModuleType.NEAREST_VISIBLE_WANTED_ITEM, MemoryStatus.VALUE_PRESENT)
                    || !brain.checkMemory(MemoryModuleType.ITEM_PICKUP_COOLDOWN_TICKS, MemoryStatus.REGISTERED)) return false;
            ItemEntity item = brain.getMemory(MemoryModuleType.NEAREST_VISIBLE_WANTED_ITEM).get();
            // Vanilla also requires the item's block to lie inside the world border; this stub
            // does not check that.
            if (brain.hasMemoryValue(MemoryModuleType.ITEM_PICKUP_COOLDOWN_TICKS) || !item.closerThan(entity, maxDistToWalk)) return false;
            brain.setMemory(MemoryModuleType.LOOK_TARGET, new EntityTracker(item, true));
            brain.setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(new EntityTracker(item, false), speedModifier, 0));
            return true;
        });
    }
}
