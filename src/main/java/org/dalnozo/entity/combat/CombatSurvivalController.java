/*
 * Runs the combat and survival reactions of one OtherPlayerEntity on each server tick. It scans
 * for incoming projectiles every tick and for hostile living entities every 4 ticks, then picks
 * one threat: blast threats come first, then the shooter of the soonest projectile, then the
 * brain's attack target, then the nearest threat it can fight. From that threat it builds a
 * CombatDecisionEngine.Situation and carries out the chosen Response by dodging, blocking,
 * retreating, taking cover, walling off or keeping its attack target. Hits and kills feed a
 * per-entity-type ThreatKnowledge, which save and load persist. Every timer field holds an
 * absolute game time compared with level.getGameTime(), so the caches and cooldowns only work
 * while tick keeps being called.
 */
package org.dalnozo.entity.combat;

import com.mojang.logging.LogUtils;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.behavior.BehaviorUtils;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.dalnozo.ai.MiningUtil;
import org.dalnozo.compat.MinecraftCompat;
import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.entity.behavior.EatFoodBehavior;
import org.dalnozo.registry.ModMemories;
import org.slf4j.Logger;

/**
 * One instance per entity; it holds the caches, timers and remembered threats that link one tick
 * to the next, and only the ThreatKnowledge outlives a save.
 */
public final class CombatSurvivalController {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Inflates the bounding box by 18 on every side, so the scan covers a box rather than a
     * sphere, and corner candidates can be farther than 18 blocks away.
     */
    private static final double THREAT_SCAN_RANGE = 18.0;
    /**
     * Also used as the distance in the Situation when no living threat exists and only a
     * projectile is incoming.
     */
    private static final double PROJECTILE_SCAN_RANGE = 20.0;
    /**
     * Speed modifier given both to the walk target memory and to the navigation in most defensive
     * moves.
     */
    private static final float DEFENSE_SPEED = 1.75F;
    /**
     * The meal counter is set to 1 on the starting tick and increments on each later tick, so a
     * meal ends on the 20th consecutive tick spent eating.
     */
    private static final int EMERGENCY_EAT_TICKS = 20;

    private final OtherPlayerEntity entity;
    /**
     * Learned statistics keyed by entity type id; the entries are read for risk, ranged, explosive
     * and shield reliability flags.
     */
    private final ThreatKnowledge knowledge = new ThreatKnowledge();
    /**
     * Refreshed at most every 4 ticks, so entries can die or move between refreshes; every reader
     * rechecks isAlive.
     */
    private List<LivingEntity> cachedThreats = List.of();
    private long nextThreatScan;
    /**
     * Cover spot reused until coverValidUntil, 15 ticks after it was found, as long as it stays
     * safe and out of the threat's sight.
     */
    private BlockPos cachedCover;
    private long coverValidUntil;
    /**
     * Set 100 ticks ahead by recordDamage; alertAllies does nothing once this time has passed.
     */
    private long allyAlertUntil;
    /**
     * Throttles ally alerts to one every 20 ticks.
     */
    private long nextAllyAlert;
    /**
     * Throttles emergencyWall to one attempt every 20 ticks.
     */
    private long nextWallAt;
    /**
     * Threat last seen with line of sight; it may stay selected without sight until
     * rememberedThreatUntil.
     */
    private LivingEntity rememberedThreat;
    private long rememberedThreatUntil;
    /**
     * Creeper or known exploder being evaded; kept across ticks so evasion continues after it
     * leaves the current pick.
     */
    private LivingEntity blastThreat;
    private long blastEvadeUntil;
    /**
     * Zero means no emergency meal is running; any positive value is the tick count of the meal in
     * progress.
     */
    private int emergencyEatTicks;
    private long nextEmergencyMealAt;

    /**
     * Response chosen on the last tick; controlsMovement, canPursue and label all read it.
     */
    private CombatDecisionEngine.Response response = CombatDecisionEngine.Response.NONE;
    private String reason = "-";
    /**
     * Earliest time another response change may be logged.
     */
    private long nextResponseLog;

    /**
     * Cached retreat spot and the threat it was chosen against; reused until escapeRecheckAt, 30
     * ticks after it was chosen.
     */
    private BlockPos escapeDestination;
    private LivingEntity escapeFrom;
    private long escapeRecheckAt;
    // Last destination handed to the navigation, so moveNow does not re-path
    // to the same spot more than once every 10 ticks.
    private BlockPos commandedDestination;
    private long nextPathAt;

    public CombatSurvivalController(final OtherPlayerEntity entity) { this.entity = entity; }

