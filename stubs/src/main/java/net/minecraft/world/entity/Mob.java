// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.entity;

import java.util.Arrays;
import javax.annotation.Nullable;

import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;

public abstract class Mob extends LivingEntity {
    private static final double DEFAULT_ATTACK_REACH = Math.sqrt(2.04) - 0.6;
    private static final Vec3i ITEM_PICKUP_REACH = new Vec3i(1, 0, 1);

    public final GoalSelector goalSelector;
    public final GoalSelector targetSelector;
    protected LookControl lookControl;
    protected MoveControl moveControl;
    protected JumpControl jumpControl;
    protected PathNavigation navigation;
    private final Sensing sensing;
    @Nullable private LivingEntity target;
    public int ambientSoundTime;
    protected int noActionTime;
    private final ItemStack[] handItems = {ItemStack.EMPTY, ItemStack.EMPTY};
    private final ItemStack[] armorItems = {ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY};
    private ItemStack bodyArmorItem = ItemStack.EMPTY;
    protected final float[] handDropChances = new float[2];
    protected final float[] armorDropChances = new float[4];
    protected float bodyArmorDropChance = 0.085f;
    private boolean canPickUpLoot;
    private boolean persistenceRequired;
    private boolean aggressive;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.goalSelector = new GoalSelector(() -> level.getProfiler());
        this.targetSelector = new GoalSelector(() -> level.getProfiler());
        this.lookControl = new LookControl(this);
        this.moveControl = new MoveControl(this);
        this.jumpControl = new JumpControl(this);
        this.navigation = createNavigation(level);
        this.sensing = new Sensing(this);
        Arrays.fill(handDropChances, 0.085f);
        Arrays.fill(armorDropChances, 0.085f);
        if (level != null && !level.isClientSide) registerGoals();
    }

    protected void registerGoals() { }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0).add(Attributes.ATTACK_KNOCKBACK);
    }

    protected PathNavigation createNavigation(Level level) { return new GroundPathNavigation(this, level); }

    public PathNavigation getNavigation() { return navigation; }
    public LookControl getLookControl() { return lookControl; }
    public MoveControl getMoveControl() { return moveControl; }
    public JumpControl getJumpControl() { return jumpControl; }
    public Sensing getSensing() { return sensing; }

    @Nullable public LivingEntity getTarget() { return target; }
    public void setTarget(@Nullable LivingEntity target) { this.target = target; }
    public int getMaxHeadXRot() { return 40; }
    public int getMaxHeadYRot() { return 75; }
    public int getHeadRotSpeed() { return 10; }

    @Override
    public void setSpeed(float speed) {
        super.setSpeed(speed);
        setZza(speed);
    }

    // ---- spawning / persistence ----
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData spawnGroupData) {
        // This stub returns the group data unchanged and applies nothing; the game's version also
        // adds a random follow-range bonus and may make the mob left-handed.
        return spawnGroupData;
    }
    public void setPersistenceRequired() { persistenceRequired = true; }
    public boolean removeWhenFarAway(double distanceToClosestPlayer) { return true; }
    public boolean requiresCustomPersistence() { return false; }

    public void checkDespawn() {
        // stand-in: only monsters despawn (world-placed animals count as persistent)
        if (persistenceRequired || requiresCustomPersistence() || getType().getCategory() != MobCategory.MONSTER) { noActionTime = 0; return; }
        // Unlike the game, this stub has no random despawn for mobs left idle beyond 32 blocks,
        // and it resets noActionTime only on the persistent path.
        double best = Double.MAX_VALUE;
        for (Player p : level().players()) best = Math.min(best, p.distanceToSqr(this));
        if (best != Double.MAX_VALUE && best > 128.0 * 128.0 && removeWhenFarAway(best)) discard();
    }

    // ---- equipment ----
    @Override public Iterable<ItemStack> getHandSlots() { return Arrays.asList(handItems); }
    @Override public Iterable<ItemStack> getArmorSlots() { return Arrays.asList(armorItems); }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot.getType()) {
            case HAND -> handItems[slot.getIndex()];
            case HUMANOID_ARMOR -> armorItems[slot.getIndex()];
            case ANIMAL_ARMOR -> bodyArmorItem;
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (stack == null) stack = ItemStack.EMPTY;
        switch (slot.getType()) {
            case HAND -> handItems[slot.getIndex()] = stack;
            case HUMANOID_ARMOR -> armorItems[slot.getIndex()] = stack;
            case ANIMAL_ARMOR -> bodyArmorItem = stack;
        }
    }

    public void setDropChance(EquipmentSlot slot, float chance) {
        switch (slot.getType()) {
            case HAND -> handDropChances[slot.getIndex()] = chance;
            case HUMANOID_ARMOR -> armorDropChances[slot.getIndex()] = chance;
            case ANIMAL_ARMOR -> bodyArmorDropChance = chance;
        }
    }

    protected float getEquipmentDropChance(EquipmentSlot slot) {
        return switch (slot.getType()) {
            case HAND -> handDropChances[slot.getIndex()];
            case HUMANOID_ARMOR -> armorDropChances[slot.getIndex()];
            case ANIMAL_ARMOR -> bodyArmorDropChance;
        };
    }

    public void setItemSlotAndDropWhenKilled(EquipmentSlot slot, ItemStack stack) {
        setItemSlot(slot, stack);
        setDropChance(slot, 2.0f);
        persistenceRequired = true;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            float chance = getEquipmentDropChance(slot);
            if (stack.isEmpty() || chance <= 0f) continue;
            boolean always = chance > 1.0f;
            // Unlike the game, this stub does not randomize the durability of non-guaranteed drops
            // and does not skip items whose enchantments forbid dropping.
            if (always || (recentlyHit && random.nextFloat() < chance)) {
                spawnAtLocation(stack);
                setItemSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    // ---- loot pickup ----
    public boolean canPickUpLoot() { return canPickUpLoot; }
    protected Vec3i getPickupReach() { return ITEM_PICKUP_REACH; }
    public boolean wantsToPickUp(ItemStack stack) { return canHoldItem(stack); }
    public boolean canHoldItem(ItemStack stack) { return true; }

    protected void pickUpItem(ItemEntity itemEntity) {
        ItemStack stack = itemEntity.getItem();
        ItemStack equipped = equipItemIfPossible(stack.copy());
        if (!equipped.isEmpty()) {
            onItemPickup(itemEntity);
            take(itemEntity, equipped.getCount());
            stack.shrink(equipped.getCount());
            if (stack.isEmpty()) itemEntity.discard();
        }
    }

    public ItemStack equipItemIfPossible(ItemStack stack) {
        EquipmentSlot slot = getEquipmentSlotForItem(stack);
        ItemStack current = getItemBySlot(slot);
        if (!canReplaceCurrentItem(stack, current)) return ItemStack.EMPTY;
        ItemStack toEquip = slot.isArmor() ? stack.copyWithCount(1) : stack;
        if (!current.isEmpty() && getEquipmentDropChance(slot) > 1.0f) spawnAtLocation(current);
        setItemSlotAndDropWhenKilled(slot, toEquip);
        return toEquip;
    }

    protected boolean canReplaceCurrentItem(ItemStack candidate, ItemStack existing) {
        if (existing.isEmpty()) return true;
        // In this stub a sword never replaces another sword; the game also swaps in a sword with
        // higher attack damage.
        if (candidate.getItem() instanceof SwordItem) return !(existing.getItem() instanceof SwordItem);
        if (candidate.getItem() instanceof ArmorItem a && existing.getItem() instanceof ArmorItem b)
            return a.getDefense() > b.getDefense() || a.getDefense() == b.getDefense() && a.getToughness() > b.getToughness();
        return false;
    }

    // ---- combat ----
    protected AABB getAttackBoundingBox() {
        AABB box = getBoundingBox();
        return box.inflate(DEFAULT_ATTACK_REACH, 0.0, DEFAULT_ATTACK_REACH);
    }
    public boolean isWithinMeleeAttackRange(LivingEntity target) {
        return getAttackBoundingBox().intersects(target.getBoundingBox());
    }

    public boolean doHurtTarget(Entity target) {
        detectEquipmentUpdates();
        // Unlike the game, this stub applies no enchantment damage or knockback modifiers and no
        // post-attack enchantment effects.
        float damage = getAttributes().hasAttribute(Attributes.ATTACK_DAMAGE) ? (float) getAttributeValue(Attributes.ATTACK_DAMAGE) : 2.0f;
        DamageSource source = damageSources().mobAttack(this);
        float knock = getAttributes().hasAttribute(Attributes.ATTACK_KNOCKBACK) ? (float) getAttributeValue(Attributes.ATTACK_KNOCKBACK) : 0f;
        boolean hit = target.hurt(source, damage);
        if (hit) {
            if (knock > 0f && target instanceof LivingEntity living) {
                float r = getYRot() * ((float) Math.PI / 180f);
                living.knockback(knock * 0.5f, Math.sin(r), -Math.cos(r));
                setDeltaMovement(getDeltaMovement().multiply(0.6, 1.0, 0.6));
            }
            setLastHurtMob(target);
        }
        return hit;
    }

    // ---- interaction ----
    @Override
    public final InteractionResult interact(Player player, InteractionHand hand) {
        // Unlike the game, which handles leads, name tags and spawn eggs before mobInteract, this
        // stub forwards straight to mobInteract.
        if (!isAlive()) return InteractionResult.PASS;
        InteractionResult r = mobInteract(player, hand);
        return r;
    }
    protected InteractionResult mobInteract(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    // ---- ticking ----
    @Override
    public void tick() {
        super.tick();
        // The game's server level checks despawning every tick; this stub does so only every fifth
        // tick.
        if (!level().isClientSide && tickCount % 5 == 0) checkDespawn();
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Unlike the game, this stub does not require the mobGriefing rule before picking up
        // items.
        if (!level().isClientSide && canPickUpLoot() && isAlive() && !dead) {
            Vec3i reach = getPickupReach();
            for (ItemEntity item : level().getEntitiesOfClass(ItemEntity.class, getBoundingBox().inflate(reach.getX(), reach.getY(), reach.getZ()))) {
                if (!item.isRemoved() && !item.getItem().isEmpty() && !item.hasPickUpDelay() && wantsToPickUp(item.getItem()))
                    pickUpItem(item);
            }
        }
    }

    @Override
    protected final void serverAiStep() {
        noActionTime++;
        sensing.tick();
        // This stub runs both selectors in full every tick; the game does a full tick only every
        // other tick and on the rest only updates running goals.
        targetSelector.tick();
        goalSelector.tick();
        navigation.tick();
        customServerAiStep();
        moveControl.tick();
        lookControl.tick();
        jumpControl.tick();
    }

    protected void customServerAiStep() { }

    // ---- persistence ----
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("CanPickUpLoot", canPickUpLoot);
        tag.putBoolean("PersistenceRequired", persistenceRequired);
        var access = level().registryAccess();
        ListTag armor = new ListTag();
        for (ItemStack s : armorItems) armor.add(s.isEmpty() ? new CompoundTag() : s.save(access));
        tag.put("ArmorItems", armor);
        ListTag hands = new ListTag();
        for (ItemStack s : handItems) hands.add(s.isEmpty() ? new CompoundTag() : s.save(access));
        tag.put("HandItems", hands);
        if (!bodyArmorItem.isEmpty()) tag.put("body_armor_item", bodyArmorItem.save(access));
        ListTag ad = new ListTag();
        for (float f : armorDropChances) ad.add(FloatTag.valueOf(f));
        tag.put("ArmorDropChances", ad);
        ListTag hd = new ListTag();
        for (float f : handDropChances) hd.add(FloatTag.valueOf(f));
        tag.put("HandDropChances", hd);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("CanPickUpLoot", Tag.TAG_ANY_NUMERIC)) canPickUpLoot = tag.getBoolean("CanPickUpLoot");
        persistenceRequired = tag.getBoolean("PersistenceRequired");
        var access = level().registryAccess();
        ListTag armor = tag.getList("ArmorItems", Tag.TAG_COMPOUND);
        for (int i = 0; i < armorItems.length && i < armor.size(); i++) armorItems[i] = ItemStack.parseOptional(access, armor.getCompound(i));
        ListTag hands = tag.getList("HandItems", Tag.TAG_COMPOUND);
        for (int i = 0; i < handItems.length && i < hands.size(); i++) handItems[i] = ItemStack.parseOptional(access, hands.getCompound(i));
        if (tag.contains("body_armor_item", Tag.TAG_COMPOUND)) bodyArmorItem = ItemStack.parseOptional(access, tag.getCompound("body_armor_item"));
        ListTag ad = tag.getList("ArmorDropChances", Tag.TAG_FLOAT);
        for (int i = 0; i < armorDropChances.length && i < ad.size(); i++) armorDropChances[i] = ad.getFloat(i);
        ListTag hd = tag.getList("HandDropChances", Tag.TAG_FLOAT);
        for (int i = 0; i < handDropChances.length && i < hd.size(); i++) handDropChances[i] = hd.getFloat(i);
    }
}
