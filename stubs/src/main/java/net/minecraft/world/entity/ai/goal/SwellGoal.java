// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Creeper;

/** The creeper stands still and swells while its target is within 3 blocks (keeps swelling up to 7 while seen). */
public class SwellGoal extends Goal {
    private final Creeper creeper;
    @Nullable private LivingEntity target;

    public SwellGoal(Creeper creeper) {
        this.creeper = creeper;
        setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        LivingEntity t = creeper.getTarget();
        return creeper.getSwellDir() > 0 || (t != null && t.isAlive() && creeper.distanceToSqr(t) < 9.0);
    }

    @Override
    public void start() {
        creeper.getNavigation().stop();
        target = creeper.getTarget();
    }

    @Override public void stop() { target = null; }

    @Override
    public void tick() {
        if (target == null || !target.isAlive() || creeper.distanceToSqr(target) > 49.0
                || !creeper.getSensing().hasLineOfSight(target)) {
            creeper.setSwellDir(-1);
        } else {
            creeper.setSwellDir(1);
        }
    }
}