    /**
     * Runs once per server tick; the steps must stay in this order because selection needs the
     * fresh threat cache, and the decision needs the outcome of the emergency meal.
     */
    public void tick(final ServerLevel level) {
        final long time = level.getGameTime();

        // Projectiles are scanned every tick, while living threats are rescanned only every 4
        // ticks.
        final ProjectileDanger incomingArrow = incomingProjectile(level);
        this.refreshThreats(level, time);
        final LivingEntity blastPriority = this.explosivePriority(time);
        // A pending blast threat overrides every other way of choosing the threat.
        LivingEntity threat = blastPriority != null ? blastPriority : this.selectThreat(incomingArrow);
        // Keep a threat seen within the last 60 ticks while it stays within 24 blocks.
        if (threat != null && threat.isAlive()) {
            // Only a sighted threat refreshes the memory, so a threat picked without sight, such
            // as a recent attacker, does not extend its own memory window.
            if (this.entity.getSensing().hasLineOfSight(threat)) {
                this.rememberedThreat = threat;
                this.rememberedThreatUntil = time + 60L;
            }
        } else if (this.rememberedThreat != null && this.rememberedThreat.isAlive()
                && time < this.rememberedThreatUntil
                && this.rememberedThreat.distanceToSqr(this.entity) <= 24.0 * 24.0
                && this.canPursue(this.rememberedThreat)) {
            // Falls back to the remembered threat only when canPursue still allows it, which rules
            // out creepers without a bow and ticks while the controller owns movement.
            threat = this.rememberedThreat;
        }

        // Nothing to react to: release movement only if this controller held it, reset the
        // response and lower any off-hand shield.
        if (threat == null && incomingArrow == null) {
            if (this.controlsMovement()) this.stopCombatMovement();
            this.changeResponse(CombatDecisionEngine.Response.NONE, "-", time, null);
            this.lowerEmergencyShield();
            return;
        }

        // The shooter of the soonest projectile replaces whatever selectThreat returned, unless a
        // blast threat is pending, and its type is marked as firing projectiles.
        if (incomingArrow != null && incomingArrow.owner() instanceof final LivingEntity shooter) {
            this.knowledge.observeProjectile(typeKey(shooter));
            if (blastPriority == null) threat = shooter;
        }

        // Counts cached threats within 10 blocks (100 is 10 squared); two or more of them make
        // cover worth looking for.
        int nearbyHostiles = 0;
        for (final LivingEntity candidate : this.cachedThreats) {
            if (candidate.isAlive() && candidate.distanceToSqr(this.entity) <= 100.0) nearbyHostiles++;
        }
        // With a null threat no learned entry exists, so the risk in the Situation falls back to
        // 0.
        final double distance = threat == null ? PROJECTILE_SCAN_RANGE : this.entity.distanceTo(threat);
        final ThreatKnowledge.Entry learned = threat == null ? null : this.knowledge.get(typeKey(threat));
        // While eating, neither the bow nor the melee weapon counts as usable.
        final boolean eating = this.tickEmergencyMeal(level, time);
        // Meal state is resolved before the weapon checks, so a tick that is still eating reports
        // neither bow nor melee weapon.
        final boolean hasBow = !eating && this.entity.hasBowAndArrows();
        // Ranged when a projectile is incoming, the threat implements RangedAttackMob, or its type
        // has been learned to be ranged.
        final boolean rangedThreat = incomingArrow != null
                || threat instanceof RangedAttackMob
                || (learned != null && learned.ranged());
        // Explosive when already picked as the blast threat or close enough to blow up.
        final boolean explosive = threat != null
                && (blastPriority == threat || explosionImminent(threat, learned, distance, hasBow));
        // An unknown type counts as shield-reliable; only a learned entry can mark the shield as
        // unreliable.
        final boolean shieldReady = this.hasShield()
                && (learned == null || learned.shieldReliable());
        final BlockPos dodge = incomingArrow == null ? null : this.dodgeDestination(level, incomingArrow);
        // Cover is also wanted below 70% health, for example under 14 health for a 20 max health
        // entity.
        final boolean coverNeeded = rangedThreat
                || incomingArrow != null
                || nearbyHostiles >= 2
                || this.entity.getHealth() < this.entity.getMaxHealth() * 0.7F;
        final BlockPos cover = coverNeeded ? this.coverDestination(level, threat, time) : null;

        // The speed flag is true when the threat is more than 10% faster, for example 0.34 against
        // our 0.3, since the threshold is 0.33.
        final double ourSpeed = this.entity.getAttributeValue(Attributes.MOVEMENT_SPEED);
        final double theirSpeed = threat == null ? 0.0
                : threat.getAttributeValue(Attributes.MOVEMENT_SPEED);
        // Max health is clamped to at least 1 so the health fraction never divides by zero; 99
        // ticks is reported when no projectile is incoming.
        final CombatDecisionEngine.Situation situation = new CombatDecisionEngine.Situation(
                this.entity.getHealth() / Math.max(1.0, this.entity.getMaxHealth()),
                distance,
                learned == null ? 0.0 : learned.risk(),
                nearbyHostiles,
                incomingArrow != null,
                incomingArrow == null ? 99.0 : incomingArrow.ticks(),
                dodge != null,
                shieldReady,
                cover != null,
                explosive,
                !eating && this.entity.hasUsableWeapon(),
                hasBow,
                rangedThreat,
                theirSpeed > ourSpeed * 1.1,
                threat instanceof FlyingMob);
        // The engine's response is recorded before it is executed, so controlsMovement and
        // canPursue inside execute already see the new response.
        final CombatDecisionEngine.Decision decision = CombatDecisionEngine.decide(situation);
        this.changeResponse(decision.response(), decision.reason(), time, threat);
        this.execute(level, decision.response(), threat, incomingArrow, dodge, cover);
        this.alertAllies(level, threat, time);
    }

    /**
     * Called with the outcome of one hit; hits without an attacker are ignored entirely.
     */
    public void recordDamage(final DamageSource source, final float amount, final LivingEntity attacker,
                             final boolean landed, final boolean wasGuarding) {
        if (attacker == null) return;
        final boolean projectile = source.is(DamageTypeTags.IS_PROJECTILE);
        final boolean explosion = source.is(DamageTypeTags.IS_EXPLOSION);
        // Counts as blocked when guarding and no damage landed, unless the damage type bypasses
        // shields.
        final boolean blocked = wasGuarding && !landed
                && !source.is(DamageTypeTags.BYPASSES_SHIELD);
        // A projectile that still landed while guarding is recorded as getting past the shield.
        final boolean shieldChewed = wasGuarding && landed && projectile;
        // Damage that did not land is recorded as 0 so only real damage raises the learned risk.
        this.knowledge.recordHit(typeKey(attacker), landed ? amount : 0.0F,
                projectile, explosion, blocked, shieldChewed);
        // Being hit lets allies be called in for the next 100 ticks.
        if (this.entity.level() instanceof final ServerLevel level) {
            this.allyAlertUntil = level.getGameTime() + 100L;
        }
    }

    /**
     * Records that a victim of this type was defeated, keyed by its entity type id like every
     * other knowledge entry.
     */
    public void recordDefeat(final LivingEntity victim) {
        this.knowledge.recordDefeat(typeKey(victim));
    }

