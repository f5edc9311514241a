// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.ThreadLocalRandom;

import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

/**
 * Dedicated server: loads the mod from the classpath, makes or loads ./world, joins one player "Player" at spawn,
 * ticks 20 times a second on the server thread and runs console lines (stdin) as commands on that thread.
 * Arguments: {@code --seed N} (new worlds only).
 */
public class Main {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final long TICK_NANOS = 50_000_000L;

    public static void main(String[] args) throws InterruptedException {
        Path runDir = Path.of("").toAbsolutePath();
        long seed = ThreadLocalRandom.current().nextLong();
        // The game's server has no --seed option and reads the seed from its properties file; here
        // the last --seed pair wins.
        for (int i = 0; i + 1 < args.length; i++) if (args[i].equals("--seed")) seed = Long.parseLong(args[i + 1]);
        StandInLoader.load(runDir, Dist.DEDICATED_SERVER);
        MinecraftServer server = new MinecraftServer(runDir.resolve("world"), seed);
        server.getPlayerList().placeNewPlayer(new ServerPlayer(server, server.overworld(), "Player"));

        Thread console = new Thread(() -> {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            try {
                for (String line; server.isRunning() && (line = in.readLine()) != null; ) {
                    String command = line.strip();
                    if (!command.isEmpty())
                        server.execute(() -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), command));
                }
            } catch (IOException e) {
                LOGGER.error("Exception handling console input", e);
            }
        }, "Server console handler");
        console.setDaemon(true);
        console.start();

        // In the game, Main only starts the server and the server's own thread runs its loop; here
        // Main runs the 50 ms tick loop and calls stopServer when the loop ends.
        Thread tickThread = new Thread(() -> {
            LOGGER.info("Done! Type commands here (e.g. otherplayers, summon other_player:other_player ~ ~ ~5, time set night, stop)");
            long next = System.nanoTime();
            while (server.isRunning()) {
                long deadline = next + TICK_NANOS;
                try {
                    server.tickServer(() -> System.nanoTime() < deadline);
                } catch (RuntimeException e) {
                    LOGGER.error("Exception ticking the server", e);
                }
                next = deadline;
                long wait = next - System.nanoTime();
                if (wait < -2_000_000_000L) {
                    LOGGER.warn("Can't keep up! Running {} ms behind, skipping ticks", -wait / 1_000_000L);
                    next = System.nanoTime();
                } else if (wait > 0) {
                    try { Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L)); } catch (InterruptedException e) { break; }
                }
            }
            server.stopServer();
            LOGGER.info("Server stopped");
        }, "Server thread");
        tickThread.start();
        tickThread.join();
    }
}
