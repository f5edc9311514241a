// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.WorldData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The server: one overworld kept in {@code worldDir}, the players, the commands (RegisterCommandsEvent is
 * posted when it is made, so load the mod first) and the tick. Tests tick it with {@code tickServer(() -> true)};
 * {@code stopServer()} saves. Console feedback is printed to stdout.
 */
public class MinecraftServer implements CommandSource {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final GameRules gameRules = new GameRules();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Commands commands;
    private RecipeManager recipeManager;
    private int tickCount;
    private volatile boolean running = true;
    private boolean stopped;

    public MinecraftServer(Path worldDir, long seed) {
        levels.put(Level.OVERWORLD, new ServerLevel(this, seed, worldDir));
        this.commands = new Commands();
    }

    /** One tick: queued tasks (console commands), ServerTickEvent.Pre, each level (LevelTickEvent around level.tick), ServerTickEvent.Post. */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(hasTimeLeft, this));
        for (ServerLevel level : getAllLevels()) {
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(hasTimeLeft, level));
            level.tick(hasTimeLeft);
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(hasTimeLeft, level));
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(hasTimeLeft, this));
    }

    /** Queues work for the tick thread (run at the start of the next tick). */
    public void execute(Runnable task) { tasks.add(task); }

    public int getTickCount() { return tickCount; }

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }

    public PlayerList getPlayerList() { return playerList; }

    public Commands getCommands() { return commands; }

    public GameRules getGameRules() { return gameRules; }

    public RecipeManager getRecipeManager() {
        if (recipeManager == null) recipeManager = new RecipeManager(overworld().registryAccess());
        return recipeManager;
    }

    /** The overworld's clock, as world data. */
    public WorldData getWorldData() {
        return () -> time -> overworld().setGameTime(time);
    }

    /** The console's source: permission 4, at the overworld spawn, feedback printed to stdout. */
    public CommandSourceStack createCommandSourceStack() {
        ServerLevel level = overworld();
        BlockPos spawn = level.getSharedSpawnPos();
        return new CommandSourceStack(this, new Vec3(spawn.getX(), spawn.getY(), spawn.getZ()), level, 4, this, null);
    }

    @Override
    public void sendSystemMessage(Component message) {
        System.out.println(message.getString());
    }

    public boolean isRunning() { return running; }

    /** Asks the server loop to end (the {@code stop} command); the loop then calls {@link #stopServer()}. */
    public void halt(boolean waitForShutdown) { running = false; }

    /** Saves every level (blocks, entities, saved data) once; the server is done afterwards. */
    public void stopServer() {
        running = false;
        if (stopped) return;
        stopped = true;
        LOGGER.info("Saving worlds");
        for (ServerLevel level : getAllLevels()) level.saveAll();
    }
}
