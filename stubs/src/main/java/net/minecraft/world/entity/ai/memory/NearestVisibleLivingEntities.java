// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.entity.ai.memory;

import com.google.common.collect.Iterables;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.sensing.Sensor;

/** The nearby living entities (sorted by distance) that the owner can see. */
public class NearestVisibleLivingEntities {
    private static final NearestVisibleLivingEntities EMPTY = new NearestVisibleLivingEntities();
    private final List<LivingEntity> nearbyEntities;

    private NearestVisibleLivingEntities() {
        this.nearbyEntities = List.of();
    }

    public NearestVisibleLivingEntities(LivingEntity owner, List<LivingEntity> nearbyEntities) {
        List<LivingEntity> visible = new ArrayList<>();
        for (LivingEntity e : nearbyEntities) {
            if (Sensor.isEntityTargetable(owner, e)) visible.add(e);
        }
        this.nearbyEntities = visible;
    }

    public static NearestVisibleLivingEntities empty() {
        return EMPTY;
    }

    public boolean contains(LivingEntity entity) {
        return nearbyEntities.contains(entity);
    }

    public boolean contains(Predicate<LivingEntity> predicate) {
        for (LivingEntity e : nearbyEntities) if (predicate.test(e)) return true;
        return false;
    }

    public Optional<LivingEntity> findClosest(Predicate<LivingEntity> predicate) {
        for (LivingEntity e : nearbyEntities) if (predicate.test(e)) return Optional.of(e);
        return Optional.empty();
    }

    public Iterable<LivingEntity> findAll(Predicate<LivingEntity> predicate) {
        return Iterables.filter(nearbyEntities, predicate::test);
    }

    public Stream<LivingEntity> find(Predicate<LivingEntity> predicate) {
        return nearbyEntities.stream().filter(predicate);
    }
}
