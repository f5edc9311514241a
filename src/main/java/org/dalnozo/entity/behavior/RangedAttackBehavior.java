package org.dalnozo.entity.behavior;

import com.google.common.collect.ImmutableMap;
import com.mojang.logging.LogUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.BehaviorUtils;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.dalnozo.entity.OtherPlayerEntity;
import org.slf4j.Logger;

/**
 * Bow combat against the attack target: keeps its distance, draws the bow for a full
 * second and fires one arrow per draw while the target is visible and in range.
 */
public class RangedAttackBehavior extends Behavior<OtherPlayerEntity> {

    private static final Logger LOGGER = LogUtils.getLogger();

    private static final int DRAW_TICKS = 20;         // full 1s charge
    private static final int BETWEEN_SHOTS = 8;
    /**
     * A target closer than 7 blocks triggers backing away.
     */
    private static final double BACK_AWAY_SQ = 7.0 * 7.0;
    /**
     * Between 15 and 20 blocks the current walk target is kept. Shots still fire out to 20 blocks.
     */
    private static final double HOLD_RANGE_SQ = 15.0 * 15.0;
    private static final float MOVE_SPEED = 1.25F;

    private int drawTicks = 0;
    private long mayDrawAt = 0;

    public RangedAttackBehavior() {
        // The run is capped at 1200 ticks.
        super(ImmutableMap.of(MemoryModuleType.ATTACK_TARGET, MemoryStatus.VALUE_PRESENT), 1200);
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, OtherPlayerEntity self) {
        LivingEntity target = target(self);
        return target != null && self.prefersRanged(target) && !self.shouldRetreat();
    }

    @Override
    protected boolean canStillUse(ServerLevel level, OtherPlayerEntity self, long t) {
        LivingEntity target = target(self);
        return target != null && self.prefersRanged(target) && !self.shouldRetreat();
    }

    @Override
    protected void start(ServerLevel level, OtherPlayerEntity self, long t) {
        drawTicks = 0;
        // This allows the first draw to begin on the very first tick.
        mayDrawAt = t;
        self.equipBow();
    }

    @Override
    protected void tick(ServerLevel level, OtherPlayerEntity self, long t) {
        LivingEntity target = target(self);
        if (target == null) return;

        self.equipBow();    // re-checked every tick so the bow stays in the main hand
        double dist = self.distanceToSqr(target);
        boolean sees = self.getSensing().hasLineOfSight(target);

        // Step back if they're on top; hold position when visible and in range.
        if (dist < BACK_AWAY_SQ) {
            Vec3 away = self.position().subtract(target.position());
            // When the target is almost straight above or below, the horizontal offset is near
            // zero and cannot be normalised, so the reversed look direction is used instead.
            if (away.horizontalDistanceSqr() < 1.0E-4) away = self.getLookAngle().reverse();
            // This gives a retreat point 8 blocks away on the horizontal plane.
            Vec3 horiz = new Vec3(away.x, 0, away.z).normalize().scale(8.0);
            BehaviorUtils.setWalkAndLookTargetMemories(self,
                    BlockPos.containing(self.position().add(horiz)), MOVE_SPEED, 0);
        } else if (sees && dist <= HOLD_RANGE_SQ) {
            self.getNavigation().stop();
            self.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        }
        self.getLookControl().setLookAt(target, 30.0F, 30.0F);
        self.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, new EntityTracker(target, true));

        // Losing sight or going past 20 blocks discards the partial draw.
        if (!sees || dist > 20.0 * 20.0) {
            cancelDraw(self);
            return;
        }

        // Draw cycle - the vanilla use-item protocol, done by hand.
        if (t < mayDrawAt) return;
        // Any interrupted draw, or one with something other than a bow in the main hand, restarts
        // from zero.
        if (!self.isUsingItem() || self.getUsedItemHand() != InteractionHand.MAIN_HAND
                || self.getMainHandItem().getItem() != Items.BOW) {
            if (self.isUsingItem()) self.stopUsingItem();
            self.startUsingItem(InteractionHand.MAIN_HAND);
            drawTicks = 0;
        }
        drawTicks++;
        // The count reaches 20 on the 19th tick after the draw starts. With BETWEEN_SHOTS that is
        // one shot every 27 ticks.
        if (drawTicks < DRAW_TICKS) return;

        fire(level, self, target);
        self.stopUsingItem();
        drawTicks = 0;
        mayDrawAt = t + BETWEEN_SHOTS;
    }

    /** Fires one fully drawn arrow at the target, if an arrow can be consumed. */
    private static void fire(ServerLevel level, OtherPlayerEntity self, LivingEntity target) {
        // Without an arrow nothing is fired, but the caller still ends the draw and waits
        // BETWEEN_SHOTS.
        if (self.consumeItems(s -> s.getItem() == Items.ARROW, 1) == 0) return;
        ItemStack bow = self.getMainHandItem();

        Arrow arrow = new Arrow(level, self,
                new ItemStack(Items.ARROW), bow);
        double dx = target.getX() - self.getX();
        // Aims at one third of the target's height, measured from the arrow's spawn height.
        double dy = target.getY(0.3333) - arrow.getY();
        double dz = target.getZ() - self.getZ();
        double horiz = Math.sqrt(dx * dx + dz * dz);
        float power = BowItem.getPowerForTime(DRAW_TICKS);           // full pull
        // Lifting the aim by a twenty-fifth of the horizontal distance offsets the drop of an arrow
        // this fast: it covers 12 blocks in about 4 ticks and falls about 0.3 blocks, so at 12
        // blocks it aims 0.48 higher. Full pull gives power 1.0, so the speed is 3.0 with
        // inaccuracy 1.0.
        arrow.shoot(dx, dy + horiz * 0.04, dz, power * 3.0F, 1.0F);
        arrow.setBaseDamage(arrow.getBaseDamage() + 1.0);
        arrow.pickup = AbstractArrow.Pickup.DISALLOWED;      // shot arrows can't be picked up
        level.addFreshEntity(arrow);

        self.playSound(SoundEvents.ARROW_SHOOT, 1.0F, 1.0F / (self.getRandom().nextFloat() * 0.4F + 0.8F));
        bow.hurtAndBreak(1, self, EquipmentSlot.MAINHAND);
        LOGGER.info("[#{}] RangedAttackBehavior: drew and loosed arrow at {} ({} arrows left)",
                self.getId(), target.getName().getString(),
                self.countItems(s -> s.getItem() == Items.ARROW));
    }

    private static LivingEntity target(OtherPlayerEntity self) {
        LivingEntity e = self.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null);
        // A dead target is treated as no target.
        return e != null && e.isAlive() ? e : null;
    }

    private void cancelDraw(OtherPlayerEntity self) {
        // Only main-hand use is cancelled.
        if (self.isUsingItem() && self.getUsedItemHand() == InteractionHand.MAIN_HAND) {
            self.stopUsingItem();
        }
        drawTicks = 0;
    }

    @Override
    protected void stop(ServerLevel level, OtherPlayerEntity self, long t) {
        cancelDraw(self);
    }
}
