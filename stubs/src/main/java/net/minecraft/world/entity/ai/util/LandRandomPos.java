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
}
