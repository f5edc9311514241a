// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface DamageTypes {
    ResourceKey<DamageType> ON_FIRE = key("on_fire"), LAVA = key("lava"), IN_WALL = key("in_wall"), DROWN = key("drown"),
            FALL = key("fall"), GENERIC = key("generic"), MOB_ATTACK = key("mob_attack"), PLAYER_ATTACK = key("player_attack"),
            ARROW = key("arrow"), EXPLOSION = key("explosion"), PLAYER_EXPLOSION = key("player_explosion");

    private static ResourceKey<DamageType> key(String name) { return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name)); }

    /** Stand-in: fills the damage type registry (the game loads these from data). */
    static void bootstrap(Registry<DamageType> r) {
        // Only the message id and exhaustion are kept; the game's damage types also carry
        // difficulty scaling, effects and a death message type.
        Registry.register(r, ON_FIRE, new DamageType("onFire", 0f));
        Registry.register(r, LAVA, new DamageType("lava", 0.1f));
        Registry.register(r, IN_WALL, new DamageType("inWall", 0f));
        Registry.register(r, DROWN, new DamageType("drown", 0f));
        Registry.register(r, FALL, new DamageType("fall", 0f));
        Registry.register(r, GENERIC, new DamageType("generic", 0f));
        Registry.register(r, MOB_ATTACK, new DamageType("mob", 0.1f));
        Registry.register(r, PLAYER_ATTACK, new DamageType("player", 0.1f));
        Registry.register(r, ARROW, new DamageType("arrow", 0.1f));
        Registry.register(r, EXPLOSION, new DamageType("explosion", 0.1f));
        Registry.register(r, PLAYER_EXPLOSION, new DamageType("explosion.player", 0.1f));
    }
}
