// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.entity.ai.sensing;

import java.util.Random;
import java.util.Set;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

/** Fills memories every scanRate ticks (first scan at a random offset). */
public abstract class Sensor<E extends LivingEntity> {
    private static final Random RANDOM = new Random();
    protected static final int TARGETING_RANGE = 16;
    private final int scanRate;
    private long timeToTick;

    public Sensor(int scanRate) {
        this.scanRate = scanRate;
        this.timeToTick = RANDOM.nextInt(scanRate);
    }

    public Sensor() {
        this(20);
    }

    public final void tick(ServerLevel level, E entity) {
        if (--timeToTick <= 0L) {
            timeToTick = scanRate;
            doTick(level, entity);
        }
    }

    protected abstract void doTick(ServerLevel level, E entity);

    public abstract Set<MemoryModuleType<?>> requires();

    /** Alive, not a spectator, within 16 blocks and in line of sight. */
    public static boolean isEntityTargetable(LivingEntity entity, LivingEntity target) {
        if (target == entity || !target.isAlive() || target.isSpectator()) return false;
        if (entity.distanceToSqr(target) > TARGETING_RANGE * TARGETING_RANGE) return false;
        return entity.hasLineOfSight(target);
    }
}
