// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.entity.ai.util;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/** Like DefaultRandomPos, but only spots on land (not in water). */
public class LandRandomPos {
    private LandRandomPos() {
    }

    public static Vec3 getPos(PathfinderMob mob, int radius, int yRange) {
        return DefaultRandomPos.find(mob, radius, yRange, null, Math.PI, true);
    }

    public static Vec3 getPosTowards(PathfinderMob mob, int radius, int yRange, Vec3 towards) {
        return DefaultRandomPos.find(mob, radius, yRange, towards.subtract(mob.getX(), mob.getY(), mob.getZ()), Math.PI / 2, true);
    }

    public static Vec3 getPosAway(PathfinderMob mob, int radius, int yRange, Vec3 avoid) {
        return DefaultRandomPos.find(mob, radius, yRange, mob.position().subtract(avoid), Math.PI / 2, true);
    }
}
