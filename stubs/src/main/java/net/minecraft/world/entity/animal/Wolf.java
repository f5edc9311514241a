// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.entity.animal;

import java.util.Objects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.SitWhenOrderedToGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/** Wolf: tamed with bones (1 in 3 per bone), sits when ordered, follows and defends its owner, eats meat. */
public class Wolf extends TamableAnimal {
    private int angerTime;

    public Wolf(EntityType<? extends Wolf> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes().add(Attributes.MOVEMENT_SPEED, 0.3).add(Attributes.MAX_HEALTH, 8.0)
                .add(Attributes.ATTACK_DAMAGE, 4.0);
    }

    @Override
    protected void registerGoals() {
        // Fewer goals than the game's wolf, which also leaps at targets, begs, avoids llamas and,
        // while wild, hunts sheep, rabbits and foxes.
        goalSelector.addGoal(1, new FloatGoal(this));
        goalSelector.addGoal(2, new SitWhenOrderedToGoal(this));
        goalSelector.addGoal(5, new MeleeAttackGoal(this, 1.0, true));
        goalSelector.addGoal(6, new FollowOwnerGoal(this, 1.0, 10.0F, 2.0F));
        goalSelector.addGoal(7, new BreedGoal(this, 1.0));
        goalSelector.addGoal(8, new WaterAvoidingRandomStrollGoal(this, 1.0));
        targetSelector.addGoal(1, new OwnerHurtByTargetGoal(this));
        targetSelector.addGoal(2, new OwnerHurtTargetGoal(this));
        targetSelector.addGoal(3, new HurtByTargetGoal(this).setAlertOthers());
        targetSelector.addGoal(7, new NearestAttackableTargetGoal<>(this, AbstractSkeleton.class, false));
    }

    public boolean isAngry() { return angerTime > 0; }

    @Override
    public void aiStep() {
        super.aiStep();
        if (angerTime > 0) {
            LivingEntity target = getTarget();
            if (target == null || !target.isAlive()) angerTime--;
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (!level().isClientSide()) setOrderedToSit(false);
        boolean hurt = super.hurt(source, amount);
        if (hurt && !isTame() && source.getEntity() instanceof LivingEntity) angerTime = 400 + getRandom().nextInt(381);
        return hurt;
    }

    /** Tamed: 40 health; wild: 8. Called by TamableAnimal.setTame(tame, true). */
    protected void applyTamingSideEffects() {
        double max = isTame() ? 40.0 : 8.0;
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(max);
        if (isTame()) setHealth((float) max);
    }

    @Override
    public boolean isFood(ItemStack stack) {
        Item i = stack.getItem();
        // Cooked rabbit is missing here, though it is in the meat tag the game's wolf eats from.
        return i == Items.BEEF || i == Items.PORKCHOP || i == Items.CHICKEN || i == Items.MUTTON || i == Items.RABBIT
                || i == Items.COOKED_BEEF || i == Items.COOKED_PORKCHOP || i == Items.COOKED_CHICKEN
                || i == Items.COOKED_MUTTON || i == Items.ROTTEN_FLESH;
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (level().isClientSide()) return InteractionResult.PASS;
        if (isTame()) {
            if (isFood(stack) && getHealth() < getMaxHealth()) {
                usePlayerItem(player, hand, stack);
                // A fixed 4 health here; the game's wolf heals by an amount taken from the food's
                // nutrition.
                heal(4.0F);
                return InteractionResult.SUCCESS;
            }
            InteractionResult r = super.mobInteract(player, hand);
            if (r != InteractionResult.SUCCESS && player.getUUID().equals(getOwnerUUID())) {
                setOrderedToSit(!isOrderedToSit());
                getNavigation().stop();
                setTarget(null);
                return InteractionResult.SUCCESS;
            }
            return r;
        }
        if (stack.getItem() == Items.BONE && !isAngry()) {
            usePlayerItem(player, hand, stack);
            if (getRandom().nextInt(3) == 0) {
                setTame(true, true);
                setOwnerUUID(player.getUUID());
                getNavigation().stop();
                setTarget(null);
                setOrderedToSit(true);
                level().broadcastEntityEvent(this, (byte) 7);
            } else {
                level().broadcastEntityEvent(this, (byte) 6);
            }
            return InteractionResult.SUCCESS;
        }
        return super.mobInteract(player, hand);
    }

    /** Not creepers, not the owner, and not animals tamed by the same owner. */
    @Override
    public boolean wantsToAttack(LivingEntity target, LivingEntity owner) {
        // The game's wolf also refuses ghasts, armor stands, tamed horses, tamed non-wolf animals
        // of any owner, and players its owner is not allowed to harm.
        if (target == owner || target instanceof Creeper) return false;
        return !(target instanceof TamableAnimal t && t.isTame() && Objects.equals(t.getOwnerUUID(), getOwnerUUID()));
    }

    @Override
    public boolean canMate(Animal other) {
        return other != this && isTame() && other instanceof Wolf w && w.isTame() && !w.isInSittingPose()
                && isInLove() && w.isInLove();
    }

    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
        Wolf baby = new Wolf(EntityType.WOLF, level);
        if (isTame() && getOwnerUUID() != null) {
            baby.setOwnerUUID(getOwnerUUID());
            baby.setTame(true, true);
        }
        return baby;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("AngerTime", angerTime);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        angerTime = tag.getInt("AngerTime");
    }
}
