// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/** Idles for a random time in [minDuration, maxDuration]. */
public class DoNothing implements BehaviorControl<LivingEntity> {
    private final int minDuration;
    private final int maxDuration;
    private Behavior.Status status = Behavior.Status.STOPPED;
    private long endTimestamp;

    public DoNothing(int minDuration, int maxDuration) {
        this.minDuration = minDuration;
        this.maxDuration = maxDuration;
    }

    @Override
    public Behavior.Status getStatus() {
        return status;
    }

    @Override
    public final boolean tryStart(ServerLevel level, LivingEntity entity, long gameTime) {
        status = Behavior.Status.RUNNING;
        endTimestamp = gameTime + minDuration + level.getRandom().nextInt(maxDuration + 1 - minDuration);
        return true;
    }

    @Override
    public final void tickOrStop(ServerLevel level, LivingEntity entity, long gameTime) {
        if (gameTime > endTimestamp) doStop(level, entity, gameTime);
    }

    @Override
    public final void doStop(ServerLevel level, LivingEntity entity, long gameTime) {
        status = Behavior.Status.STOPPED;
    }

    @Override
    public String debugString() {
        return getClass().getSimpleName();
    }
}
