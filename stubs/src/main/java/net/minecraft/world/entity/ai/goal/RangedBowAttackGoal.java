// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Items;

/** Approaches to the attack radius, draws the bow for 20 ticks and shoots through performRangedAttack. */
public class RangedBowAttackGoal<T extends Monster & RangedAttackMob> extends Goal {
    private final T mob;
    private final double speedModifier;
    private final int attackIntervalMin;
    private final float attackRadiusSqr;
    private int attackTime = -1;
    private int seeTime;
    private int drawTicks;

    public RangedBowAttackGoal(T mob, double speedModifier, int attackIntervalMin, float attackRadius) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.attackIntervalMin = attackIntervalMin;
        this.attackRadiusSqr = attackRadius * attackRadius;
        setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override public boolean canUse() { return mob.getTarget() != null && mob.getTarget().isAlive() && isHoldingBow(); }

    /**
     * Only the exact vanilla bow counts here; the game accepts any BowItem held in either hand.
     */
    protected boolean isHoldingBow() { return mob.getMainHandItem().getItem() == Items.BOW; }

    @Override
    public boolean canContinueToUse() { return (canUse() || !mob.getNavigation().isDone()) && isHoldingBow(); }

    @Override
    public void stop() {
        seeTime = 0;
        attackTime = -1;
        drawTicks = 0;
        mob.stopUsingItem();
        mob.getNavigation().stop();
    }

    @Override
    public void tick() {
        LivingEntity target = mob.getTarget();
        if (target == null) return;
        double d = mob.distanceToSqr(target);
        boolean sees = mob.getSensing().hasLineOfSight(target);
        if (sees != seeTime > 0) seeTime = 0;
        seeTime += sees ? 1 : -1;
        // The game also strafes around the target and backs off when close; this stub only stops
        // or walks.
        if (d <= attackRadiusSqr && seeTime >= 20) mob.getNavigation().stop();
        else mob.getNavigation().moveTo(target, speedModifier);
        mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
        if (mob.isUsingItem()) {
            // This stub counts draw time itself instead of reading the mob's ticks using the item,
            // as the game does.
            drawTicks++;
            if (!sees && seeTime < -60) {
                mob.stopUsingItem();
                drawTicks = 0;
            } else if (sees && drawTicks >= 20) {
                mob.stopUsingItem();
                mob.performRangedAttack(target, BowItem.getPowerForTime(drawTicks));
                drawTicks = 0;
                attackTime = attackIntervalMin;
            }
        } else if (--attackTime <= 0 && seeTime >= -60) {
            // This stub always draws with the main hand; the game uses the hand that holds the
            // bow.
            mob.startUsingItem(InteractionHand.MAIN_HAND);
            drawTicks = 0;
        }
    }
}
