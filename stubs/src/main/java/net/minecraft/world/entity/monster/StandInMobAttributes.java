// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.animal.Wolf;

/** Stand-in holder (not a game class): registers the vanilla mobs' attribute suppliers; called by DefaultAttributes. */
public final class StandInMobAttributes {
    private static boolean done;

    private StandInMobAttributes() {}

    /**
     * The game has no such class: its DefaultAttributes builds a fixed map for every vanilla mob
     * type, but here only these eleven types get attributes, and only once this runs.
     */
    public static synchronized void registerAll() {
        if (done) return;
        done = true;
        DefaultAttributes.register(EntityType.ZOMBIE, Zombie.createAttributes().build());
        DefaultAttributes.register(EntityType.SKELETON, AbstractSkeleton.createAttributes().build());
        DefaultAttributes.register(EntityType.CREEPER, Creeper.createAttributes().build());
        DefaultAttributes.register(EntityType.SPIDER, Spider.createAttributes().build());
        DefaultAttributes.register(EntityType.PILLAGER, Pillager.createAttributes().build());
        DefaultAttributes.register(EntityType.WOLF, Wolf.createAttributes().build());
        DefaultAttributes.register(EntityType.COW, Cow.createAttributes().build());
        DefaultAttributes.register(EntityType.PIG, Pig.createAttributes().build());
        DefaultAttributes.register(EntityType.SHEEP, Sheep.createAttributes().build());
        DefaultAttributes.register(EntityType.CHICKEN, Chicken.createAttributes().build());
        DefaultAttributes.register(EntityType.RABBIT, Rabbit.createAttributes().build());
    }
}
