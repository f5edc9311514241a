// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.entity.ai.memory;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.sensing.Sensor;

/** The nearby living entities (nearest first) that the owner can see. */
public class NearestVisibleLivingEntities {
    private final List<LivingEntity> nearbyEntities;

    public NearestVisibleLivingEntities(LivingEntity owner, List<LivingEntity> nearbyEntities) {
        this.nearbyEntities = nearbyEntities.stream().filter(e -> Sensor.isEntityTargetable(owner, e)).toList();
    }

    public boolean contains(LivingEntity entity) {
        return nearbyEntities.contains(entity);
    }

    public Optional<LivingEntity> findClosest(Predicate<LivingEntity> predicate) {
        return nearbyEntities.stream().filter(predicate).findFirst();
    }
}
