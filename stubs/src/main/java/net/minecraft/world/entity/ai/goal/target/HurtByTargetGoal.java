// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.Objects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.Goal;

/** Targets the last mob that hurt this one (optionally alerting nearby mobs of its class without a target). */
public class HurtByTargetGoal extends TargetGoal {
    private boolean alertSameType;
    private int timestamp;

    public HurtByTargetGoal(PathfinderMob mob) {
        super(mob, true);
        setFlags(EnumSet.of(Goal.Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        LivingEntity attacker = mob.getLastHurtByMob();
        // Unlike the game, there is no universal-anger rule, home-restriction or
        // ignored-damage-class check here.
        return mob.getLastHurtByMobTimestamp() != timestamp && attacker != null && attacker.isAlive()
                && attacker != mob && mob.canAttack(attacker);
    }

    public HurtByTargetGoal setAlertOthers() {
        alertSameType = true;
        return this;
    }

    @Override
    public void start() {
        LivingEntity attacker = mob.getLastHurtByMob();
        mob.setTarget(attacker);
        targetMob = attacker;
        timestamp = mob.getLastHurtByMobTimestamp();
        unseenMemoryTicks = 300;
        if (alertSameType) {
            double r = getFollowDistance();
            for (Mob other : mob.level().getEntitiesOfClass(mob.getClass(), mob.getBoundingBox().inflate(r, 10.0, r), e -> true)) {
                // The game also skips mobs allied with the attacker.
                if (other == mob || other == attacker || other.getTarget() != null) continue;
                if (mob instanceof TamableAnimal t && (!(other instanceof TamableAnimal o)
                        || !Objects.equals(t.getOwnerUUID(), o.getOwnerUUID()))) continue;
                other.setTarget(attacker);
            }
        }
        super.start();
    }
}