    /**
     * Only the learned knowledge is saved; caches, timers and remembered threats start empty after
     * a load.
     */
    public CompoundTag save() { return this.knowledge.save(); }

    public void load(final CompoundTag tag) { this.knowledge.load(tag); }

    /**
     * Returns "-" when idle, otherwise the lower-case response name, a colon and the engine's
     * reason, for example "retreat:" followed by that reason.
     */
    public String label() {
        return this.response == CombatDecisionEngine.Response.NONE
                ? "-"
                : this.response.name().toLowerCase(Locale.ROOT) + ":" + this.reason;
    }

    /**
     * These five responses drive navigation themselves; the kite and zigzag responses leave
     * pathing to the brain and only adjust the target or velocity.
     */
    public boolean controlsMovement() {
        return switch (this.response) {
            case DODGE, BLOCK, EVADE_BLAST, TAKE_COVER, RETREAT -> true;
            default -> false;
        };
    }

    /**
     * Decides whether an attack target may be kept; it refuses while this controller owns
     * movement, so attack behaviours cannot pull the entity back toward a threat it is fleeing.
     */
    public boolean canPursue(final LivingEntity target) {
        if (target == null || !target.isAlive() || !this.shouldTarget(target)) return false;
        if (target instanceof Creeper && !this.entity.hasBowAndArrows()) return false;
        if (this.controlsMovement()) return false;
        // The remembered threat is timed in game time, while the last-hurt check uses the entity's
        // own tickCount; both allow 60 ticks.
        final long time = this.entity.level().getGameTime();
        return this.entity.getSensing().hasLineOfSight(target)
                || (target == this.rememberedThreat && time < this.rememberedThreatUntil)
                || (target == this.entity.getLastHurtByMob()
                && this.entity.tickCount - this.entity.getLastHurtByMobTimestamp() < 60);
    }

