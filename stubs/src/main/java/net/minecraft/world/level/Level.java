// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.level;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.util.profiling.InactiveProfiler;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** A world: blocks, fluids, block entities, entities and time. The one concrete level is ServerLevel. */
public abstract class Level implements LevelAccessor, AutoCloseable {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

    public final RandomSource random;
    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private DamageSources damageSources;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide, RandomSource random) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.random = random;
    }

    public ResourceKey<Level> dimension() { return dimension; }
    @Override public boolean isClientSide() { return isClientSide; }
    @Override public RandomSource getRandom() { return random; }
    public ProfilerFiller getProfiler() { return InactiveProfiler.INSTANCE; }
    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess());
        return damageSources;
    }
    public abstract RecipeManager getRecipeManager();
    public abstract GameRules getGameRules();
    @Nullable public abstract Entity getEntity(int id);

    // ---- time
    public boolean isDay() { long t = getDayTime() % 24000L; return t < 13000L || t >= 23000L; }
    /**
     * This jumps straight between 0 and 11. The game recomputes the darkening each tick from the
     * sun angle, rain and thunder, so it also passes through the values in between.
     */
    @Override public int getSkyDarken() { return isDay() ? 0 : 11; }

    // ---- blocks
    @Override public int getHeight() { return 384; }
    /**
     * Every dimension gets these overworld heights, while the game reads them from each dimension
     * type.
     */
    @Override public int getMinBuildHeight() { return -64; }
    /**
     * Only the height is checked here; the game also requires the chunk to be loaded.
     */
    public boolean isLoaded(BlockPos pos) { return !isOutsideBuildHeight(pos); }
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, Block.UPDATE_ALL); }
    @Override public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL | (isMoving ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }
    /** Breaks the block: drops what it drops (as the host does, with no tool), leaves its fluid or air. */
    @Override public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity entity, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        FluidState fluid = getFluidState(pos);
        levelEvent(2001, pos, Block.getId(state));
        if (dropBlock) Block.dropResources(state, this, pos, getBlockEntity(pos), entity, ItemStack.EMPTY);
        return setBlock(pos, fluid.createLegacyBlock(), Block.UPDATE_ALL, recursionLeft);
    }
    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) {}
    public abstract void removeBlockEntity(BlockPos pos);
    public abstract void setBlockEntity(BlockEntity blockEntity);

    // ---- events, sounds, particles (nothing is heard or drawn here)
    public void broadcastEntityEvent(Entity entity, byte event) { entity.handleEntityEvent(event); }

    // ---- explosions
    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, TRIGGER }

    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return explode(source, x, y, z, radius, false, interaction);
    }
    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        return explode(source, null, null, x, y, z, radius, fire, interaction);
    }
    /**
     * Hurts living entities within twice the radius (less with distance) and, unless the interaction keeps
     * blocks (NONE, or MOB without the mobGriefing rule), breaks the blocks within the radius that resist less
     * than the blast, dropping some of them.
     */
    public Explosion explode(@Nullable Entity source, @Nullable DamageSource damageSource, @Nullable Object calculator,
                             double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        // The fire flag and the calculator are ignored, so no fire is ever set.
        Explosion explosion = new Explosion();
        if (isClientSide) return explosion;
        Vec3 center = new Vec3(x, y, z);
        double reach = radius * 2.0;
        DamageSource dmg = damageSource != null ? damageSource : damageSources().explosion(source, source);
        for (LivingEntity e : getEntitiesOfClass(LivingEntity.class, new AABB(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach))) {
            // Damage and push depend on distance alone. The game also scales them by how much of
            // the entity the blast can see, so walls give no cover here.
            double d = Math.sqrt(e.distanceToSqr(center)) / reach;
            if (d > 1.0) continue;
            double impact = 1.0 - d;
            e.hurt(dmg, (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
            Vec3 push = e.position().subtract(center);
            if (push.lengthSqr() > 1.0E-6) e.setDeltaMovement(e.getDeltaMovement().add(push.normalize().scale(impact)));
        }
        boolean breakBlocks = switch (interaction) {
            case NONE, TRIGGER -> false;
            case MOB -> getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING);
            default -> true;
        };
        if (breakBlocks) {
            int r = (int) Math.ceil(radius);
            BlockPos c = BlockPos.containing(x, y, z);
            for (BlockPos p : BlockPos.betweenClosed(c.offset(-r, -r, -r), c.offset(r, r, r))) {
                double dist = Math.sqrt(p.distToCenterSqr(x, y, z));
                if (dist > radius) continue;
                BlockState s = getBlockState(p);
                if (s.isAir() || s.liquid() || s.getDestroySpeed(this, p) < 0) continue;
                float power = radius * (0.7F + random.nextFloat() * 0.6F) - (float) dist;
                // Each block is tested on its own. The game traces rays that lose power to the
                // blocks they cross, so near blocks shield the ones behind them.
                if (power <= (s.getBlock().getExplosionResistance() + 0.3F) * 0.3F) continue;
                destroyBlock(p.immutable(), random.nextFloat() < 1.0F / radius, source);
            }
        }
        return explosion;
    }

    @Override public void close() {}
}
