// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.entity.monster;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RangedBowAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/** Archer: holds a bow (given at creation), shoots arrows from 15 blocks; melee when it holds no bow. */
public abstract class AbstractSkeleton extends Monster implements RangedAttackMob {
    private RangedBowAttackGoal<AbstractSkeleton> bowGoal;
    private MeleeAttackGoal meleeGoal;

    protected AbstractSkeleton(EntityType<? extends AbstractSkeleton> type, Level level) {
        super(type, level);
        // The bow is handed out in the constructor here; the game gives it while equipping a newly
        // spawned skeleton.
        setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
        reassessWeaponGoal();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes().add(Attributes.MOVEMENT_SPEED, 0.25);
    }

    @Override
    protected void registerGoals() {
        // Unlike the game's skeleton, this one has no goals to seek shade or flee wolves, and it
        // targets only players.
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 1.0));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /** Bow in the main hand: the bow goal at priority 4; otherwise the melee goal. */
    public void reassessWeaponGoal() {
        if (goalSelector == null || level().isClientSide()) return;
        if (bowGoal == null) {
            bowGoal = new RangedBowAttackGoal<>(this, 1.0, 20, 15.0F);
            meleeGoal = new MeleeAttackGoal(this, 1.2, false);
        }
        goalSelector.removeGoal(meleeGoal);
        goalSelector.removeGoal(bowGoal);
        if (getMainHandItem().getItem() == Items.BOW) {
            goalSelector.addGoal(4, bowGoal);
        } else {
            goalSelector.addGoal(4, meleeGoal);
        }
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        super.setItemSlot(slot, stack);
        if (bowGoal != null) reassessWeaponGoal();
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        reassessWeaponGoal();
    }

    @Override
    public void performRangedAttack(LivingEntity target, float velocity) {
        // Inaccuracy is fixed at 6, the game's value on Normal; the game uses 14 minus 4 for each
        // difficulty step, from 10 on Easy to 2 on Hard.
        shootArrow(this, mobArrow(this, new ItemStack(Items.ARROW), velocity, getMainHandItem()), target, 6.0F);
    }

    static AbstractArrow mobArrow(LivingEntity shooter, ItemStack arrowStack, float velocity, ItemStack weapon) {
        Arrow arrow = new Arrow(shooter.level(), shooter, arrowStack.copyWithCount(1), weapon);
        arrow.setBaseDamage(velocity * 2.0 + (shooter.getRandom().nextFloat() - 0.5) * 0.5 + 0.22);
        return arrow;
    }

    /** Aims a bit above the target (by a fifth of the distance) and shoots at speed 1.6. */
    static void shootArrow(LivingEntity shooter, AbstractArrow arrow, LivingEntity target, float inaccuracy) {
        double dx = target.getX() - shooter.getX();
        double dy = target.getY(0.3333) - arrow.getY();
        double dz = target.getZ() - shooter.getZ();
        double d = Math.sqrt(dx * dx + dz * dz);
        arrow.shoot(dx, dy + d * 0.2, dz, 1.6F, inaccuracy);
        shooter.playSound(SoundEvents.ARROW_SHOOT, 1.0F, 1.0F / (shooter.getRandom().nextFloat() * 0.4F + 0.8F));
        shooter.level().addFreshEntity(arrow);
    }

    @Override
    protected void dropMonsterLoot() {
        dropRange(Items.BONE, 0, 2);
        dropRange(Items.ARROW, 0, 2);
    }
}
