// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.entity.schedule;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only four of the game's activities exist here, and others such as REST, MEET and PANIC are
 * absent.
 */
public class Activity {
    public static final Activity CORE = register("core");
    public static final Activity IDLE = register("idle");
    public static final Activity WORK = register("work");
    public static final Activity FIGHT = register("fight");

    private final String name;
    private final int hashCode;

    public Activity(String name) {
        this.name = name;
        this.hashCode = name.hashCode();
    }

    public String getName() {
        return name;
    }

    private static Activity register(String name) {
        return Registry.register(BuiltInRegistries.ACTIVITY, ResourceLocation.withDefaultNamespace(name), new Activity(name));
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof Activity a && name.equals(a.name);
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    @Override
    public String toString() {
        return name;
    }
}
