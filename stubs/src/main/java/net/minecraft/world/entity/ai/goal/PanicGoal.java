// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/** Runs to random near spots for 100 ticks after being hurt by a mob. */
public class PanicGoal extends Goal {
    protected final PathfinderMob mob;
    protected final double speedModifier;
    private Vec3 pos;

    public PanicGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (mob.getLastHurtByMob() == null || mob.tickCount - mob.getLastHurtByMobTimestamp() >= 100) return false;
        pos = RandomStrollGoal.randomStandable(mob, 5, 4, false);
        return pos != null;
    }

    @Override public void start() { mob.getNavigation().moveTo(pos.x, pos.y, pos.z, speedModifier); }

    @Override public boolean canContinueToUse() { return !mob.getNavigation().isDone(); }
}
