// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/** Runs to random spots for a few seconds after being hurt by a mob. */
public class PanicGoal extends Goal {
    protected final PathfinderMob mob;
    protected final double speedModifier;
    protected double posX, posY, posZ;

    public PanicGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    protected boolean shouldPanic() {
        return mob.getLastHurtByMob() != null && mob.tickCount - mob.getLastHurtByMobTimestamp() < 100;
    }

    @Override
    public boolean canUse() {
        if (!shouldPanic()) return false;
        Vec3 pos = RandomStrollGoal.randomStandable(mob, 5, 4, false);
        if (pos == null) return false;
        posX = pos.x; posY = pos.y; posZ = pos.z;
        return true;
    }

    public boolean isRunning() { return !mob.getNavigation().isDone(); }

    @Override public void start() { mob.getNavigation().moveTo(posX, posY, posZ, speedModifier); }

    @Override public boolean canContinueToUse() { return !mob.getNavigation().isDone(); }
}
