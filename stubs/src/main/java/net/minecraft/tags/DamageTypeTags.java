// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;

/** Damage type tags with their members (damage types are H2's, so the members are set here). */
public final class DamageTypeTags {
    public static final TagKey<DamageType> IS_PROJECTILE = create("is_projectile"), IS_EXPLOSION = create("is_explosion"),
            IS_FIRE = create("is_fire"), BYPASSES_ARMOR = create("bypasses_armor"), BYPASSES_SHIELD = create("bypasses_shield"),
            BYPASSES_INVULNERABILITY = create("bypasses_invulnerability"), BYPASSES_COOLDOWN = create("bypasses_cooldown"),
            BYPASSES_EFFECTS = create("bypasses_effects"), BYPASSES_RESISTANCE = create("bypasses_resistance"), NO_KNOCKBACK = create("no_knockback");

    static {
        // The game reads these tags from its data pack; here membership is set once in code at
        // class load, and tags not filled below, such as bypasses_invulnerability, get no members
        // here.
        Registry<DamageType> r = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY).registryOrThrow(Registries.DAMAGE_TYPE);
        fill(r, IS_PROJECTILE, DamageTypes.ARROW);
        fill(r, IS_EXPLOSION, DamageTypes.EXPLOSION, DamageTypes.PLAYER_EXPLOSION);
        fill(r, IS_FIRE, DamageTypes.ON_FIRE, DamageTypes.LAVA);
        fill(r, BYPASSES_ARMOR, DamageTypes.ON_FIRE, DamageTypes.IN_WALL, DamageTypes.DROWN, DamageTypes.GENERIC, DamageTypes.FALL);
        BYPASSES_SHIELD.addTag(BYPASSES_ARMOR);
        fill(r, NO_KNOCKBACK, DamageTypes.EXPLOSION, DamageTypes.PLAYER_EXPLOSION, DamageTypes.ON_FIRE, DamageTypes.LAVA,
                DamageTypes.IN_WALL, DamageTypes.DROWN, DamageTypes.FALL, DamageTypes.GENERIC);
    }

    private DamageTypeTags() {}
    private static TagKey<DamageType> create(String name) { return TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name)); }
    @SafeVarargs
    private static void fill(Registry<DamageType> r, TagKey<DamageType> tag, ResourceKey<DamageType>... keys) {
        for (ResourceKey<DamageType> k : keys) tag.add(r.getOrThrow(k));
    }
}