    /**
     * Drops an attack target that canPursue rejects; movement is stopped only when this controller
     * does not own it, so a running retreat path is not cancelled.
     */
    public void prepareBrain() {
        this.entity.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).ifPresent(target -> {
            if (this.canPursue(target)) return;
            this.entity.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
            this.entity.setTarget(null);
            if (!this.controlsMovement()) this.stopCombatMovement();
        });
    }

    /**
     * Clearing commandedDestination makes the next moveNow issue a new path at once, and clearing
     * the escape fields forces a new retreat search.
     */
    private void stopCombatMovement() {
        this.entity.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        this.entity.getNavigation().stop();
        this.entity.setSprinting(false);
        this.commandedDestination = null;
        this.escapeDestination = null;
        this.escapeFrom = null;
    }

    // Picks the nearest creeper or known exploder within blast range.
    private LivingEntity explosivePriority(final long time) {
        LivingEntity nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        final boolean hasBow = this.entity.hasBowAndArrows();
        for (final LivingEntity candidate : this.cachedThreats) {
            if (!candidate.isAlive()) continue;
            final double distance = this.entity.distanceTo(candidate);
            final boolean priority;
            if (candidate instanceof final Creeper creeper) {
                final boolean lit = creeper.isIgnited() || creeper.getSwelling(0) > 0;
                // Blast range is 14 for a lit or swelling creeper; an unlit one counts at 5.5
                // blocks with a bow, leaving room to shoot it, or at 12 blocks without one.
                priority = distance <= (lit ? 14.0 : hasBow ? 5.5 : 12.0);
            } else priority = this.knowledge.get(typeKey(candidate)).explosive() && distance <= 8.0;
            if (priority && distance < nearestDistance) {
                nearest = candidate;
                nearestDistance = distance;
            }
        }
        // Picking a new blast threat renews the 60-tick evade window.
        if (nearest != null) {
            this.blastThreat = nearest;
            this.blastEvadeUntil = time + 60L;
            return nearest;
        }
        // Keep evading the last blast threat while it stays close, until 60 ticks
        // after it was last seen.
        if (this.blastThreat != null && this.blastThreat.isAlive()) {
            // Release distance is 16 blocks for creepers and 12 for others, slightly more than the
            // 14 and 8 block pickup ranges.
            final double reset = this.blastThreat instanceof Creeper ? 16.0 : 12.0;
            if (this.entity.distanceToSqr(this.blastThreat) <= reset * reset) {
                // Seeing the threat again renews the window; out of sight it holds for up to 60
                // more ticks.
                if (this.entity.getSensing().hasLineOfSight(this.blastThreat)) {
                    this.blastEvadeUntil = time + 60L;
                }
                if (time < this.blastEvadeUntil) return this.blastThreat;
            }
        }
        // Dead, distant or timed-out blast threats are forgotten so a later one starts fresh.
        this.blastThreat = null;
        this.blastEvadeUntil = 0L;
        return null;
    }

    // Eats a meal from the bag when health is at or below 70%, over EMERGENCY_EAT_TICKS ticks.
    // Returns true while a meal is in progress this tick.
    private boolean tickEmergencyMeal(final ServerLevel level, final long time) {
        // Starting phase: needs the cooldown over, health at or below 70% and a good food,
        // swapping the best meal from the bag into the main hand when the hand holds none.
        if (this.emergencyEatTicks == 0) {
            if (time < this.nextEmergencyMealAt) return false;
            if (this.entity.getHealth() > this.entity.getMaxHealth() * 0.7F) return false;
            if (!EatFoodBehavior.isGoodFood(this.entity.getMainHandItem())) {
                final int meal = EatFoodBehavior.bestMealSlot(this.entity);
                if (meal < 0) return false;
                // Any current item use, such as a raised shield, is stopped before the swap so the
                // new item can be used.
                if (this.entity.isUsingItem()) this.entity.stopUsingItem();
                this.entity.swapMainHandWithBag(meal);
            }
            if (!this.entity.isUsingItem()) this.entity.startUsingItem(InteractionHand.MAIN_HAND);
            this.emergencyEatTicks = 1;
            return true;
        }
        // If the held item ran out or was replaced by something that is not good food, the meal is
        // abandoned and the tick reports not eating.
        final ItemStack food = this.entity.getMainHandItem();
        final FoodProperties properties = MinecraftCompat.food(food);
        if (food.isEmpty() || properties == null
                || !EatFoodBehavior.isGoodFood(food)) {
            this.emergencyEatTicks = 0;
            return false;
        }
        if (!this.entity.isUsingItem()) this.entity.startUsingItem(InteractionHand.MAIN_HAND);
        this.emergencyEatTicks++;
        // Counter values in this branch run from 2 to 20, so the sound plays at 5, 9, 13 and 17.
        if ((this.emergencyEatTicks & 3) == 1) {
            // Eating sound every fourth tick.
            this.entity.playSound(food.getItem().getEatingSound(), 0.5F,
                    0.9F + this.entity.getRandom().nextFloat() * 0.2F);
        }
        // Finishing heals by the food's nutrition value directly, for example nutrition 6 restores
        // 6 health, and consumes one item.
        if (this.emergencyEatTicks >= EMERGENCY_EAT_TICKS) {
            final String ate = BuiltInRegistries.ITEM
                    .getKey(food.getItem()).getPath();
            final float before = this.entity.getHealth();
            this.entity.stopUsingItem();
            food.shrink(1);
            this.entity.heal(properties.nutrition());
            this.entity.playSound(SoundEvents.PLAYER_BURP, 0.5F, 1.0F);
            // Rearms after eating, since the meal left food in the main hand.
            this.entity.equipBestWeapon();
            this.emergencyEatTicks = 0;
            // A 40-tick cooldown prevents starting the next meal at once.
            this.nextEmergencyMealAt = time + 40L;
            LOGGER.info("[#{}] emergency meal: ate {} while retreating ({} -> {} hp)",
                    this.entity.getId(), ate, before, this.entity.getHealth());
            return true;
        }
        return true;
    }

    /**
     * Carries out one response; most defensive branches first interrupt work, travel and gathering
     * so other behaviours do not pull the entity away.
     */
    private void execute(final ServerLevel level, final CombatDecisionEngine.Response response,
                         final LivingEntity threat, final ProjectileDanger arrow,
                         final BlockPos dodge, final BlockPos cover) {
        switch (response) {
            case DODGE -> {
                this.interruptWork(level);
                // Without a safe side step, dodging falls back to the cached retreat destination.
                if (dodge != null) this.moveNow(dodge, DEFENSE_SPEED, threat);
                else if (threat != null) this.moveNow(this.retreatDestination(level, threat), DEFENSE_SPEED, threat);
            }
            case BLOCK -> {
                this.interruptWork(level);
                // Only off-hand use counts as blocking, so a main-hand use is stopped before
                // raising the shield.
                this.entity.equipShieldFromBag();
                // Faces the threat, or the projectile itself when the threat is null, so the
                // shield points the right way.
                this.face(threat != null ? threat : arrow == null ? null : arrow.projectile());
                if (this.entity.isUsingItem()
                        && this.entity.getUsedItemHand() != InteractionHand.OFF_HAND) {
                    this.entity.stopUsingItem();
                }
                if (!this.entity.isUsingItem()
                        && this.entity.getItemBySlot(EquipmentSlot.OFFHAND).getItem() == Items.SHIELD) {
                    this.entity.startUsingItem(InteractionHand.OFF_HAND);
                }
            }
            case EVADE_BLAST -> {
                this.interruptWork(level);
                // Drop the attack target and run; wall off the threat if stuck close.
                this.entity.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
                if (threat != null) {
                    final BlockPos dest = this.retreatDestination(level, threat);
                    // Flees at 1.9, faster than DEFENSE_SPEED; a failed path within 5 blocks (25
                    // squared) triggers a wall.
                    final boolean moved = this.moveNow(dest, 1.9F, threat);
                    if (!moved && this.entity.distanceToSqr(threat) <= 25.0) {
                        this.emergencyWall(level, threat);
                    }
                }
            }
            case TAKE_COVER -> {
                this.interruptWork(level);
                // Keeps its attack target only while it has a weapon and at least 70% health.
                if (!this.entity.hasUsableWeapon() || this.entity.getHealth() < this.entity.getMaxHealth() * 0.7F) {
                    this.entity.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
                }
                if (cover != null) this.moveNow(cover, DEFENSE_SPEED, threat);
                else if (threat != null) {
                    final boolean moved = this.moveNow(this.retreatDestination(level, threat), DEFENSE_SPEED, threat);
                    // When no cover exists and no path away can be found, a wall is built only
                    // while a projectile is incoming.
                    if (!moved && arrow != null) this.emergencyWall(level, threat);
                }
            }
            case RETREAT -> {
                this.interruptWork(level);
                this.entity.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
                if (threat != null) {
                    final boolean moved = this.moveNow(this.retreatDestination(level, threat), DEFENSE_SPEED, threat);
                    // Unable to move away and within 5 blocks: wall off the threat.
                    if (!moved && this.entity.distanceToSqr(threat) <= 25.0) {
                        this.emergencyWall(level, threat);
                    }
                }
            }
            case RANGED_KITE -> {
                this.keepTarget(threat);
                // Keeps the target but backs away once the threat is within 6 blocks (36 squared).
                if (threat != null && this.entity.distanceToSqr(threat) < 36.0) {
                    this.moveNow(this.retreatDestination(level, threat), DEFENSE_SPEED, threat);
                }
            }
            case CLOSE_ZIGZAG -> {
                this.keepTarget(threat);
                if (threat != null) {
                    final Vec3 toward = threat.position().subtract(this.entity.position());
                    if (toward.horizontalDistanceSqr() > 1.0E-4) {
                        // Strafe side flips every 8 game ticks, from the parity of time divided by
                        // 8.
                        final double side = (level.getGameTime() / 8L & 1L) == 0L ? 1.0 : -1.0;
                        // (-z, 0, x) is horizontal and perpendicular to the direction of the
                        // threat, scaled to a 0.10 velocity push.
                        final Vec3 strafe = new Vec3(-toward.z, 0.0, toward.x).normalize().scale(0.10 * side);
                        // The lane is checked 1.4 blocks along the strafe (0.10 times 14) and must
                        // be safe and within one block of our height before the push is applied.
                        final BlockPos lane = this.safeNear(level, this.entity.position().add(strafe.scale(14.0)));
                        if (lane != null && Math.abs(lane.getY() - this.entity.getBlockY()) <= 1) {
                            this.entity.setDeltaMovement(this.entity.getDeltaMovement().add(strafe));
                        }
                    }
                }
            }
            case MELEE_KITE -> {
                // Step back only while the attack cooldown runs.
                this.keepTarget(threat);
                // Backs off 2.5 blocks at speed 1.55 only when within 3.2 blocks while
                // ATTACK_COOLING_DOWN is set.
                if (threat != null && this.entity.distanceToSqr(threat) < 3.2 * 3.2
                        && this.entity.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_COOLING_DOWN)) {
                    final BlockPos step = this.shortStepAway(level, threat);
                    if (step != null) this.moveNow(step, 1.55F, threat);
                }
            }
            default -> {}
        }
    }

    /**
     * Rescans at most every 4 ticks and stores the filtered list for all readers until the next
     * scan.
     */
    private void refreshThreats(final ServerLevel level, final long time) {
        if (time < this.nextThreatScan) return;
        this.nextThreatScan = time + 4L;
        this.cachedThreats = level.getEntitiesOfClass(
                LivingEntity.class,
                this.entity.getBoundingBox().inflate(THREAT_SCAN_RANGE),
                this::isThreat);
    }

    private boolean isThreat(final LivingEntity candidate) {
        // The entity never counts itself, and dead candidates never count.
        if (candidate == this.entity || !candidate.isAlive()) return false;
        // Unseen candidates count only if they hurt us recently or are still remembered.
        if (!this.entity.getSensing().hasLineOfSight(candidate)
                && (candidate != this.entity.getLastHurtByMob()
                || this.entity.tickCount - this.entity.getLastHurtByMobTimestamp() >= 60)
                && (candidate != this.rememberedThreat
                || this.entity.level().getGameTime() >= this.rememberedThreatUntil)) return false;
        // Friendly OtherPlayerEntity instances are excluded before the Enemy check, and real
        // players count only when this entity is hostile and they are in neither creative nor
        // spectator mode.
        if (candidate instanceof final OtherPlayerEntity other) return !this.entity.isFriendlyTo(other);
        if (candidate instanceof final Player player) {
            return this.entity.isHostile() && !player.isCreative() && !player.isSpectator();
        }
        if (candidate instanceof Enemy) return true;
        // Non-Enemy mobs count when they target us, hurt us last, or are our brain's attack
        // target.
        if (candidate instanceof final Mob mob && mob.getTarget() == this.entity) return true;
        if (candidate == this.entity.getLastHurtByMob()) return true;
        return this.entity.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET)
                .filter(candidate::equals)
                .isPresent();
    }

    /**
     * Order of choice: the shooter of the incoming projectile, then the brain's attack target if
     * it is still a threat, then the nearest cached threat.
     */
    private LivingEntity selectThreat(final ProjectileDanger arrow) {
        // The shooter needs only shouldTarget, not line of sight, because its projectile already
        // proves it is attacking.
        if (arrow != null && arrow.owner() instanceof final LivingEntity shooter && this.shouldTarget(shooter)) {
            return shooter;
        }
        final LivingEntity remembered = this.entity.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET)
                .filter(LivingEntity::isAlive)
                .orElse(null);
        // The brain target must pass isThreat again so an unseen, long-forgotten target is not
        // reselected.
        if (remembered != null && this.isThreat(remembered) && this.combatCandidate(remembered)) return remembered;
        // Otherwise the nearest threat we can fight; creepers only with a bow.
        return this.cachedThreats.stream()
                .filter(LivingEntity::isAlive)
                .filter(this::combatCandidate)
                .min(Comparator.comparingDouble(this.entity::distanceToSqr))
                .orElse(null);
    }

    /**
     * Creepers are fought only with a bow and arrows; otherwise they are left to the blast-evasion
     * path.
     */
    private boolean combatCandidate(final LivingEntity candidate) {
        return !(candidate instanceof Creeper) || this.entity.hasBowAndArrows();
    }

    /**
     * Same friend and player rules as isThreat, but without the sight check, and any other living
     * entity counts.
     */
    private boolean shouldTarget(final LivingEntity candidate) {
        if (candidate == this.entity || !candidate.isAlive()) return false;
        if (candidate instanceof final OtherPlayerEntity other) return !this.entity.isFriendlyTo(other);
        if (candidate instanceof final Player player) {
            return this.entity.isHostile() && !player.isCreative() && !player.isSpectator();
        }
        return true;
    }

    /**
     * Returns the projectile that will arrive soonest, or null; projectiles of our own, of
     * friendly entities or of our owning player are ignored.
     */
    private ProjectileDanger incomingProjectile(final ServerLevel level) {
        final Vec3 center = this.entity.getBoundingBox().getCenter();
        ProjectileDanger best = null;
        for (final Projectile projectile : level.getEntitiesOfClass(
                Projectile.class,
                this.entity.getBoundingBox().inflate(PROJECTILE_SCAN_RANGE),
                p -> p.isAlive())) {
            final Entity owner = projectile.getOwner();
            if (owner == this.entity) continue;
            if (owner instanceof final OtherPlayerEntity other && this.entity.isFriendlyTo(other)) continue;
            if (owner instanceof final Player player
                    && this.entity.isOwned() && player == this.entity.getOwnerPlayer()) continue;
            final Vec3 velocity = projectile.getDeltaMovement();
            final Vec3 toSelf = center.subtract(projectile.position());
            // Hit radius is three quarters of our width plus the projectile width, at least 0.9;
            // for example a 0.6-wide body and a 0.5-wide projectile give 0.95.
            final double lethal = Math.max(0.9, this.entity.getBbWidth() * 0.75 + projectile.getBbWidth());
            final CombatDecisionEngine.ProjectileIntercept intercept = CombatDecisionEngine.projectileIntercept(
                    toSelf.x, toSelf.y, toSelf.z, velocity.x, velocity.y, velocity.z, 14.0, lethal);
            if (!intercept.incoming()) continue;
            final ProjectileDanger danger = new ProjectileDanger(
                    projectile,
                    owner,
                    intercept.ticks(),
                    intercept.missDistance());
            // Keeps the smallest ticks value, so the most urgent projectile wins.
            if (best == null || danger.ticks() < best.ticks()) best = danger;
        }
        return best;
    }

    /**
     * Looks for a safe spot 3.5 blocks to either side of the projectile's horizontal path,
     * returning null when both sides are unsafe.
     */
    private BlockPos dodgeDestination(final ServerLevel level, final ProjectileDanger danger) {
        final Vec3 velocity = danger.projectile().getDeltaMovement();
        Vec3 side = new Vec3(-velocity.z, 0.0, velocity.x);
        // A nearly vertical projectile has no horizontal heading, so the side is taken
        // perpendicular to the line toward the projectile instead.
        if (side.horizontalDistanceSqr() < 1.0E-5) {
            final Vec3 toProjectile = danger.projectile().position().subtract(this.entity.position());
            side = new Vec3(-toProjectile.z, 0.0, toProjectile.x);
        }
        if (side.horizontalDistanceSqr() < 1.0E-5) return null;
        side = side.normalize();
        final BlockPos positive = this.safeNear(level, this.entity.position().add(side.scale(3.5)));
        final BlockPos negative = this.safeNear(level, this.entity.position().subtract(side.scale(3.5)));
        if (positive == null) return negative;
        if (negative == null) return positive;
        final LivingEntity threat = danger.owner() instanceof final LivingEntity shooter ? shooter : null;
        // When both sides are safe the higher safety score wins, and ties go to the positive side.
        return this.scoreSafety(positive, threat) >= this.scoreSafety(negative, threat) ? positive : negative;
    }

    /**
     * Searches rings of radius 2 to 9 around us, 16 angles and 3 heights each, for a safe block
     * the threat cannot see into.
     */
    private BlockPos coverDestination(final ServerLevel level, final LivingEntity threat, final long time) {
        if (threat == null) return null;
        // The cached cover is reused within its 15-tick window only while it remains safe and
        // hidden.
        if (time < this.coverValidUntil && this.cachedCover != null
                && this.safe(level, this.cachedCover) && this.blocksSight(level, threat, this.cachedCover)) {
            return this.cachedCover;
        }
        this.coverValidUntil = time + 15L;
        this.cachedCover = null;
        double bestScore = -Double.MAX_VALUE;
        final BlockPos origin = this.entity.blockPosition();
        for (int radius = 2; radius <= 9; radius++) {
            for (int step = 0; step < 16; step++) {
                final double angle = Math.PI * 2.0 * step / 16.0;
                final int x = origin.getX() + (int) Math.round(Math.cos(angle) * radius);
                final int z = origin.getZ() + (int) Math.round(Math.sin(angle) * radius);
                for (int vertical = -1; vertical <= 1; vertical++) {
                    final BlockPos candidate = new BlockPos(x, origin.getY() + vertical, z);
                    if (!this.safe(level, candidate) || !this.blocksSight(level, threat, candidate)) continue;
                    // The score is the safety score minus 0.18 per squared block of distance; a
                    // spot 3 blocks away on the same level loses 1.62.
                    final double score = this.scoreSafety(candidate, threat)
                            - candidate.distSqr(origin) * 0.18;
                    if (score > bestScore) {
                        bestScore = score;
                        this.cachedCover = candidate;
                    }
                }
            }
            // Once any cover is found the search stops after radius 5 at the latest; without one
            // it keeps widening up to radius 9.
            if (this.cachedCover != null && radius >= 5) break;
        }
        return this.cachedCover;
    }

    /**
     * Casts a ray from the threat's eyes to where our eyes would be at the destination; any block
     * collider on the way counts as cover, and fluids are ignored.
     */
    private boolean blocksSight(final ServerLevel level, final LivingEntity threat, final BlockPos destination) {
        final Vec3 destinationEye = Vec3.atBottomCenterOf(destination).add(0.0, this.entity.getEyeHeight(), 0.0);
        return level.clip(new ClipContext(
                threat.getEyePosition(),
                destinationEye,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                this.entity)).getType() != HitResult.Type.MISS;
    }

    /**
     * Reuses the last retreat spot for up to 30 ticks while the threat is the same, the spot is
     * still safe, and the spot is farther from the threat than we currently are.
     */
    private BlockPos retreatDestination(final ServerLevel level, final LivingEntity threat) {
        final long time = level.getGameTime();
        if (this.escapeFrom == threat && this.escapeDestination != null && time < this.escapeRecheckAt
                && this.safe(level, this.escapeDestination)
                && threat.distanceToSqr(Vec3.atBottomCenterOf(this.escapeDestination)) > this.entity.distanceToSqr(threat)) {
            return this.escapeDestination;
        }
        this.escapeFrom = threat;
        this.escapeDestination = this.chooseRetreatDestination(level, threat);
        this.escapeRecheckAt = time + 30L;
        return this.escapeDestination;
    }

    /**
     * Tries home first, then a random position away from the threat, then a point 12 blocks
     * straight away, and finally our own block.
     */
    private BlockPos chooseRetreatDestination(final ServerLevel level, final LivingEntity threat) {
        final BlockPos home = this.entity.homePos().orElse(null);
        // Home qualifies only when the hut is safe, we are more than 2 blocks from it (4 squared),
        // the threat is more than 8 blocks from it (64 squared), and it is farther from the threat
        // than we are.
        if (home != null
                && this.entity.hutIsSafe()
                && this.entity.distanceToSqr(Vec3.atCenterOf(home)) > 4.0
                && threat.distanceToSqr(Vec3.atCenterOf(home)) > 64.0) {
            final BlockPos safeHome = this.safeNear(level, Vec3.atBottomCenterOf(home));
            if (safeHome != null && threat.distanceToSqr(Vec3.atBottomCenterOf(safeHome)) > this.entity.distanceToSqr(threat)) {
                return safeHome;
            }
        }
        // Asks for a random position up to 16 blocks horizontally and 7 vertically away from the
        // threat's position.
        final Vec3 random = DefaultRandomPos.getPosAway(this.entity, 16, 7, threat.position());
        if (random != null) {
            final BlockPos safeRandom = this.safeNear(level, random);
            if (safeRandom != null) return safeRandom;
        }
        Vec3 direction = this.entity.position().subtract(threat.position());
        // When standing exactly on the threat, the direction becomes the reverse of where we are
        // looking.
        if (direction.horizontalDistanceSqr() < 1.0E-4) direction = this.entity.getLookAngle().reverse();
        final BlockPos fallback = this.safeNear(
                level,
                this.entity.position().add(new Vec3(direction.x, 0.0, direction.z).normalize().scale(12.0)));
        return fallback == null ? this.entity.blockPosition() : fallback;
    }

    private BlockPos shortStepAway(final ServerLevel level, final LivingEntity threat) {
        final Vec3 direction = this.entity.position().subtract(threat.position());
        // Returns null when the threat stands on our horizontal position, since no away direction
        // exists.
        if (direction.horizontalDistanceSqr() < 1.0E-4) return null;
        return this.safeNear(
                level,
                this.entity.position().add(new Vec3(direction.x, 0.0, direction.z).normalize().scale(2.5)));
    }

    /**
     * Tries the wanted block, then one above, then one below, and returns the first safe one or
     * null.
     */
    private BlockPos safeNear(final ServerLevel level, final Vec3 wanted) {
        final BlockPos origin = BlockPos.containing(wanted);
        for (final int vertical : new int[]{0, 1, -1}) {
            final BlockPos candidate = origin.offset(0, vertical, 0);
            if (this.safe(level, candidate)) return candidate;
        }
        return null;
    }

    /**
     * A block is safe when feet and head spaces are passable and free of fluid and the floor is
     * standable and not magma, cactus or a campfire.
     */
    private boolean safe(final ServerLevel level, final BlockPos feet) {
        if (!MiningUtil.isPassable(level, feet) || !MiningUtil.isPassable(level, feet.above())
                || !MiningUtil.isStandable(level, feet.below())) return false;
        if (!level.getFluidState(feet).isEmpty() || !level.getFluidState(feet.above()).isEmpty()) return false;
        final BlockState floor = level.getBlockState(feet.below());
        return !floor.is(Blocks.MAGMA_BLOCK) && !floor.is(Blocks.CACTUS)
                && !floor.is(Blocks.CAMPFIRE) && !floor.is(Blocks.SOUL_CAMPFIRE);
    }

    private double scoreSafety(final BlockPos pos, final LivingEntity threat) {
        // Each block of height difference costs 3, each squared block of distance from the threat
        // adds 0.12, and being within 4 blocks of a safe home adds 25; for example one block up
        // and 10 blocks from the threat scores -3 + 12 = 9.
        double score = -Math.abs(pos.getY() - this.entity.getY()) * 3.0;
        if (threat != null) score += pos.distSqr(threat.blockPosition()) * 0.12;
        final BlockPos home = this.entity.homePos().orElse(null);
        if (home != null && this.entity.hutIsSafe() && pos.distSqr(home) < 16.0) score += 25.0;
        return score;
    }

    /**
     * Returns whether the entity is moving; the walk and look memories are refreshed on every
     * call, but a new path is only issued for a new destination or after 10 ticks.
     */
    private boolean moveNow(final BlockPos destination, final float speed, final LivingEntity look) {
        // While falling, cancel horizontal motion instead of walking.
        if (this.entity.isFallRecoveryActive() || (!this.entity.onGround() && this.entity.fallDistance > 2.0F)) {
            this.entity.getNavigation().stop();
            final Vec3 velocity = this.entity.getDeltaMovement();
            this.entity.setDeltaMovement(0.0, velocity.y, 0.0);
            return false;
        }
        BehaviorUtils.setWalkAndLookTargetMemories(this.entity, destination, speed, 0);
        this.face(look);
        final long gameTime = this.entity.level().getGameTime();
        if (destination.equals(this.commandedDestination) && gameTime < this.nextPathAt) {
            // Same destination requested recently: report whether the path is still running.
            return !this.entity.getNavigation().isDone();
        }
        this.commandedDestination = destination;
        this.nextPathAt = gameTime + 10L;
        final boolean moved = this.entity.getNavigation().moveTo(
                destination.getX() + 0.5, destination.getY(), destination.getZ() + 0.5, speed);
        this.entity.setSprinting(moved);
        return moved;
    }

    /**
     * Stops exclusive actions and active travel and drops the gather target, so work cannot resume
     * in the middle of a fight.
     */
    private void interruptWork(final ServerLevel level) {
        this.entity.stopExclusiveAction(level);
        if (this.entity.getTraveler().isActive()) this.entity.getTraveler().stop(level);
        this.entity.getBrain().eraseMemory(ModMemories.GATHER_TARGET.get());
    }

    /**
     * Sets the target in both the brain memory and the mob target field, but only when canPursue
     * allows it.
     */
    private void keepTarget(final LivingEntity target) {
        if (!this.canPursue(target)) return;
        this.entity.getBrain().setMemory(MemoryModuleType.ATTACK_TARGET, target);
        this.entity.setTarget(target);
    }

    /**
     * Sets both the look control and the LOOK_TARGET memory so the brain keeps facing the same
     * entity.
     */
    private void face(final Entity target) {
        if (target == null) return;
        this.entity.getLookControl().setLookAt(target, 60.0F, 60.0F);
        this.entity.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, new EntityTracker(target, true));
    }

    /**
     * A shield in the bag counts too, since BLOCK equips it from the bag before raising it.
     */
    private boolean hasShield() {
        return this.entity.getItemBySlot(EquipmentSlot.OFFHAND).getItem() == Items.SHIELD
                || this.entity.countItems(stack -> stack.getItem() == Items.SHIELD) > 0;
    }

    /**
     * Uses the same ranges as explosivePriority, so a threat picked some other way still counts as
     * explosive.
     */
    private boolean explosionImminent(final LivingEntity threat,
                                      final ThreatKnowledge.Entry learned,
                                      final double distance,
                                      final boolean hasBow) {
        if (threat instanceof final Creeper creeper) {
            final boolean lit = creeper.isIgnited() || creeper.getSwelling(0) > 0;
            return distance <= (lit ? 14.0 : hasBow ? 5.5 : 12.0);
        }
        return learned != null && learned.explosive() && distance <= 8.0;
    }

    // Places up to two filler blocks on the side facing the threat, at most once every 20 ticks.
    private void emergencyWall(final ServerLevel level, final LivingEntity threat) {
        final long time = level.getGameTime();
        // Needs at least one filler block and never builds inside a safe hut.
        if (time < this.nextWallAt || MiningUtil.countFillers(this.entity) < 1) return;
        if (this.entity.isInsideSafeHut()) return;
        this.nextWallAt = time + 20L;
        final Vec3 from = threat.position().subtract(this.entity.position());
        // Uses the dominant horizontal axis toward the threat; on a tie between x and z the z axis
        // is used.
        final Direction out = Math.abs(from.x) > Math.abs(from.z)
                ? (from.x > 0 ? Direction.EAST : Direction.WEST)
                : (from.z > 0 ? Direction.SOUTH : Direction.NORTH);
        final BlockPos base = this.entity.blockPosition().relative(out);
        // If the lower block was placed, the upper one is tried only if fillers remain; if the
        // lower failed, the upper is still tried.
        final boolean floor = MiningUtil.placeFiller(this.entity, level, base);
        if (floor && MiningUtil.countFillers(this.entity) > 0) {
            MiningUtil.placeFiller(this.entity, level, base.above());
        } else if (!floor) {
            MiningUtil.placeFiller(this.entity, level, base.above());
        }
    }

    /**
     * Within 100 ticks of being hit, and at most every 20 ticks, hands the threat to friendly
     * allies within 16 blocks.
     */
    private void alertAllies(final ServerLevel level, final LivingEntity threat, final long time) {
        if (threat == null || time > this.allyAlertUntil || time < this.nextAllyAlert) return;
        this.nextAllyAlert = time + 20L;
        for (final OtherPlayerEntity ally : level.getEntitiesOfClass(
                OtherPlayerEntity.class,
                this.entity.getBoundingBox().inflate(16.0),
                other -> other != this.entity && other.isAlive()
                        && this.entity.isFriendlyTo(other))) {
            // An ally helps only above 70% health, with a melee weapon or a bow, when it can
            // pursue the threat and has no target yet.
            final boolean capable = ally.getHealth() > ally.getMaxHealth() * 0.7F
                    && (ally.hasUsableWeapon() || ally.hasBowAndArrows());
            if (capable && ally.canPursueCombatTarget(threat)
                    && !ally.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET)) {
                ally.getBrain().setMemory(MemoryModuleType.ATTACK_TARGET, threat);
                ally.setTarget(threat);
            }
        }
    }

    /**
     * Lowers only an off-hand item use, and only when no attack target remains, so fighting is not
     * interrupted.
     */
    private void lowerEmergencyShield() {
        if (this.entity.isUsingItem()
                && this.entity.getUsedItemHand() == InteractionHand.OFF_HAND
                && !this.entity.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET)) {
            this.entity.stopUsingItem();
        }
    }

    /**
     * The response and reason update on every call, but logging is limited to one change per 20
     * ticks, so quick changes can go unlogged.
     */
    private void changeResponse(final CombatDecisionEngine.Response next, final String why,
                                final long time, final LivingEntity threat) {
        if (next != this.response && time >= this.nextResponseLog) {
            LOGGER.info("[#{}] combat response: {} -> {} ({}) | tick={} pos={} threat={} distance={}",
                    this.entity.getId(),
                    this.response,
                    next,
                    why,
                    time,
                    this.entity.blockPosition().toShortString(),
                    threat == null ? "-" : typeKey(threat) + "#" + threat.getId(),
                    threat == null ? "-" : String.format(Locale.ROOT, "%.1f", this.entity.distanceTo(threat)));
            this.nextResponseLog = time + 20L;
        }
        this.response = next;
        this.reason = why;
    }

    /**
     * Registry id of the entity type, for example "minecraft:zombie"; all knowledge entries are
     * keyed by it.
     */
    private static String typeKey(final LivingEntity entity) {
        return BuiltInRegistries.ENTITY_TYPE
                .getKey(entity.getType()).toString();
    }

    /**
     * Snapshot of the soonest incoming projectile; ticks is compared to pick it and passed to the
     * decision engine.
     */
    private record ProjectileDanger(
            Projectile projectile,
            Entity owner,
            double ticks,
            double missDistance) {}
}
