// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/** A behaviour that does its work in one trigger call on start and stops on the next tick. */
public abstract class OneShot<E extends LivingEntity> implements BehaviorControl<E> {
    private Behavior.Status status = Behavior.Status.STOPPED;

    public abstract boolean trigger(ServerLevel level, E entity, long gameTime);

    @Override
    public final Behavior.Status getStatus() {
        return status;
    }

    @Override
    public final boolean tryStart(ServerLevel level, E entity, long gameTime) {
        if (trigger(level, entity, gameTime)) {
            status = Behavior.Status.RUNNING;
            return true;
        }
        return false;
    }

    @Override
    public final void tickOrStop(ServerLevel level, E entity, long gameTime) {
        doStop(level, entity, gameTime);
    }

    @Override
    public final void doStop(ServerLevel level, E entity, long gameTime) {
        status = Behavior.Status.STOPPED;
    }

    @Override
    public String debugString() {
        return getClass().getSimpleName();
    }

    /** Stand-in helper: a named one-shot from a trigger function. */
    public interface Trigger<E extends LivingEntity> {
        boolean trigger(ServerLevel level, E entity, long gameTime);
    }

    static <E extends LivingEntity> OneShot<E> of(String name, Trigger<E> trigger) {
        return new OneShot<>() {
            @Override
            public boolean trigger(ServerLevel level, E entity, long gameTime) {
                return trigger.trigger(level, entity, gameTime);
            }

            @Override
            public String debugString() {
                return name;
            }
        };
    }
}
