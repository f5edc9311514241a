// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.entity.ai.behavior;

import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;

/**
 * Gate over weighted children: on start the children are shuffled by weight and the first one that
 * starts runs; the gate runs while a child runs.
 */
public class RunOne<E extends LivingEntity> implements BehaviorControl<E> {
    private final Map<MemoryModuleType<?>, MemoryStatus> entryCondition;
    private final List<Pair<? extends BehaviorControl<? super E>, Integer>> behaviors;
    private Behavior.Status status = Behavior.Status.STOPPED;

    public RunOne(Map<MemoryModuleType<?>, MemoryStatus> entryCondition,
                  List<Pair<? extends BehaviorControl<? super E>, Integer>> weightedBehaviors) {
        this.entryCondition = entryCondition;
        this.behaviors = weightedBehaviors;
    }

    @Override
    public Behavior.Status getStatus() {
        return status;
    }

    @Override
    public boolean tryStart(ServerLevel level, E entity, long gameTime) {
        for (Map.Entry<MemoryModuleType<?>, MemoryStatus> e : entryCondition.entrySet()) {
            if (!entity.getBrain().checkMemory(e.getKey(), e.getValue())) return false;
        }
        status = Behavior.Status.RUNNING;
        List<Pair<BehaviorControl<? super E>, Double>> order = new ArrayList<>();
        for (Pair<? extends BehaviorControl<? super E>, Integer> p : behaviors) {
            // Weights below 1 are raised to 1 and keys come from the level's random, whereas
            // vanilla's shuffled list divides by the raw weight and draws from its own random
            // source.
            double key = -Math.pow(level.getRandom().nextFloat(), 1.0 / Math.max(1, p.getSecond()));
            order.add(Pair.of(p.getFirst(), key));
        }
        order.sort(Comparator.comparingDouble(Pair::getSecond));
        for (Pair<BehaviorControl<? super E>, Double> p : order) {
            BehaviorControl<? super E> b = p.getFirst();
            if (b.getStatus() == Behavior.Status.STOPPED && b.tryStart(level, entity, gameTime)) break;
        }
        return true;
    }

    @Override
    public void tickOrStop(ServerLevel level, E entity, long gameTime) {
        boolean running = false;
        for (Pair<? extends BehaviorControl<? super E>, Integer> p : behaviors) {
            BehaviorControl<? super E> b = p.getFirst();
            if (b.getStatus() == Behavior.Status.RUNNING) {
                b.tickOrStop(level, entity, gameTime);
                if (b.getStatus() == Behavior.Status.RUNNING) running = true;
            }
        }
        if (!running) doStop(level, entity, gameTime);
    }

    @Override
    public void doStop(ServerLevel level, E entity, long gameTime) {
        status = Behavior.Status.STOPPED;
        for (Pair<? extends BehaviorControl<? super E>, Integer> p : behaviors) {
            BehaviorControl<? super E> b = p.getFirst();
            if (b.getStatus() == Behavior.Status.RUNNING) b.doStop(level, entity, gameTime);
        }
    }

    @Override
    public String debugString() {
        StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append('[');
        for (Pair<? extends BehaviorControl<? super E>, Integer> p : behaviors) {
            if (p.getFirst().getStatus() == Behavior.Status.RUNNING) sb.append(p.getFirst().debugString());
        }
        return sb.append(']').toString();
    }
}
