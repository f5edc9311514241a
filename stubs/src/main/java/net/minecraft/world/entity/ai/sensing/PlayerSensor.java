// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.entity.ai.sensing;

import com.google.common.collect.ImmutableSet;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.player.Player;

/** Players within 16 blocks (no spectators), nearest first; the nearest visible and attackable one. */
public class PlayerSensor extends Sensor<LivingEntity> {
    @Override
    public Set<MemoryModuleType<?>> requires() {
        return ImmutableSet.of(MemoryModuleType.NEAREST_PLAYERS, MemoryModuleType.NEAREST_VISIBLE_PLAYER,
                MemoryModuleType.NEAREST_VISIBLE_ATTACKABLE_PLAYER);
    }

    @Override
    protected void doTick(ServerLevel level, LivingEntity entity) {
        List<Player> players = new ArrayList<>();
        for (Player p : level.players()) {
            if (!p.isSpectator() && p.isAlive() && entity.distanceToSqr(p) < TARGETING_RANGE * TARGETING_RANGE) players.add(p);
        }
        players.sort(Comparator.comparingDouble(entity::distanceToSqr));
        Brain<?> brain = entity.getBrain();
        brain.setMemory(MemoryModuleType.NEAREST_PLAYERS, players);
        Optional<Player> visible = players.stream().filter(p -> isEntityTargetable(entity, p)).findFirst();
        brain.setMemory(MemoryModuleType.NEAREST_VISIBLE_PLAYER, visible);
        Optional<Player> attackable = players.stream().filter(p -> isEntityAttackable(entity, p)).findFirst();
        brain.setMemory(MemoryModuleType.NEAREST_VISIBLE_ATTACKABLE_PLAYER, attackable);
    }
}
