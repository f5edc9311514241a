// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.phys.Vec3;

public class DamageSources {
    private final Registry<DamageType> damageTypes;
    private final DamageSource inFire, lightningBolt, onFire, lava, hotFloor, inWall, cramming, drown, starve, cactus, fall,
            flyIntoWall, fellOutOfWorld, generic, magic, wither, dragonBreath, dryOut, sweetBerryBush, freeze, stalagmite, outsideBorder, genericKill;

    public DamageSources(RegistryAccess access) {
        damageTypes = access.registryOrThrow(Registries.DAMAGE_TYPE);
        inFire = source(DamageTypes.IN_FIRE); lightningBolt = source(DamageTypes.LIGHTNING_BOLT); onFire = source(DamageTypes.ON_FIRE);
        lava = source(DamageTypes.LAVA); hotFloor = source(DamageTypes.HOT_FLOOR); inWall = source(DamageTypes.IN_WALL);
        cramming = source(DamageTypes.CRAMMING); drown = source(DamageTypes.DROWN); starve = source(DamageTypes.STARVE);
        cactus = source(DamageTypes.CACTUS); fall = source(DamageTypes.FALL); flyIntoWall = source(DamageTypes.FLY_INTO_WALL);
        fellOutOfWorld = source(DamageTypes.FELL_OUT_OF_WORLD); generic = source(DamageTypes.GENERIC); magic = source(DamageTypes.MAGIC);
        wither = source(DamageTypes.WITHER); dragonBreath = source(DamageTypes.DRAGON_BREATH); dryOut = source(DamageTypes.DRY_OUT);
        sweetBerryBush = source(DamageTypes.SWEET_BERRY_BUSH); freeze = source(DamageTypes.FREEZE); stalagmite = source(DamageTypes.STALAGMITE);
        outsideBorder = source(DamageTypes.OUTSIDE_BORDER); genericKill = source(DamageTypes.GENERIC_KILL);
    }

    public DamageSource source(ResourceKey<DamageType> key) { return new DamageSource(damageTypes.getHolderOrThrow(key)); }
    public DamageSource source(ResourceKey<DamageType> key, Entity entity) { return new DamageSource(damageTypes.getHolderOrThrow(key), entity); }
    public DamageSource source(ResourceKey<DamageType> key, Entity direct, Entity causing) { return new DamageSource(damageTypes.getHolderOrThrow(key), direct, causing); }

    public DamageSource inFire() { return inFire; }
    public DamageSource lightningBolt() { return lightningBolt; }
    public DamageSource onFire() { return onFire; }
    public DamageSource lava() { return lava; }
    public DamageSource hotFloor() { return hotFloor; }
    public DamageSource inWall() { return inWall; }
    public DamageSource cramming() { return cramming; }
    public DamageSource drown() { return drown; }
    public DamageSource starve() { return starve; }
    public DamageSource cactus() { return cactus; }
    public DamageSource fall() { return fall; }
    public DamageSource flyIntoWall() { return flyIntoWall; }
    public DamageSource fellOutOfWorld() { return fellOutOfWorld; }
    public DamageSource generic() { return generic; }
    public DamageSource magic() { return magic; }
    public DamageSource wither() { return wither; }
    public DamageSource dragonBreath() { return dragonBreath; }
    public DamageSource dryOut() { return dryOut; }
    public DamageSource sweetBerryBush() { return sweetBerryBush; }
    public DamageSource freeze() { return freeze; }
    public DamageSource stalagmite() { return stalagmite; }
    public DamageSource genericKill() { return genericKill; }
    public DamageSource fallingBlock(Entity e) { return source(DamageTypes.FALLING_BLOCK, e); }
    public DamageSource anvil(Entity e) { return source(DamageTypes.FALLING_ANVIL, e); }
    public DamageSource fallingStalactite(Entity e) { return source(DamageTypes.FALLING_STALACTITE, e); }
    public DamageSource sting(LivingEntity e) { return source(DamageTypes.STING, e); }
    public DamageSource mobAttack(LivingEntity e) { return source(DamageTypes.MOB_ATTACK, e); }
    public DamageSource playerAttack(Player p) { return source(DamageTypes.PLAYER_ATTACK, p); }
    public DamageSource arrow(AbstractArrow arrow, Entity owner) { return source(DamageTypes.ARROW, arrow, owner); }
    public DamageSource trident(Entity trident, Entity owner) { return source(DamageTypes.TRIDENT, trident, owner); }
    public DamageSource fireworks(Entity firework, Entity owner) { return source(DamageTypes.FIREWORKS, firework, owner); }
    public DamageSource thrown(Entity thrown, Entity owner) { return source(DamageTypes.THROWN, thrown, owner); }
    public DamageSource indirectMagic(Entity direct, Entity causing) { return source(DamageTypes.INDIRECT_MAGIC, direct, causing); }
    public DamageSource thorns(Entity e) { return source(DamageTypes.THORNS, e); }
    public DamageSource explosion(Entity direct, Entity causing) {
        return source(causing != null && direct != null ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, direct, causing);
    }
}
