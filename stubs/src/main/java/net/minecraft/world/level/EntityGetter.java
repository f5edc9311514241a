// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public interface EntityGetter {
    /** Entities (other than {@code except}) whose box intersects {@code area} and that pass the test. */
    List<Entity> getEntities(@Nullable Entity except, AABB area, Predicate<? super Entity> predicate);
    List<? extends Player> players();

    default List<Entity> getEntities(@Nullable Entity except, AABB area) { return getEntities(except, area, e -> !e.isSpectator()); }

    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB area, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (Entity e : getEntities(null, area, e -> clazz.isInstance(e))) {
            T t = clazz.cast(e);
            if (predicate.test(t)) out.add(t);
        }
        return out;
    }
    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB area) {
        return getEntitiesOfClass(clazz, area, e -> !e.isSpectator());
    }

    @Nullable
    default Player getPlayerByUUID(UUID uuid) {
        for (Player p : players()) if (uuid.equals(p.getUUID())) return p;
        return null;
    }
}
