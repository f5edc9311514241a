// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.entity.ai.sensing;

import java.util.Random;
import java.util.Set;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.player.Player;

/** Fills memories every scanRate ticks (first scan at a random offset). */
public abstract class Sensor<E extends LivingEntity> {
    private static final Random RANDOM = new Random();
    private static final int DEFAULT_SCAN_RATE = 20;
    protected static final int TARGETING_RANGE = 16;
    private final int scanRate;
    private long timeToTick;

    public Sensor(int scanRate) {
        this.scanRate = scanRate;
        this.timeToTick = RANDOM.nextInt(scanRate);
    }

    public Sensor() {
        this(DEFAULT_SCAN_RATE);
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

    /** Targetable, attackable, and not a creative-mode player. */
    public static boolean isEntityAttackable(LivingEntity attacker, LivingEntity target) {
        if (target instanceof Player p && p.isCreative()) return false;
        return isEntityTargetable(attacker, target) && attacker.canAttack(target);
    }
}
