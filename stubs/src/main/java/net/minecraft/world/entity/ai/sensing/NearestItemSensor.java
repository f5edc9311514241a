// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.entity.ai.sensing;

import com.google.common.collect.ImmutableSet;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.item.ItemEntity;

/** The nearest item entity within 32 blocks that the mob wants and can see. */
public class NearestItemSensor extends Sensor<Mob> {

    @Override
    public Set<MemoryModuleType<?>> requires() {
        return ImmutableSet.of(MemoryModuleType.NEAREST_VISIBLE_WANTED_ITEM);
    }

    @Override
    protected void doTick(ServerLevel level, Mob mob) {
        List<ItemEntity> items = new ArrayList<>(level.getEntitiesOfClass(ItemEntity.class,
                mob.getBoundingBox().inflate(32.0, 16.0, 32.0), e -> e.isAlive()));
        items.sort(Comparator.comparingDouble(mob::distanceToSqr));
        Optional<ItemEntity> wanted = items.stream()
                .filter(item -> mob.wantsToPickUp(item.getItem()))
                .filter(item -> item.distanceToSqr(mob) < 32 * 32)
                .filter(mob::hasLineOfSight)
                .findFirst();
        mob.getBrain().setMemory(MemoryModuleType.NEAREST_VISIBLE_WANTED_ITEM, wanted);
    }
}
