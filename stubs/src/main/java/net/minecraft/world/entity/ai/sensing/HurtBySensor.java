// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.entity.ai.sensing;

import com.google.common.collect.ImmutableSet;
import java.util.Set;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

/** HURT_BY from the last damage source; HURT_BY_ENTITY its living attacker, kept while alive here. */
public class HurtBySensor extends Sensor<LivingEntity> {
    @Override
    public Set<MemoryModuleType<?>> requires() {
        return ImmutableSet.of(MemoryModuleType.HURT_BY, MemoryModuleType.HURT_BY_ENTITY);
    }

    @Override
    protected void doTick(ServerLevel level, LivingEntity entity) {
        Brain<?> brain = entity.getBrain();
        DamageSource source = entity.getLastDamageSource();
        if (source != null) {
            brain.setMemory(MemoryModuleType.HURT_BY, source);
            Entity attacker = source.getEntity();
            if (attacker instanceof LivingEntity living) brain.setMemory(MemoryModuleType.HURT_BY_ENTITY, living);
        } else {
            brain.eraseMemory(MemoryModuleType.HURT_BY);
        }
        brain.getMemory(MemoryModuleType.HURT_BY_ENTITY).ifPresent(living -> {
            if (!living.isAlive() || living.level() != level) brain.eraseMemory(MemoryModuleType.HURT_BY_ENTITY);
        });
    }
}
