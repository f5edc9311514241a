// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.item.BowItem;

public class BehaviorUtils {
    private BehaviorUtils() {
    }

    public static void setWalkAndLookTargetMemories(LivingEntity entity, Entity target, float speed, int closeEnough) {
        WalkTarget walk = new WalkTarget(new EntityTracker(target, false), speed, closeEnough);
        entity.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, new EntityTracker(target, true));
        entity.getBrain().setMemory(MemoryModuleType.WALK_TARGET, walk);
    }

    public static void setWalkAndLookTargetMemories(LivingEntity entity, BlockPos pos, float speed, int closeEnough) {
        setWalkAndLookTargetMemories(entity, new BlockPosTracker(pos), speed, closeEnough);
    }

    public static void setWalkAndLookTargetMemories(LivingEntity entity, PositionTracker target, float speed, int closeEnough) {
        entity.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(target, speed, closeEnough));
        entity.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, target);
    }

    /** Bow range 15 (minus the cooldown margin) with a usable projectile weapon, melee reach otherwise. */
    public static boolean isWithinAttackRange(Mob mob, LivingEntity target, int cooldown) {
        // Only a bow counts here, with a fixed range of 15, and mob.canFireProjectileWeapon is
        // never asked; vanilla accepts any projectile weapon the mob can fire and uses that
        // weapon's own range.
        if (mob.getMainHandItem().getItem() instanceof BowItem) {
            double range = 15 - cooldown;
            return mob.distanceToSqr(target) < range * range;
        }
        return mob.isWithinMeleeAttackRange(target);
    }
}
