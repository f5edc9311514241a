// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import javax.annotation.Nullable;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.Animal;

/** An animal in love walks to a free partner in love nearby and, after 60 ticks close to it, breeds. */
public class BreedGoal extends Goal {
    protected final Animal animal;
    @Nullable protected Animal partner;
    private int loveTime;
    private final double speedModifier;

    public BreedGoal(Animal animal, double speedModifier) {
        this.animal = animal;
        this.speedModifier = speedModifier;
        setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (!animal.isInLove()) return false;
        partner = getFreePartner();
        return partner != null;
    }

    @Override
    public boolean canContinueToUse() {
        // The game also ends breeding when the partner is panicking; this stub does not check
        // that.
        return partner != null && partner.isAlive() && partner.isInLove() && loveTime < 60;
    }

    @Override
    public void stop() {
        partner = null;
        loveTime = 0;
    }

    @Override
    public void tick() {
        if (partner == null) return;
        animal.getLookControl().setLookAt(partner, 10.0F, animal.getMaxHeadXRot());
        animal.getNavigation().moveTo(partner, speedModifier);
        loveTime++;
        if (loveTime >= 60 && animal.distanceToSqr(partner) < 9.0) breed();
    }

    @Nullable
    private Animal getFreePartner() {
        Animal best = null;
        double bestD = Double.MAX_VALUE;
        // Candidates come from an 8-block inflated box with no further range or targeting check.
        // The game filters them through targeting conditions with an 8-block range.
        for (Animal a : animal.level().getEntitiesOfClass(animal.getClass(), animal.getBoundingBox().inflate(8.0), e -> true)) {
            if (!animal.canMate(a)) continue;
            double d = animal.distanceToSqr(a);
            if (d < bestD) { bestD = d; best = a; }
        }
        return best;
    }

    protected void breed() {
        if (animal.level() instanceof ServerLevel sl) animal.spawnChildFromBreeding(sl, partner);
    }
}
