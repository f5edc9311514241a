// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.entity.monster;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.SwellGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/** Walks up to its target, swells for 30 ticks when within 3 blocks (SwellGoal) and explodes (radius 3). */
public class Creeper extends Monster {
    private int oldSwell;
    private int swell;
    private int maxSwell = 30;
    private int explosionRadius = 3;
    private int swellDir = -1;
    private boolean ignited;

    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes().add(Attributes.MOVEMENT_SPEED, 0.25);
    }

    @Override
    protected void registerGoals() {
        // There is no goal to flee cats and ocelots, which the game's creeper avoids.
        goalSelector.addGoal(1, new FloatGoal(this));
        goalSelector.addGoal(2, new SwellGoal(this));
        goalSelector.addGoal(4, new MeleeAttackGoal(this, 1.0, false));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
        targetSelector.addGoal(2, new HurtByTargetGoal(this));
    }

    @Override
    public void tick() {
        if (isAlive() && !level().isClientSide()) {
            oldSwell = swell;
            if (ignited) swellDir = 1;
            // No hiss is played when the swelling starts, unlike in the game.
            swell = Math.max(0, swell + swellDir);
            if (swell >= maxSwell) {
                swell = maxSwell;
                explodeCreeper();
                return;
            }
        }
        super.tick();
    }

    /** The creeper itself does no melee damage: it only explodes. */
    @Override
    public boolean doHurtTarget(Entity target) { return true; }

    public int getSwellDir() { return swellDir; }

    public void setSwellDir(int dir) { swellDir = dir; }

    /** Swell progress 0..1 (interpolated between the last two ticks). */
    public float getSwelling(float partialTicks) {
        return (oldSwell + (swell - oldSwell) * partialTicks) / (float) (maxSwell - 2);
    }

    public boolean isIgnited() { return ignited; }

    /** Lit as by flint and steel: swells to the end of its fuse whatever its target does. */
    public void ignite() { ignited = true; }

    private void explodeCreeper() {
        if (level().isClientSide()) return;
        discard();
        // There is no charged state: the game doubles the radius for a charged creeper and also
        // leaves a cloud of the creeper's active effects.
        level().explode(this, getX(), getY(), getZ(), explosionRadius, Level.ExplosionInteraction.MOB);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putShort("Fuse", (short) maxSwell);
        tag.putByte("ExplosionRadius", (byte) explosionRadius);
        tag.putBoolean("ignited", ignited);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("Fuse")) maxSwell = tag.getShort("Fuse");
        if (tag.contains("ExplosionRadius")) explosionRadius = tag.getByte("ExplosionRadius");
        ignited = tag.getBoolean("ignited");
    }

    @Override
    protected void dropMonsterLoot() {
        dropRange(Items.GUNPOWDER, 0, 2);
    }
}
