package org.dalnozo.simulation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.social.Settlements;

/**
 * Drives long-run simulation: runs many autonomous ticks per wall tick under a
 * hard time budget so the game host stays responsive.
 */
@EventBusSubscriber(modid = "other_player", bus = EventBusSubscriber.Bus.GAME)
public final class SimulationRunner {
    /** Max time spent simulating per real server tick. */
    private static final long WORK_BUDGET_NANOS = 35_000_000L; // 35 ms

    /**
     * Static state for a single run; each start() overwrites it, so only one run exists at a time.
     */
    private static ResourceKey<Level> dimension;
    /**
     * remaining counts down to zero while completed counts up; requested is only read by status().
     */
    private static long requested, remaining, completed;
    private static int perRealTick;
    private static long startedAt;

    private SimulationRunner() {}

    /** Starts a run of {@code ticks} autonomous game-ticks in the given dimension. */
    public static void start(ResourceKey<Level> dim, long ticks, int perTick) {
        dimension = dim;
        requested = ticks;
        remaining = ticks;
        completed = 0;
        perRealTick = perTick;
        startedAt = System.nanoTime();
    }

    public static void stop() {
        remaining = 0;
    }

    public static boolean running() {
        return remaining > 0 && dimension != null;
    }

    public static String status() {
        if (dimension == null) return "Simulation has not been started.";
        // Clamped to at least 1 ms so the rate never divides by zero right after start.
        double sec = Math.max(0.001, (System.nanoTime() - startedAt) / 1e9);
        return String.format("Simulation %s: %,d / %,d ticks (%.0f ticks/s).",
                running() ? "running" : "stopped", completed, requested, completed / sec);
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (!running()) return;
        MinecraftServer server = event.getServer();
        ServerLevel level = server.getLevel(dimension);
        // Without the level the run cannot continue, so it ends rather than retrying every tick.
        if (level == null) { stop(); return; }

        long deadline = System.nanoTime() + WORK_BUDGET_NANOS;
        for (int i = 0; remaining > 0 && i < perRealTick; i++) {
            // The deadline is checked before each step, so one step may overrun the budget but
            // none starts after it; perRealTick caps steps even with time left.
            if (System.nanoTime() >= deadline) break; // budget spent, finish next tick
            simulateTick(level);
            remaining--;
            completed++;
        }
    }

    /**
     * Game time lives in the overworld data, so it advances for every dimension, not just the
     * simulated one.
     */
    private static void simulateTick(ServerLevel level) {
        // Advance game time and day time by one tick.
        level.getServer().getWorldData().overworldData()
                .setGameTime(level.getGameTime() + 1);
        level.setDayTime(level.getDayTime() + 1);

        // Let every NPC run its own life step.
        List<OtherPlayerEntity> npcs = new ArrayList<>();
        // Collected first because ticking an NPC may add or remove entities while the live list is
        // being iterated.
        for (Entity e : level.getAllEntities()) {
            if (e instanceof OtherPlayerEntity npc && npc.isAlive() && !npc.isRemoved()) {
                npcs.add(npc);
            }
        }
        for (OtherPlayerEntity npc : npcs) {
            // Checked again because an earlier NPC's tick may have killed or removed this one.
            if (npc.isAlive() && !npc.isRemoved()) npc.tick();
        }

        // Tick the settlements.
        Settlements.get(level.getServer()).tick(level);
    }
}
