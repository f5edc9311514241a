// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

/** Walks to the target through the navigation and hits it (doHurtTarget) when in reach, every 20 ticks. */
public class MeleeAttackGoal extends Goal {
    protected final PathfinderMob mob;
    private final double speedModifier;
    private final boolean followingTargetEvenIfNotSeen;
    private int ticksUntilNextPathRecalculation;
    private int ticksUntilNextAttack;
    private int unseenTicks;

    public MeleeAttackGoal(PathfinderMob mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.followingTargetEvenIfNotSeen = followingTargetEvenIfNotSeen;
        setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    /**
     * The game throttles this check to once every 20 ticks and needs a path to the target or melee
     * reach; this stub needs neither.
     */
    @Override
    public boolean canUse() {
        LivingEntity target = mob.getTarget();
        return target != null && target.isAlive() && mob.canAttack(target);
    }

    /**
     * The game's check differs here: without followingTargetEvenIfNotSeen it stops when navigation
     * is done. It also stops outside the mob's restriction and for creative or spectator players.
     * The 100 unseen-tick limit belongs to this stub only.
     */
    @Override
    public boolean canContinueToUse() { return canUse() && (followingTargetEvenIfNotSeen || unseenTicks < 100); }

    @Override
    public void start() {
        // The game also starts the path to the target and sets the mob aggressive here; this stub
        // only resets counters.
        ticksUntilNextPathRecalculation = 0;
        ticksUntilNextAttack = 0;
        unseenTicks = 0;
    }

    @Override
    public void stop() {
        LivingEntity target = mob.getTarget();
        if (target != null && !mob.canAttack(target)) mob.setTarget(null);
        mob.getNavigation().stop();
    }

    @Override
    public void tick() {
        LivingEntity target = mob.getTarget();
        if (target == null) return;
        mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
        boolean sees = mob.getSensing().hasLineOfSight(target);
        unseenTicks = sees ? 0 : unseenTicks + 1;
        if (--ticksUntilNextPathRecalculation <= 0 && (followingTargetEvenIfNotSeen || sees)) {
            double d = mob.distanceToSqr(target);
            ticksUntilNextPathRecalculation = 4 + mob.getRandom().nextInt(7) + (d > 1024 ? 10 : d > 256 ? 5 : 0);
            if (!mob.getNavigation().moveTo(target, speedModifier)) ticksUntilNextPathRecalculation += 15;
        }
        if (--ticksUntilNextAttack <= 0 && sees && mob.isWithinMeleeAttackRange(target)) {
            ticksUntilNextAttack = 20;
            mob.swing(InteractionHand.MAIN_HAND);
            mob.doHurtTarget(target);
        }
    }
}
