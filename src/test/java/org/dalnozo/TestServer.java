package org.dalnozo;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSource;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.dalnozo.entity.OtherPlayerEntity;

/** The stand-in dedicated server with the mod loaded, in a test's folder; command feedback is kept. */
final class TestServer implements CommandSource {
    final MinecraftServer server;
    final List<String> out = new ArrayList<>();

    TestServer(Path dir) {
        StandInLoader.load(dir, Dist.DEDICATED_SERVER);
        server = new MinecraftServer(dir.resolve("world"), 12345L);
    }

    ServerLevel level() {
        return server.overworld();
    }

    /** Runs a command as the console (op level 4) and returns its feedback lines. */
    List<String> run(String command) {
        return runAs(4, command);
    }

    List<String> runAs(int permission, String command) {
        out.clear();
        server.getCommands().performPrefixedCommand(
                server.createCommandSourceStack().withSource(this).withPermission(permission), command);
        return List.copyOf(out);
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tickServer(() -> true);
    }

    /** Summons an agent at the spawn point with the console command and returns it. */
    OtherPlayerEntity summonAgent() {
        run("summon other_player:other_player");
        OtherPlayerEntity last = null;
        for (var e : level().getAllEntities()) if (e instanceof OtherPlayerEntity o) last = o;
        return last;
    }

    @Override
    public void sendSystemMessage(Component message) {
        out.add(message.getString());
    }
}
