package org.dalnozo.entity.behavior;

import com.google.common.collect.ImmutableMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.item.ItemStack;

import org.dalnozo.entity.OtherPlayerEntity;

/**
 * One swing per start; after a hit, ATTACK_COOLING_DOWN keeps it from starting again until it expires.
 */
public class MeleeAttackBehavior extends Behavior<PathfinderMob> {

    private final int cooldownTicks;

    /** cooldownTicks = minimum ticks between hits. */
    public MeleeAttackBehavior(int cooldownTicks) {
        super(ImmutableMap.of(
                MemoryModuleType.ATTACK_TARGET,     MemoryStatus.VALUE_PRESENT,
                MemoryModuleType.ATTACK_COOLING_DOWN, MemoryStatus.VALUE_ABSENT
        ));
        this.cooldownTicks = cooldownTicks;
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, PathfinderMob entity) {
        return entity.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).isPresent();
    }

    @Override
    protected void start(ServerLevel level, PathfinderMob entity, long time) {
        entity.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).ifPresent(target -> {
            // Creepers are never engaged in melee.
            if (target instanceof Creeper) return;

            // Workers hold back when retreating or when the target is better fought at range
            if (entity instanceof OtherPlayerEntity worker) {
                if (worker.shouldRetreat()) return; // flee instead
                if (worker.prefersRanged(target)) return;
                // Equipped before the swing so the hit and the durability loss use the chosen
                // weapon.
                worker.equipBestWeapon();
            }

            entity.swing(InteractionHand.MAIN_HAND);
            // The swing shows even out of range; damage, one point of weapon wear and the cooldown
            // apply only on a hit in range.
            if (entity.isWithinMeleeAttackRange(target)) {
                entity.doHurtTarget(target);
                ItemStack weapon = entity.getMainHandItem();
                if (weapon.isDamageableItem()) {
                    weapon.hurtAndBreak(1, entity, EquipmentSlot.MAINHAND);
                }
                // Set after a hit only: a miss from out of reach must not start the cooldown, and
                // with it the combat controller's step back, before the agent has closed in. It
                // expires after cooldownTicks.
                entity.getBrain().setMemoryWithExpiry(
                        MemoryModuleType.ATTACK_COOLING_DOWN, true, cooldownTicks);
            }
        });
    }
}
