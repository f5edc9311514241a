/*
 * Each tick reads the brain's attack target and drives the entity's item-use state: it starts
 * off-hand use when the threat test passes and stops it when it fails. Starting needs the attack
 * target memory and an off-hand shield, and running continues while both still hold. The hand
 * check before stopping leaves a main-hand use untouched.
 */
package org.dalnozo.entity.behavior;

import com.google.common.collect.ImmutableMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.item.Items;

import org.dalnozo.entity.OtherPlayerEntity;

/**
 * Keeps the off-hand shield up while the attack target is close and the bot
 * does not prefer a ranged attack against it; lowers it otherwise and when the
 * behavior ends.
 */
public class ShieldBlockBehavior extends Behavior<OtherPlayerEntity> {

    /** Raise the shield within this many blocks of the target. */
    private static final double RAISE_RANGE_SQ = 7.0 * 7.0;

    public ShieldBlockBehavior() {
        // A maximum duration of Integer.MAX_VALUE means no timer ends the behavior; only
        // canStillUse does.
        super(ImmutableMap.of(MemoryModuleType.ATTACK_TARGET, MemoryStatus.VALUE_PRESENT), Integer.MAX_VALUE);
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, OtherPlayerEntity entity) {
        return hasShield(entity);
    }

    @Override
    protected boolean canStillUse(ServerLevel level, OtherPlayerEntity entity, long gameTime) {
        // The start-time memory requirement is not rechecked while running, so the attack target
        // is tested again here.
        return hasShield(entity) && entity.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).isPresent();
    }

    @Override
    protected void tick(ServerLevel level, OtherPlayerEntity entity, long gameTime) {
        LivingEntity target = entity.getBrain()
                .getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null);
        // Squared distances avoid a square root: a target 6 blocks away (36) qualifies, one 8
        // blocks away (64) does not.
        boolean threatNear = target != null && target.isAlive()
                && entity.distanceToSqr(target) <= RAISE_RANGE_SQ
                && !entity.prefersRanged(target); // ranged fighting doesn't block
        if (threatNear) {
            // Any item already in use, in either hand, is left alone rather than swapped for the
            // shield.
            if (!entity.isUsingItem()) {
                entity.startUsingItem(InteractionHand.OFF_HAND);
            }
        } else if (entity.isUsingItem() && entity.getUsedItemHand() == InteractionHand.OFF_HAND) {
            entity.stopUsingItem();
        }
    }

    @Override
    protected void stop(ServerLevel level, OtherPlayerEntity entity, long gameTime) {
        if (entity.isUsingItem() && entity.getUsedItemHand() == InteractionHand.OFF_HAND) {
            entity.stopUsingItem();
        }
    }

    private static boolean hasShield(OtherPlayerEntity entity) {
        return entity.getItemBySlot(EquipmentSlot.OFFHAND).getItem() == Items.SHIELD;
    }
}
