// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import javax.annotation.Nullable;

import com.google.common.collect.ImmutableList;
import com.mojang.serialization.Dynamic;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatTracker;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Imitates the game's living-entity base: health, attributes, damage, effects, item use, sleeping
 * and movement. Much of it is simplified, and LivingDeathEvent is the only NeoForge event posted.
 * No sounds, particles, enchantment effects or experience drops are produced.
 */
public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final CombatTracker combatTracker = new CombatTracker(this);
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    protected Brain<?> brain;
    private float health;
    public int hurtTime, hurtDuration, deathTime;
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    public float xxa, yya, zza;
    protected boolean jumping;
    private float speed;
    private int noJumpDelay;
    protected boolean dead;
    protected float lastHurt;
    protected int lastHurtByPlayerTime;
    @Nullable protected Player lastHurtByPlayer;
    @Nullable private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    public boolean swinging;
    public int swingTime;
    public InteractionHand swingingArm = InteractionHand.MAIN_HAND;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usingHand = InteractionHand.MAIN_HAND;
    @Nullable private BlockPos sleepingPos;
    private float absorption;
    @Nullable private DamageSource lastDamageSource;
    private long lastDamageStamp;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = getMaxHealth();
        this.yBodyRot = this.yHeadRot = getYRot();
        this.brain = makeBrain(new Dynamic<>(NbtOps.INSTANCE, (Tag) new CompoundTag()));
    }

    // ---- brain ----
    protected Brain.Provider<?> brainProvider() { return Brain.provider(ImmutableList.of(), ImmutableList.of()); }
    protected Brain<?> makeBrain(Dynamic<?> dynamic) { return brainProvider().makeBrain(dynamic); }
    public Brain<?> getBrain() { return brain; }

    // ---- attributes ----
    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS).add(Attributes.MAX_ABSORPTION)
                .add(Attributes.STEP_HEIGHT).add(Attributes.SCALE).add(Attributes.GRAVITY)
                .add(Attributes.SAFE_FALL_DISTANCE).add(Attributes.FALL_DAMAGE_MULTIPLIER).add(Attributes.JUMP_STRENGTH);
    }

    public AttributeMap getAttributes() { return attributes; }
    @Nullable public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }
    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }
    private double attr(Holder<Attribute> a, double fallback) { return attributes.hasAttribute(a) ? attributes.getValue(a) : fallback; }

    @Override
    protected double getDefaultGravity() { return attr(Attributes.GRAVITY, 0.08); }

    // ---- health ----
    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Mth.clamp(health, 0.0f, getMaxHealth()); }
    public final float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    /**
     * The game posts LivingHealEvent first, which may change or cancel the amount; this stub heals
     * directly.
     */
    public void heal(float amount) {
        float h = getHealth();
        if (h > 0.0f) setHealth(h + amount);
    }
    public boolean isDeadOrDying() { return getHealth() <= 0.0f; }
    @Override public boolean isAlive() { return !isRemoved() && getHealth() > 0.0f; }
    public float getAbsorptionAmount() { return absorption; }
    public void setAbsorptionAmount(float amount) { absorption = Math.max(0f, amount); }
    public CombatTracker getCombatTracker() { return combatTracker; }
    public boolean canBeSeenAsEnemy() { return !isInvulnerable() && canBeSeenByAnyone(); }
    public boolean canBeSeenByAnyone() { return !isSpectator() && isAlive(); }
    /**
     * The game refuses to target a player on Peaceful difficulty, which is not checked here.
     */
    public boolean canAttack(LivingEntity target) { return !(target instanceof Player p && (p.isCreative() || p.isSpectator())) && target.canBeSeenAsEnemy(); }
    public boolean isBaby() { return false; }
    public boolean canBreatheUnderwater() { return false; }
    protected float getSoundVolume() { return 1.0f; }
    public float getVoicePitch() { return isBaby() ? (random.nextFloat() - random.nextFloat()) * 0.2f + 1.5f : (random.nextFloat() - random.nextFloat()) * 0.2f + 1.0f; }

    // ---- hurt-by bookkeeping ----
    @Nullable public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }
    public void setLastHurtByMob(@Nullable LivingEntity mob) { lastHurtByMob = mob; lastHurtByMobTimestamp = tickCount; }
    @Nullable public LivingEntity getLastHurtMob() { return lastHurtMob; }
    public int getLastHurtMobTimestamp() { return lastHurtMobTimestamp; }
    public void setLastHurtMob(Entity entity) {
        lastHurtMob = entity instanceof LivingEntity l ? l : null;
        lastHurtMobTimestamp = tickCount;
    }
    @Nullable public DamageSource getLastDamageSource() {
        if (tickCount - lastDamageStamp > 40) lastDamageSource = null;
        return lastDamageSource;
    }

    // ---- damage ----
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Unlike the game, no NeoForge damage events are posted, so listeners cannot change or
        // cancel the amount. A totem of undying is also never checked before die is called.
        if (isInvulnerableTo(source)) return false;
        if (level().isClientSide) return false;
        if (isDeadOrDying()) return false;
        if (source.is(DamageTypeTags.IS_FIRE) && hasEffect(MobEffects.FIRE_RESISTANCE)) return false;
        if (isSleeping()) stopSleeping();
        boolean blocked = false;
        if (amount > 0.0f && isDamageSourceBlocked(source)) {
            hurtCurrentlyUsedShield(amount);
            amount = 0.0f;
            blocked = true;
            if (!source.is(DamageTypeTags.IS_PROJECTILE) && source.getDirectEntity() instanceof LivingEntity attacker)
                blockUsingShield(attacker);
        }
        boolean took = true;
        if (invulnerableTime > 10 && !source.is(DamageTypeTags.BYPASSES_COOLDOWN)) {
            if (amount <= lastHurt) return false;
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
            took = false;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(source, amount);
            hurtDuration = 10;
            hurtTime = hurtDuration;
        }
        lastDamageSource = source;
        lastDamageStamp = tickCount;
        Entity attacker = source.getEntity();
        if (attacker != null) {
            if (attacker instanceof LivingEntity living) setLastHurtByMob(living);
            if (attacker instanceof Player player) { lastHurtByPlayerTime = 100; lastHurtByPlayer = player; }
        }
        if (took && !blocked && !source.is(DamageTypeTags.NO_KNOCKBACK)) {
            Vec3 from = source.getSourcePosition();
            if (source.getDirectEntity() != null) from = source.getDirectEntity().position();
            if (from != null) {
                double dx = from.x - getX(), dz = from.z - getZ();
                while (dx * dx + dz * dz < 1.0E-5) { dx = (Math.random() - Math.random()) * 0.01; dz = (Math.random() - Math.random()) * 0.01; }
                knockback(0.4f, dx, dz);
            }
        }
        if (isDeadOrDying()) die(source);
        return !blocked;
    }

    protected void actuallyHurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return;
        amount = getDamageAfterArmorAbsorb(source, amount);
        amount = getDamageAfterMagicAbsorb(source, amount);
        float afterAbsorb = Math.max(amount - getAbsorptionAmount(), 0.0f);
        setAbsorptionAmount(getAbsorptionAmount() - (amount - afterAbsorb));
        if (afterAbsorb != 0.0f) {
            getCombatTracker().recordDamage(source, afterAbsorb);
            setHealth(getHealth() - afterAbsorb);
        }
    }

    protected float getDamageAfterArmorAbsorb(DamageSource source, float amount) {
        if (source.is(DamageTypeTags.BYPASSES_ARMOR)) return amount;
        hurtArmor(source, amount);
        float armor = getArmorValue();
        float toughness = (float) attr(Attributes.ARMOR_TOUGHNESS, 0.0);
        float f = 2.0f + toughness / 4.0f;
        // Uses the game's armour formula but leaves out the enchantment step that can lower armour
        // effectiveness. Resistance below is likewise not joined by protection enchantments.
        float g = Mth.clamp(armor - amount / f, armor * 0.2f, 20.0f);
        return amount * (1.0f - g / 25.0f);
    }

    protected float getDamageAfterMagicAbsorb(DamageSource source, float amount) {
        if (source.is(DamageTypeTags.BYPASSES_EFFECTS)) return amount;
        MobEffectInstance res = getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (res != null && !source.is(DamageTypeTags.BYPASSES_RESISTANCE)) {
            int level = (res.getAmplifier() + 1) * 5;
            amount = Math.max(amount * (25 - level) / 25.0f, 0.0f);
        }
        return amount;
    }

    protected void hurtArmor(DamageSource source, float amount) { }
    protected void hurtCurrentlyUsedShield(float amount) { }

    protected void blockUsingShield(LivingEntity attacker) { attacker.knockback(0.5, attacker.getX() - getX(), attacker.getZ() - getZ()); }

    public boolean isBlocking() {
        if (!isUsingItem() || useItem.isEmpty()) return false;
        Item item = useItem.getItem();
        if (item.getUseAnimation(useItem) != UseAnim.BLOCK) return false;
        return item.getUseDuration(useItem, this) - useItemRemaining >= 5;
    }

    public boolean isDamageSourceBlocked(DamageSource source) {
        // Unlike the game, a piercing arrow is not excluded, so a shield facing it blocks it.
        if (source.is(DamageTypeTags.BYPASSES_SHIELD) || !isBlocking()) return false;
        Vec3 from = source.getSourcePosition();
        if (from == null) return false;
        Vec3 view = calculateViewVector(0.0f, getYHeadRot());
        Vec3 to = from.vectorTo(position());
        to = new Vec3(to.x, 0.0, to.z).normalize();
        return to.dot(view) < 0.0;
    }

    public void knockback(double strength, double x, double z) {
        // No LivingKnockBackEvent is posted. The game also turns a near-zero x, z into a small
        // random push inside this method; here that happens only in hurt.
        strength *= 1.0 - attr(Attributes.KNOCKBACK_RESISTANCE, 0.0);
        if (strength <= 0.0) return;
        hasImpulse = true;
        Vec3 v = getDeltaMovement();
        Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
        setDeltaMovement(v.x / 2.0 - push.x, onGround() ? Math.min(0.4, v.y / 2.0 + strength) : v.y, v.z / 2.0 - push.z);
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        // Neither LivingFallEvent nor the fall_damage_immune entity tag is checked, and no landing
        // sound is played.
        int dmg = calculateFallDamage(fallDistance, multiplier);
        if (dmg > 0) { hurt(source, dmg); return true; }
        return false;
    }

    protected int calculateFallDamage(float fallDistance, float multiplier) {
        double safe = attr(Attributes.SAFE_FALL_DISTANCE, 3.0);
        double mult = attr(Attributes.FALL_DAMAGE_MULTIPLIER, 1.0);
        return Mth.ceil((fallDistance - safe) * multiplier * mult);
    }

    // ---- death ----
    public void die(DamageSource source) {
        // Unlike the game, no kill score is awarded and no wither rose is placed.
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        if (isRemoved() || dead) return;
        Entity killer = source.getEntity();
        if (isSleeping()) stopSleeping();
        dead = true;
        if (level() instanceof ServerLevel sl) {
            if (killer == null || killer.killedEntity(sl, this)) dropAllDeathLoot(sl, source);
            sl.broadcastEntityEvent(this, (byte) 3);
        }
        setPose(Pose.DYING);
    }

    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        // No experience is dropped and no LivingDropsEvent is posted, so listeners cannot edit or
        // cancel the drops.
        boolean recentlyHit = lastHurtByPlayerTime > 0;
        if (shouldDropLoot() && level.getGameRules().getBoolean(net.minecraft.world.level.GameRules.RULE_DOMOBLOOT)) {
            dropFromLootTable(source, recentlyHit);
            dropCustomDeathLoot(level, source, recentlyHit);
        }
        dropEquipment();
    }

    protected boolean shouldDropLoot() { return !isBaby(); }
    /** Stand-in: no loot tables; mobs override this with their plain drops. */
    protected void dropFromLootTable(DamageSource source, boolean recentlyHit) { }
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) { }
    protected void dropEquipment() { }

    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !level().isClientSide && !isRemoved()) remove(RemovalReason.KILLED);
    }

    // ---- equipment ----
    public abstract Iterable<ItemStack> getArmorSlots();
    public abstract ItemStack getItemBySlot(EquipmentSlot slot);
    public abstract void setItemSlot(EquipmentSlot slot, ItemStack stack);
    public Iterable<ItemStack> getHandSlots() { return ImmutableList.of(getMainHandItem(), getOffhandItem()); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? getItemBySlot(EquipmentSlot.MAINHAND) : getItemBySlot(EquipmentSlot.OFFHAND);
    }
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }
    public EquipmentSlot getEquipmentSlotForItem(ItemStack stack) {
        // Only ArmorItem and shields are recognised; other wearables such as an elytra or a carved
        // pumpkin go to the main hand here.
        if (stack.getItem() instanceof ArmorItem armor) return armor.getEquipmentSlot();
        if (stack.is(Items.SHIELD)) return EquipmentSlot.OFFHAND;
        return EquipmentSlot.MAINHAND;
    }

    public int getArmorValue() { return Mth.floor(attr(Attributes.ARMOR, 0.0)); }

    private static ResourceLocation equipmentModifierId(EquipmentSlot slot, int n) {
        return ResourceLocation.withDefaultNamespace("standin_equipment_" + slot.getName() + "_" + n);
    }

    /** Applies the worn items' attribute modifiers (weapon damage, armour) as transient modifiers when equipment changes. */
    protected void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack now = getItemBySlot(slot);
            ItemStack before = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            if (ItemStack.matches(now, before)) continue;
            // The game keys each modifier by the item's own id. Here the modifiers are re-keyed as
            // numbered ids 0 to 15 per slot, so this sweep clears whatever an earlier stack left.
            for (int n = 0; n < 16; n++) {
                ResourceLocation id = equipmentModifierId(slot, n);
                for (Holder<Attribute> a : new Holder[]{Attributes.ATTACK_DAMAGE, Attributes.ATTACK_SPEED, Attributes.ARMOR,
                        Attributes.ARMOR_TOUGHNESS, Attributes.KNOCKBACK_RESISTANCE, Attributes.MOVEMENT_SPEED}) {
                    AttributeInstance inst = getAttribute(a);
                    if (inst != null) inst.removeModifier(id);
                }
            }
            lastEquipment.put(slot, now.copy());
            if (now.isEmpty()) continue;
            int[] n = {0};
            boolean[] armorSeen = {false};
            now.forEachModifier(slot, (attribute, modifier) -> {
                AttributeInstance inst = getAttribute(attribute);
                if (attribute.equals(Attributes.ARMOR)) armorSeen[0] = true;
                if (inst != null && n[0] < 16)
                    inst.addOrUpdateTransientModifier(new AttributeModifier(equipmentModifierId(slot, n[0]++), modifier.amount(), modifier.operation()));
            });
            if (!armorSeen[0] && now.getItem() instanceof ArmorItem armor && armor.getEquipmentSlot() == slot) {
                AttributeInstance a = getAttribute(Attributes.ARMOR);
                if (a != null) a.addOrUpdateTransientModifier(new AttributeModifier(equipmentModifierId(slot, 14), armor.getDefense(), AttributeModifier.Operation.ADD_VALUE));
                AttributeInstance t = getAttribute(Attributes.ARMOR_TOUGHNESS);
                if (t != null) t.addOrUpdateTransientModifier(new AttributeModifier(equipmentModifierId(slot, 15), armor.getToughness(), AttributeModifier.Operation.ADD_VALUE));
            }
        }
    }

    // ---- using items ----
    public void startUsingItem(InteractionHand hand) {
        // LivingEntityUseItemEvent.Start is not posted, so the duration cannot be changed and the
        // use cannot be cancelled.
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack;
        useItemRemaining = stack.getUseDuration(this);
        usingHand = hand;
    }
    public boolean isUsingItem() { return !useItem.isEmpty(); }
    public InteractionHand getUsedItemHand() { return usingHand; }
    public void stopUsingItem() { useItem = ItemStack.EMPTY; useItemRemaining = 0; }
    protected void completeUsingItem() {
        if (useItem.isEmpty()) return;
        InteractionHand hand = usingHand;
        ItemStack result = useItem.finishUsingItem(level(), this);
        if (result != useItem) setItemInHand(hand, result);
        stopUsingItem();
    }
    protected void updatingUsingItem() {
        if (!isUsingItem()) return;
        if (getItemInHand(usingHand) != useItem && !ItemStack.isSameItem(getItemInHand(usingHand), useItem)) { stopUsingItem(); return; }
        if (--useItemRemaining <= 0 && !level().isClientSide) completeUsingItem();
    }

    public ItemStack eat(Level level, ItemStack food, FoodProperties foodProperties) {
        // The game's version also plays the eating sound and applies the food's effects. Here the
        // only effect is taking one item, except when a creative player eats.
        if (!(this instanceof Player p && p.getAbilities().instabuild)) food.shrink(1);
        return food;
    }
    public ItemStack eat(Level level, ItemStack food) {
        FoodProperties props = food.get(net.minecraft.core.component.DataComponents.FOOD);
        return props != null ? eat(level, food, props) : food;
    }

    // ---- swinging ----
    public void swing(InteractionHand hand) { swing(hand, false); }
    public void swing(InteractionHand hand, boolean updateSelf) {
        // The game scales the swing length by Haste and Mining Fatigue and broadcasts the
        // animation. Here the length is fixed, and a swing can restart once swingTime reaches
        // three.
        if (!swinging || swingTime >= 3 || swingTime < 0) {
            swingTime = -1;
            swinging = true;
            swingingArm = hand;
        }
    }
    protected void updateSwingTime() {
        if (swinging) {
            if (++swingTime >= 6) { swingTime = 0; swinging = false; }
        } else swingTime = 0;
    }
    public void take(Entity entity, int amount) { }
    public void onItemPickup(net.minecraft.world.entity.item.ItemEntity item) { }

    // ---- effects ----
    public boolean addEffect(MobEffectInstance effect) { return addEffect(effect, null); }
    public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) {
        // Unlike the game, there is no canBeAffected check or MobEffectEvent. An equal or higher
        // amplifier replaces the old instance outright instead of merging, so a shorter duration
        // can overwrite a longer one.
        MobEffectInstance old = activeEffects.get(effect.getEffect());
        if (old != null && old.getAmplifier() > effect.getAmplifier()) return false;
        activeEffects.put(effect.getEffect(), effect);
        if (old == null && !level().isClientSide) effect.onEffectStarted(this);
        return true;
    }
    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect); }
    @Nullable public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect); }
    protected void tickEffects() {
        Iterator<MobEffectInstance> it = activeEffects.values().iterator();
        while (it.hasNext()) {
            MobEffectInstance e = it.next();
            // Expired effects are dropped silently; the game calls the effect's removal hooks and
            // posts MobEffectEvent.Expired.
            if (!e.tick(this, () -> { })) it.remove();
        }
    }

    // ---- sleeping ----
    public Optional<BlockPos> getSleepingPos() { return Optional.ofNullable(sleepingPos); }
    public void setSleepingPos(BlockPos pos) { sleepingPos = pos; }
    public void clearSleepingPos() { sleepingPos = null; }
    public boolean isSleeping() { return sleepingPos != null; }
    public void startSleeping(BlockPos pos) {
        if (isPassenger()) stopRiding();
        BlockState state = level().getBlockState(pos);
        if (state.getBlock() instanceof BedBlock) level().setBlock(pos, state.setValue(BedBlock.OCCUPIED, true), 3);
        setPose(Pose.SLEEPING);
        setPos(pos.getX() + 0.5, pos.getY() + 0.6875, pos.getZ() + 0.5);
        setSleepingPos(pos);
        setDeltaMovement(Vec3.ZERO);
        hasImpulse = true;
    }
    public void stopSleeping() {
        getSleepingPos().filter(level()::isLoaded).ifPresent(pos -> {
            BlockState state = level().getBlockState(pos);
            if (state.getBlock() instanceof BedBlock) level().setBlock(pos, state.setValue(BedBlock.OCCUPIED, false), 3);
            BlockPos stand = pos.above();
            // The game picks the stand-up spot from the bed's facing and dismount heights. This
            // stub tries the four sides, then above, and falls back to above the bed.
            for (BlockPos p : new BlockPos[]{pos.north(), pos.south(), pos.east(), pos.west(), pos.above()}) {
                if (!blocksMovement(level(), p) && !blocksMovement(level(), p.above()) && blocksMovement(level(), p.below())) { stand = p; break; }
            }
            setPos(stand.getX() + 0.5, stand.getY() + 0.1, stand.getZ() + 0.5);
        });
        setPose(Pose.STANDING);
        clearSleepingPos();
    }

    // ---- rotation / movement inputs ----
    @Override public float getYHeadRot() { return yHeadRot; }
    @Override public void setYHeadRot(float rot) { yHeadRot = rot; }
    @Override public void setYBodyRot(float rot) { yBodyRot = rot; }
    public float getSpeed() { return speed; }
    public void setSpeed(float speed) { this.speed = speed; }
    public void setJumping(boolean jumping) { this.jumping = jumping; }
    public void setXxa(float v) { xxa = v; }
    public void setZza(float v) { zza = v; }
    protected float getJumpPower() { return (float) attr(Attributes.JUMP_STRENGTH, 0.42); }
    public double getJumpBoostPower() { return hasEffect(MobEffects.JUMP) ? 0.1f * (getEffect(MobEffects.JUMP).getAmplifier() + 1.0f) : 0.0; }
    public void jumpFromGround() {
        float power = (float) (getJumpPower() + getJumpBoostPower());
        if (power <= 1.0E-5f) return;
        Vec3 v = getDeltaMovement();
        setDeltaMovement(v.x, power, v.z);
        if (isSprinting()) {
            float r = getYRot() * ((float) Math.PI / 180f);
            addDeltaMovement(new Vec3(-Mth.sin(r) * 0.2, 0.0, Mth.cos(r) * 0.2));
        }
        hasImpulse = true;
    }
    protected void jumpInLiquid(TagKey<Fluid> fluid) { setDeltaMovement(getDeltaMovement().add(0.0, 0.04, 0.0)); }
    protected float getFlyingSpeed() { return 0.02f; }
    public boolean isImmobile() { return isDeadOrDying(); }
    public boolean isEffectiveAi() { return !level().isClientSide; }

    public void moveRelative(float amount, Vec3 input) {
        double len = input.lengthSqr();
        if (len < 1.0E-7) return;
        Vec3 v = (len > 1.0 ? input.normalize() : input).scale(amount);
        float s = Mth.sin(getYRot() * ((float) Math.PI / 180f)), c = Mth.cos(getYRot() * ((float) Math.PI / 180f));
        setDeltaMovement(getDeltaMovement().add(v.x * c - v.z * s, v.y, v.z * c + v.x * s));
    }

    public void travel(Vec3 input) {
        double gravity = getGravity();
        if (isInWater() && !canStandOnFluid()) {
            moveRelative(0.02f, input);
            move(MoverType.SELF, getDeltaMovement());
            Vec3 v = getDeltaMovement().multiply(0.8, 0.8, 0.8);
            if (horizontalCollision && !blocksMovement(level(), BlockPos.containing(getX(), getY() + 1.2, getZ()))) v = new Vec3(v.x, 0.3, v.z);
            setDeltaMovement(v.x, v.y - gravity / 16.0, v.z);
        } else if (isInLava()) {
            moveRelative(0.02f, input);
            move(MoverType.SELF, getDeltaMovement());
            Vec3 v = getDeltaMovement().scale(0.5);
            setDeltaMovement(v.x, v.y - gravity / 4.0, v.z);
        } else {
            // Ground friction is fixed at 0.6, where the game reads the block below, so ice and
            // slime behave like stone. Levitation, slow falling and elytra flight are absent.
            float f = onGround() ? 0.6f * 0.91f : 0.91f;
            float amount = onGround() ? getSpeed() * (0.21600002f / (f * f * f)) : getFlyingSpeed();
            moveRelative(amount, input);
            move(MoverType.SELF, getDeltaMovement());
            Vec3 v = getDeltaMovement();
            setDeltaMovement(v.x * f, (v.y - gravity) * 0.98, v.z * f);
        }
    }
    public boolean canStandOnFluid() { return false; }

    // ---- ticking ----
    @Override
    public void baseTick() {
        super.baseTick();
        if (isAlive() && !level().isClientSide) {
            if (isInWall()) hurt(damageSources().inWall(), 1.0f);
            if (isEyeInFluid(FluidTags.WATER) && !canBreatheUnderwater()) {
                setAirSupply(getAirSupply() - 1);
                if (getAirSupply() <= -20) { setAirSupply(0); hurt(damageSources().drown(), 2.0f); }
            } else if (getAirSupply() < getMaxAirSupply()) {
                setAirSupply(Math.min(getMaxAirSupply(), getAirSupply() + 4));
            }
        }
        if (hurtTime > 0) hurtTime--;
        if (invulnerableTime > 0) invulnerableTime--;
        if (isDeadOrDying() && level().isClientSide == false) tickDeath();
        if (lastHurtByPlayerTime > 0) lastHurtByPlayerTime--; else lastHurtByPlayer = null;
        if (lastHurtMob != null && !lastHurtMob.isAlive()) lastHurtMob = null;
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) setLastHurtByMob(null);
        if (!level().isClientSide) tickEffects();
        yHeadRotO = yHeadRot;
        yBodyRotO = yBodyRot;
    }

    @Override
    public void tick() {
        super.tick();
        updatingUsingItem();
        if (!level().isClientSide) detectEquipmentUpdates();
        aiStep();
        double dx = getX() - xo, dz = getZ() - zo;
        if (dx * dx + dz * dz > 2.5E-7) {
            yBodyRot = (float) (Mth.atan2(dz, dx) * 180.0 / Math.PI) - 90f;
        }
        float diff = Mth.wrapDegrees(yHeadRot - yBodyRot);
        if (Math.abs(diff) > 75f) yBodyRot = yHeadRot - Math.signum(diff) * 75f;
    }

    public void aiStep() {
        if (noJumpDelay > 0) noJumpDelay--;
        Vec3 v = getDeltaMovement();
        setDeltaMovement(Math.abs(v.x) < 0.003 ? 0.0 : v.x, Math.abs(v.y) < 0.003 ? 0.0 : v.y, Math.abs(v.z) < 0.003 ? 0.0 : v.z);
        if (isImmobile()) {
            jumping = false;
            xxa = 0; zza = 0;
        } else if (isEffectiveAi()) {
            serverAiStep();
        }
        if (jumping) {
            if (isInWater() || isInLava()) jumpInLiquid(isInWater() ? FluidTags.WATER : FluidTags.LAVA);
            else if (onGround() && noJumpDelay == 0) { jumpFromGround(); noJumpDelay = 10; }
        } else noJumpDelay = 0;
        xxa *= 0.98f;
        zza *= 0.98f;
        if (!isSleeping()) travel(new Vec3(xxa, yya, zza));
    }

    protected void serverAiStep() { }

    // ---- sight ----
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = getEyePosition(), to = other.getEyePosition();
        double dist = from.distanceTo(to);
        if (dist > 128.0) return false;
        // The game clips a ray against block collision shapes. Here points are sampled every
        // quarter block and a whole block blocks once blocksMovement says so, so corners crossed
        // between samples can be missed.
        int steps = Math.max(1, (int) Math.ceil(dist / 0.25));
        BlockPos last = null;
        for (int i = 1; i < steps; i++) {
            Vec3 p = from.lerp(to, i / (double) steps);
            BlockPos bp = BlockPos.containing(p);
            if (bp.equals(last)) continue;
            last = bp;
            BlockState s = level().getBlockState(bp);
            if (!s.isAir() && blocksMovement(level(), bp)) return false;
        }
        return true;
    }

    // ---- persistence ----
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Active effects are neither saved here nor read back below, unlike the game, so effects
        // are lost on reload.
        tag.putFloat("Health", getHealth());
        tag.putShort("HurtTime", (short) hurtTime);
        tag.putShort("DeathTime", (short) deathTime);
        tag.putFloat("AbsorptionAmount", getAbsorptionAmount());
        tag.put("attributes", attributes.save());
        brain.serializeStart(NbtOps.INSTANCE).resultOrPartial(err -> { }).ifPresent(t -> tag.put("Brain", t));
        getSleepingPos().ifPresent(p -> { tag.putInt("SleepingX", p.getX()); tag.putInt("SleepingY", p.getY()); tag.putInt("SleepingZ", p.getZ()); });
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        setAbsorptionAmount(tag.getFloat("AbsorptionAmount"));
        if (tag.contains("attributes", Tag.TAG_LIST)) attributes.load(tag.getList("attributes", Tag.TAG_COMPOUND));
        if (tag.contains("Health", Tag.TAG_ANY_NUMERIC)) setHealth(tag.getFloat("Health"));
        hurtTime = tag.getShort("HurtTime");
        if (tag.contains("Brain", Tag.TAG_COMPOUND)) brain = makeBrain(new Dynamic<>(NbtOps.INSTANCE, tag.get("Brain")));
        deathTime = tag.getShort("DeathTime");
        if (tag.contains("SleepingX", Tag.TAG_ANY_NUMERIC)) {
            BlockPos p = new BlockPos(tag.getInt("SleepingX"), tag.getInt("SleepingY"), tag.getInt("SleepingZ"));
            setSleepingPos(p);
            setPose(Pose.SLEEPING);
        }
    }
}
