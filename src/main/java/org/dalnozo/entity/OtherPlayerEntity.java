/*
 * A server-side humanoid mob that lives like a player. It keeps a 36-slot bag, claims and builds a
 * home hut, gathers and mines, trades with players, joins settlements and can be recruited as a
 * companion. Each server step, customServerAiStep runs the physical safety checks and the idle and
 * mining timers first. It then either holds still for a trading player, or recomputes the evolved
 * intent, ticks the brain and runs the post-brain water, combat, social and stuck checks. Brain
 * behaviours read their goals from this class and share one exclusive-action slot, which combat
 * survival can veto. Many answers are cached by game time and must be invalidated when the world
 * changes, and the whole state round-trips through addAdditionalSaveData and
 * readAdditionalSaveData.
 */
package org.dalnozo.entity;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.mojang.datafixers.util.Pair;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Dynamic;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.BehaviorControl;
import net.minecraft.world.entity.ai.behavior.DoNothing;
import net.minecraft.world.entity.ai.behavior.GoToWantedItem;
import net.minecraft.world.entity.ai.behavior.InteractWithDoor;
import net.minecraft.world.entity.ai.behavior.LookAtTargetSink;
import net.minecraft.world.entity.ai.behavior.MoveToTargetSink;
import net.minecraft.world.entity.ai.behavior.RandomStroll;
import net.minecraft.world.entity.ai.behavior.RunOne;
import net.minecraft.world.entity.ai.behavior.SetEntityLookTarget;
import net.minecraft.world.entity.ai.behavior.SetWalkTargetFromAttackTargetIfTargetOutOfReach;
import net.minecraft.world.entity.ai.behavior.StartAttacking;
import net.minecraft.world.entity.ai.behavior.StopAttackingIfTargetInvalid;
import net.minecraft.world.entity.ai.behavior.StrollAroundPoi;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensor;
import net.minecraft.world.entity.ai.sensing.SensorType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.dalnozo.Config;
import org.dalnozo.ai.MiningUtil;
import org.dalnozo.ai.path.Traveler;
import org.dalnozo.compat.MinecraftCompat;
import org.dalnozo.entity.behavior.AcquireTargetBehavior;
import org.dalnozo.entity.behavior.BreedAnimalsBehavior;
import org.dalnozo.entity.behavior.BuildSharedBehavior;
import org.dalnozo.entity.behavior.BuildShelterBehavior;
import org.dalnozo.entity.behavior.CampBehavior;
import org.dalnozo.entity.behavior.ClaimHomePosition;
import org.dalnozo.entity.behavior.CraftBehavior;
import org.dalnozo.entity.behavior.DepositItemsBehavior;
import org.dalnozo.entity.behavior.DigStaircaseBehavior;
import org.dalnozo.entity.behavior.EatFoodBehavior;
import org.dalnozo.entity.behavior.ExclusiveBehaviorControl;
import org.dalnozo.entity.behavior.FarmBehavior;
import org.dalnozo.entity.behavior.FindGatherTarget;
import org.dalnozo.entity.behavior.FollowLeaderBehavior;
import org.dalnozo.entity.behavior.FollowOwnerBehavior;
import org.dalnozo.entity.behavior.FoundSettlementBehavior;
import org.dalnozo.entity.behavior.GatherBehavior;
import org.dalnozo.entity.behavior.GuardBehavior;
import org.dalnozo.entity.behavior.HaulBehavior;
import org.dalnozo.entity.behavior.HoleUpBehavior;
import org.dalnozo.entity.behavior.MakeRoomBehavior;
import org.dalnozo.entity.behavior.MeleeAttackBehavior;
import org.dalnozo.entity.behavior.PlantSaplingBehavior;
import org.dalnozo.entity.behavior.RaidBehavior;
import org.dalnozo.entity.behavior.RangedAttackBehavior;
import org.dalnozo.entity.behavior.RecoverDropsBehavior;
import org.dalnozo.entity.behavior.ReturnHomeBehavior;
import org.dalnozo.entity.behavior.ReturnToSurfaceBehavior;
import org.dalnozo.entity.behavior.SeekCompanyBehavior;
import org.dalnozo.entity.behavior.SeekCraftingTableBehavior;
import org.dalnozo.entity.behavior.SharedBlueprints;
import org.dalnozo.entity.behavior.ShelterBlueprint;
import org.dalnozo.entity.behavior.SleepBehavior;
import org.dalnozo.entity.behavior.SmeltBehavior;
import org.dalnozo.entity.behavior.StartHuntingBehavior;
import org.dalnozo.entity.behavior.TameWolfBehavior;
import org.dalnozo.entity.behavior.TradeBehavior;
import org.dalnozo.entity.behavior.WithdrawBehavior;
import org.dalnozo.entity.combat.CombatSurvivalController;
import org.dalnozo.entity.system.ActionAttemptTracker;
import org.dalnozo.entity.system.InventorySnapshot;
import org.dalnozo.entity.system.RecipeGoalPlanner;
import org.dalnozo.entity.system.ResourcePlan;
import org.dalnozo.entity.system.ResourcePlans;
import org.dalnozo.entity.system.ResourceType;
import org.dalnozo.entity.system.StorageNetwork;
import org.dalnozo.entity.system.StoreRequest;
import org.dalnozo.event.WolfEvents;
import org.dalnozo.evo.EvolutionConfig;
import org.dalnozo.evo.GenePool;
import org.dalnozo.evo.Genome;
import org.dalnozo.evo.MacroAction;
import org.dalnozo.evo.Policy;
import org.dalnozo.evo.Rule;
import org.dalnozo.evo.RuleSetPolicy;
import org.dalnozo.evo.SensorSnapshot;
import org.dalnozo.evo.Sensors;
import org.dalnozo.registry.ModMemories;
import org.dalnozo.social.Graves;
import org.dalnozo.social.IdolBuilder;
import org.dalnozo.social.NpcChat;
import org.dalnozo.social.SettlementTasks;
import org.dalnozo.social.Settlements;
import org.slf4j.Logger;

/**
 * Implements Merchant so a player can open the vanilla trading screen against this mob. The offers
 * are rebuilt from the bag's surplus each time a screen is opened.
 */
public class OtherPlayerEntity extends PathfinderMob implements Merchant {
	public static final Logger LOGGER = LogUtils.getLogger();
	/**
	 * dumpDebugState runs once every DEBUG_INTERVAL server steps, counted by debugTick, and only
	 * while Config.debugLogging is set.
	 */
	private static final int DEBUG_INTERVAL = 100;
	private int debugTick = 0;
	/**
	 * Long-range movement helper. The lava and drowning handlers stop it, the water-crossing push
	 * steers toward its destination, and the stuck watchdog nudges it instead of clearing brain
	 * targets while it is active.
	 */
	private final Traveler traveler = new Traveler(this);

	public Traveler getTraveler() {
		return traveler;
	}

	/**
	 * The behaviour, wrapped by exclusive(), that currently owns movement, or null. Wrapped
	 * behaviours must pass canClaimExclusiveAction before running, so at most one of them drives
	 * the body at a time.
	 */
	private BehaviorControl<OtherPlayerEntity> exclusiveAction;
	private final ActionAttemptTracker actionAttempts = new ActionAttemptTracker();
	private final CombatSurvivalController combatSurvival = new CombatSurvivalController(this);

	/**
	 * A holder whose status is no longer RUNNING is dropped here lazily, so a behaviour that ended
	 * without releasing its claim cannot block the others. Combat survival overrides everything:
	 * while it controls movement, even the current holder gets false.
	 */
	public boolean canClaimExclusiveAction(BehaviorControl<OtherPlayerEntity> action) {
		if (exclusiveAction != null && exclusiveAction.getStatus() != Behavior.Status.RUNNING)
			exclusiveAction = null;
		// Re-claiming by the current holder is allowed, so a running behaviour can keep asking
		// every tick without locking itself out.
		return !combatSurvival.controlsMovement() && (exclusiveAction == null || exclusiveAction == action);
	}

	public boolean canPursueCombatTarget(LivingEntity target) {
		return combatSurvival.canPursue(target);
	}

	/**
	 * Never steals the slot: if another behaviour holds it, the call silently does nothing.
	 * Callers should therefore check canClaimExclusiveAction first.
	 */
	public void claimExclusiveAction(BehaviorControl<OtherPlayerEntity> action) {
		if (exclusiveAction == null || exclusiveAction == action) exclusiveAction = action;
	}

	/**
	 * Only the holder can release. A stale release from a behaviour that already lost the slot is
	 * a no-op, so it cannot free someone else's claim.
	 */
	public void releaseExclusiveAction(BehaviorControl<OtherPlayerEntity> action) {
		if (exclusiveAction == action) exclusiveAction = null;
	}

	public String exclusiveActionLabel() {
		BehaviorControl<OtherPlayerEntity> action = exclusiveAction;
		// Shows "-" both for an empty slot and for a holder that has stopped but has not yet been
		// cleared lazily.
		return action != null && action.getStatus() == Behavior.Status.RUNNING ? action.debugString() : "-";
	}

	/**
	 * The slot is cleared before doStop is called. If the stopped behaviour calls
	 * releaseExclusiveAction during its own stop, that call then finds the slot empty and does
	 * nothing.
	 */
	public void stopExclusiveAction(ServerLevel level) {
		BehaviorControl<OtherPlayerEntity> action = exclusiveAction;
		exclusiveAction = null;
		if (action != null && action.getStatus() == Behavior.Status.RUNNING)
			action.doStop(level, this, level.getGameTime());
	}

	/**
	 * Every IDLE behaviour is wrapped in this except three: EatFoodBehavior, CraftBehavior and
	 * MakeRoomBehavior. Those three can run alongside whichever behaviour holds the slot.
	 */
	private static BehaviorControl<OtherPlayerEntity> exclusive(BehaviorControl<? super OtherPlayerEntity> behavior) {
		return new ExclusiveBehaviorControl(behavior);
	}

	public ActionAttemptTracker actionAttempts() {
		return actionAttempts;
	}

	/**
	 * Stays SURVIVOR only until finalizeSpawn rolls a weighted random personality or a save
	 * restores one. Most stats and permissions are read from it.
	 */
	private Personality personality = Personality.SURVIVOR;
	private String gamertag = null;
	/**
	 * Raider growth cap. Each point of power adds 1 to base max health and 0.5 to base attack
	 * damage in applyPersonality.
	 */
	private static final int MAX_POWER = 10;
	private int power = 0;
	private Genome genome = null;
	private Policy policy = null;
	/**
	 * Game time of spawn. Survival seconds for fitness and describeGenes are measured from here.
	 */
	private long bornGameTime = 0;
	/**
	 * Set only by recomputeIntent. It stays null whenever evolution is off or no genome or policy
	 * exists.
	 */
	private MacroAction currentIntent = null;
	private Set<MacroAction> allowedIntents = null;
	/**
	 * These lifetime counters feed computeFitness, and kills and tasks also feed clout. All are
	 * persisted, so they survive reloads.
	 */
	private int resourcesBankedLifetime = 0;
	private int resourcesCollectedLifetime = 0;
	private int resourcesSmeltedLifetime = 0;
	private int killsLifetime = 0;
	private float healedLifetime = 0;
	/**
	 * A null owner means the mob is not a companion. Recruiting sets it permanently; nothing here
	 * clears it.
	 */
	private UUID owner = null;
	private boolean following = true;

	public boolean isOwned() {
		return owner != null;
	}

	public boolean isOwnedBy(Player p) {
		return p != null && p.getUUID().equals(owner);
	}

	public boolean isFollowing() {
		return following;
	}

	public Player getOwnerPlayer() {
		// Returns null when the owner is not present in this mob's current level, so callers must
		// handle an offline or other-dimension owner.
		return owner == null ? null : level().getPlayerByUUID(owner);
	}

	public Personality getPersonality() {
		return personality;
	}

	public String getGamertag() {
		// Falls back to "#" plus the four-hex-digit shortId, which is what shows before
		// applyPersonality has generated a name.
		return gamertag != null ? gamertag : "#" + shortId();
	}

	/**
	 * Range 0 to 1. tickSocial raises it when alone and drains it in company.
	 */
	private float loneliness = 0;
	/**
	 * -1 means no band. The bandSettled, bandCommunal and bandCenter mirrors below are refreshed
	 * from the settlement every 40 ticks in tickSocial.
	 */
	private int bandId = -1;
	/**
	 * Game time at which a MOLE turns RAIDER. 0 disables the betrayal, which betray sets after
	 * firing.
	 */
	private long moleTurnsAt = 0;
	private boolean bandSettled = false;
	private boolean bandCommunal = false;
	private BlockPos bandCenter = null;
	/**
	 * While set, wantsToPickUp refuses everything.
	 */
	private boolean recovering = false;
	private boolean campResting = false;
	private long lastFlexAt = 0;
	/**
	 * Target of a hunt the mob chose itself, with its expiry. tickNightSafety cancels the attack
	 * once the expiry passes or the target gets more than 32 blocks away.
	 */
	private UUID electiveHuntTarget = null;
	private long electiveHuntExpiresAt = 0;
	/**
	 * -1 means no settlement task. taskRetryAt is the earliest game time tickSocial may claim a
	 * new one.
	 */
	private int taskId = -1;
	private long taskRetryAt = 0;
	private int tasksCompletedLifetime = 0;
	/**
	 * cachedTask is valid only for the game tick in taskCacheTick, so activeTask re-validates the
	 * claim at most once per tick.
	 */
	private Settlements.Settlement cachedSettlement = null;
	private Settlements.Task cachedTask = null;
	private long taskCacheTick = -1;
	/**
	 * While set, intentAllows rejects every macro action except FARM.
	 */
	private boolean farmWorkActive = false;

	public int getTaskId() {
		return taskId;
	}

	/**
	 * Backs off 6000 ticks, five minutes at 20 ticks per second, before tickSocial may claim
	 * another task.
	 */
	public void clearTask() {
		taskId = -1;
		cachedTask = null;
		taskRetryAt = level().getGameTime() + 6000;
	}

	public int tasksCompleted() {
		return tasksCompletedLifetime;
	}

	/**
	 * Re-resolves when the cache is empty or belongs to a different band id. On the client it
	 * resolves to null, because settlement data lives on the server.
	 */
	public Settlements.Settlement settlement() {
		if (!hasBand()) return null;
		if (cachedSettlement == null || cachedSettlement.id != bandId)
			cachedSettlement = level() instanceof ServerLevel sl
					? Settlements.get(sl.getServer()).get(bandId)
					: null;
		return cachedSettlement;
	}

	/**
	 * The lookup also validates the claim. If the task is gone or its claimedBy no longer matches
	 * this mob's UUID, taskId is reset to -1 and null is returned from then on.
	 */
	public Settlements.Task activeTask() {
		if (taskId < 0 || !hasBand()) return null;
		long now = level().getGameTime();
		// Repeated calls within one tick reuse the cached answer, including a null.
		if (taskCacheTick == now) return cachedTask;
		taskCacheTick = now;
		Settlements.Settlement s = settlement();
		Settlements.Task t = s == null ? null : s.task(taskId);
		if (t == null || !getUUID().equals(t.claimedBy)) {
			taskId = -1;
			cachedTask = null;
		} else cachedTask = t;
		return cachedTask;
	}

	public boolean hasTask() {
		return activeTask() != null;
	}

	public boolean hasTask(Settlements.TaskType type) {
		Settlements.Task t = activeTask();
		return t != null && t.type == type;
	}

	/**
	 * Non-null only for a STOCK task, looked up in SettlementTasks.RESOURCES by the task's what
	 * key.
	 */
	public SettlementTasks.Resource stockingResource() {
		Settlements.Task t = activeTask();
		if (t == null || t.type != Settlements.TaskType.STOCK) return null;
		return SettlementTasks.RESOURCES.get(t.what);
	}

	public boolean isStockTaskItem(ItemStack stack) {
		SettlementTasks.Resource r = stockingResource();
		return r != null && r.item().test(stack);
	}

	/**
	 * Waits until a full trip's worth sits above the reserve. For example, with keep 8 and perTrip
	 * 16 the mob starts delivering once it carries 24.
	 */
	public boolean wantsToDeliver() {
		SettlementTasks.Resource r = stockingResource();
		return r != null && countItems(r.item()) >= r.keep() + r.perTrip();
	}

	/**
	 * Ignores non-STOCK tasks and non-positive counts. The amount may go below zero, and the saved
	 * data is marked dirty so the change is persisted.
	 */
	public void reportDelivered(int n) {
		Settlements.Task t = activeTask();
		if (t == null || t.type != Settlements.TaskType.STOCK || n <= 0) return;
		t.amount -= n;
		if (level() instanceof ServerLevel sl) Settlements.get(sl.getServer()).setDirty();
	}

	/**
	 * Uses the same 6000-tick backoff as clearTask, and also bumps the lifetime task count.
	 */
	public void onTaskCompleted(Settlements.Task t) {
		tasksCompletedLifetime++;
		taskId = -1;
		cachedTask = null;
		taskRetryAt = level().getGameTime() + 6000;
	}

	/**
	 * A HOME memory in another dimension is treated as no home here, and likewise by most other
	 * home checks in this class.
	 */
	public Optional<BlockPos> homePos() {
		return getBrain().getMemory(MemoryModuleType.HOME)
				.filter(h -> h.dimension().equals(level().dimension()))
				.map(GlobalPos::pos);
	}

	/**
	 * Empty unless the band is settled and its dimension matches the mob's current one.
	 */
	public List<BlockPos> sharedChests() {
		Settlements.Settlement s = settlement();
		if (s == null || !s.settled || !s.dimension.equals(level().dimension()))
			return List.of();
		return SharedBlueprints.sharedChests(s);
	}

	/**
	 * Covers this mob's own hut, the huts of nearby NPCs (whose list includes the settlement hall
	 * and field anchors) and the settlement's shared structures. isProtectedByOtherShelter is the
	 * same test without the own-hut part and without the raider bypass.
	 */
	public boolean isProtectedStructureCell(BlockPos pos) {
		if (isOwnShelterBlock(pos)) return true;
		for (BlockPos home : otherClaimedHomes())
			if (ShelterBlueprint.isShelterBlock(home, pos)) return true;
		Settlements.Settlement s = settlement();
		return s != null && SharedBlueprints.isStructureCell(s, pos);
	}

	/**
	 * Prefers the settlement's "field" structure when the band is settled here and the field lies
	 * within 96 blocks of home. A missing home also counts as close. For example, a field 100
	 * blocks from home fails 10000 <= 9216, and the home is used instead.
	 */
	public BlockPos farmAnchor() {
		BlockPos home = homePos().orElse(null);
		Settlements.Settlement s = settlement();
		if (s != null && s.settled && s.dimension.equals(level().dimension())) {
			BlockPos field = s.structures.get("field");
			if (field != null && (home == null
					|| field.distSqr(home) <= 96 * 96))
				return field;
		}
		return home;
	}

	/**
	 * True when the farm anchor is the shared field. This includes the homeless case, where the
	 * field is compared against null.
	 */
	public boolean farmsSharedField() {
		BlockPos anchor = farmAnchor();
		return anchor != null && !anchor.equals(homePos().orElse(null));
	}

	public boolean isFarmWorkActive() {
		return farmWorkActive;
	}

	public void setFarmWorkActive(boolean active) {
		farmWorkActive = active;
	}

	/**
	 * By day, while the claimed hut is structurally unfinished, gather-goal selection skips
	 * underground goals so the mob stays to build.
	 */
	public boolean homeFirstActive() {
		return Config.homeFirst && hasHomeClaimed() && needsShelterStructure() && level().isDay();
	}

	private long surfaceStalledSince = -1;

	/**
	 * Repeated stalled reports keep the first timestamp, so the 600-tick window in
	 * wantsSurfaceWorkFirst measures from when stalling began.
	 */
	public void markSurfaceGoalStalled(boolean stalled) {
		if (!stalled)
			surfaceStalledSince = -1;
		else if (surfaceStalledSince < 0)
			surfaceStalledSince = level().getGameTime();
	}

	/**
	 * Surface goals take precedence until they have been stalled for 600 ticks, which is 30
	 * seconds. Underground goals and no goal always give false.
	 */
	public boolean wantsSurfaceWorkFirst() {
		GatherGoal goal = getCurrentGatherGoal();
		if (goal == null || goal.underground()) return false;
		return surfaceStalledSince < 0 || level().getGameTime() - surfaceStalledSince < 600;
	}

	/**
	 * Never applies underground or to companions, and an attack target overrides it.
	 */
	public boolean wantsToBeHome() {
		if (isUnderground() || isOwned()) return false;
		BlockPos home = homePos().orElse(null);
		if (home == null) return false;
		if (getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET)) return false;
		// With an unfinished or doorless hut, the mob only heads home when it is beyond 96 blocks
		// of the settlement centre, or when it is more than 8 blocks away (distSqr above 64) in
		// the evening or at night; && binds tighter than ||.
		if (!hutIsSafe()) {
			boolean farFromHome = home.distSqr(blockPosition()) > 64;
			BlockPos center = settlementCenter();
			boolean beyondSettlement = center != null && center.distSqr(blockPosition()) > 96 * 96;
			return beyondSettlement || farFromHome && (isEvening() || !level().isDay());
		}
		if (wantsToRest()) return true;
		if (isEvening()) return true;
		// At night a safe hut without a bed still calls the mob home, unless it may use the night
		// for a mining trip.
		return !level().isDay() && bedPos() == null && !canMineTonight();
	}

	/**
	 * Mining at night is only allowed close to home (24 blocks) and to the settlement centre (64
	 * blocks), with a pickaxe, no cooldown, supplies ready and an underground goal pending.
	 */
	public boolean canMineTonight() {
		BlockPos home = homePos().orElse(null);
		if (home == null || home.distSqr(blockPosition()) > 24 * 24) return false;
		BlockPos center = settlementCenter();
		if (center != null && center.distSqr(blockPosition()) > 64 * 64) return false;
		return !bestPickaxe().isEmpty() && !isMiningOnCooldown()
				&& isPreparedForMiningTrip()
				&& getFirstUnsatisfiedUndergroundGoal() != null;
	}

	public boolean isEvening() {
		// Day time wraps every 24000 ticks. The evening window is ticks 11000 up to but not
		// including 13000 of each day.
		long t = level().getDayTime() % 24000;
		return t >= 11000 && t < 13000;
	}

	public float getLoneliness() {
		return loneliness;
	}

	public void resetLoneliness() {
		loneliness = 0;
	}

	public int getBandId() {
		return bandId;
	}

	public boolean hasBand() {
		return bandId >= 0;
	}

	public void setBandId(int id) {
		bandId = id;
	}

	/**
	 * Communal only when the band is settled and its charter is COMMUNAL, as mirrored by
	 * tickSocial.
	 */
	public boolean isCommunal() {
		return hasBand() && bandSettled && bandCommunal;
	}

	public boolean isMole() {
		return personality == Personality.MOLE;
	}

	public void setRecovering(boolean v) {
		recovering = v;
	}

	public void setCampResting(boolean v) {
		campResting = v;
	}

	/**
	 * The hunt lasts 1200 ticks, one minute, unless tickNightSafety cancels it earlier.
	 */
	public void beginElectiveHunt(LivingEntity target) {
		electiveHuntTarget = target.getUUID();
		electiveHuntExpiresAt = level().getGameTime() + 1200;
	}

	public boolean hasHomeClaimed() {
		return getBrain().getMemory(MemoryModuleType.HOME).isPresent();
	}

	public BlockPos settlementCenter() {
		return hasBand() && bandSettled ? bandCenter : null;
	}

	/**
	 * A status score built from carried gear, hut tier, kills, power and completed tasks. For
	 * example, 3 diamonds, one diamond sword, shelter tier 1 and 4 kills give 3 + 6 + 3 + 2 = 14,
	 * below the 20 needed to brag in tickSocial.
	 */
	public double clout() {
		double c = 0;
		// Loose diamonds count at most 8 points, so hoarding alone cannot drive the score.
		c += Math.min(8, countItems(s -> s.getItem() == Items.DIAMOND));
		c += countItems(s -> s.getItem() == Items.DIAMOND_SWORD
				|| s.getItem() == Items.DIAMOND_PICKAXE
				|| s.getItem() == Items.DIAMOND_AXE) * 6.0;
		c += countItems(s -> s.getItem() instanceof ArmorItem a
				&& a.getMaterial() == ArmorMaterials.IRON) * 2.0;
		c += countItems(s -> s.getItem() instanceof ArmorItem a
				&& a.getMaterial() == ArmorMaterials.DIAMOND) * 5.0;
		c += countItems(ItemStack::isEnchanted) * 3.0;
		c += shelterTier * 3.0;
		c += killsLifetime * 0.5;
		c += power * 2.0;
		c += tasksCompletedLifetime * 2.0;
		return c;
	}

	/**
	 * Only members currently loaded as entities in this level contribute, and only homes in this
	 * dimension are counted.
	 */
	public List<BlockPos> settlementHomes(ServerLevel level) {
		if (!hasBand()) return List.of();
		Settlements.Settlement s = Settlements.get(level.getServer()).get(bandId);
		if (s == null) return List.of();
		ArrayList<BlockPos> homes = new ArrayList<>();
		for (UUID id : s.members)
			if (level.getEntity(id) instanceof OtherPlayerEntity e)
				e.getBrain().getMemory(MemoryModuleType.HOME)
						.filter(h -> h.dimension().equals(level.dimension()))
						.ifPresent(h -> homes.add(h.pos()));
		return homes;
	}

	/**
	 * Silently does nothing on the client, without a band, or when the band's settlement no longer
	 * exists.
	 */
	public void shareKnowledge(String kind, BlockPos pos) {
		if (!hasBand() || !(level() instanceof ServerLevel sl)) return;
		Settlements data = Settlements.get(sl.getServer());
		Settlements.Settlement s = data.get(bandId);
		if (s != null) data.recordKnowledge(s, kind, pos);
	}

	/**
	 * Returns the nearest shared position within maxDist, skipping spots the navigate tracker has
	 * marked unreachable. Comparing squared distances avoids square roots, and <= lets a later
	 * equally near spot replace an earlier one.
	 */
	public BlockPos recallKnowledge(String kind, BlockPos from, double maxDist) {
		if (!hasBand() || !(level() instanceof ServerLevel sl)) return null;
		Settlements data = Settlements.get(sl.getServer());
		Settlements.Settlement s = data.get(bandId);
		if (s == null) return null;
		List<BlockPos> list = s.knowledge.get(kind);
		if (list == null) return null;
		BlockPos best = null;
		double bestD = maxDist * maxDist;
		for (BlockPos p : list) {
			if (isUnreachable(p)) continue;
			double d = p.distSqr(from);
			if (d <= bestD) {
				bestD = d;
				best = p;
			}
		}
		return best;
	}

	public void forgetKnowledge(String kind, BlockPos pos) {
		if (!hasBand() || !(level() instanceof ServerLevel sl)) return;
		Settlements data = Settlements.get(sl.getServer());
		Settlements.Settlement s = data.get(bandId);
		if (s != null) data.forgetKnowledge(s, kind, pos);
	}

	/**
	 * Runs every server step, but past the loneliness update most of its work happens only on
	 * ticks divisible by 40.
	 */
	private void tickSocial(ServerLevel level) {
		if (!Config.socialEnabled) return;
		tickGoalChat(level);
		long now = level.getGameTime();
		if (personality != Personality.HERMIT && !isOwned() && !isHostile()) {
			// The fill rate is one over the configured seconds (minimum 10) times 20 ticks. For
			// example, 300 seconds gives 1/6000 per tick, so a lonely mob fills up in 6000 ticks
			// and company drains it four times faster, in 1500.
			float perTick = 1f / (Math.max(10, Config.lonelinessSecondsToMax) * 20f);
			// Company is a friendly NPC or a non-spectator player within 6 blocks, or being within
			// 48 blocks of a settled band's centre.
			boolean company = friendlyOrPlayerNear()
					|| hasBand() && bandSettled && bandCenter != null
					&& bandCenter.distSqr(blockPosition()) <= 48 * 48;
			loneliness = company
					? Math.max(0, loneliness - perTick * 4)
					: Math.min(1, loneliness + perTick);
		}
		if (now % 40 != 0) return;
		if (hasBand()) {
			Settlements.Settlement s = Settlements.get(level.getServer()).get(bandId);
			// The settlement has been disbanded, so all band mirrors are reset and the mob counts
			// as bandless.
			if (s == null) {
				bandId = -1;
				bandSettled = false;
				bandCommunal = false;
				bandCenter = null;
			} else {
				bandSettled = s.settled;
				bandCommunal = s.charter == Settlements.Charter.COMMUNAL;
				bandCenter = s.center;
				cachedSettlement = s;
				// A task is claimed only when tasks are enabled, the band is settled, the retry
				// time has passed, nothing is already held, and the mob is a peaceful
				// non-companion with a finished hut.
				if (Config.tasksEnabled && s.settled
						&& now >= taskRetryAt && activeTask() == null
						&& !isOwned() && !isHostile()
						&& hasHomeClaimed() && !needsShelterStructure()) {
					Settlements.Task t = SettlementTasks.claim(level, s, this);
					if (t != null) {
						taskId = t.id;
						cachedTask = t;
						taskCacheTick = now;
						Settlements.get(level.getServer()).setDirty();
						NpcChat.say(level, this, SettlementTasks.claimLine(t));
					} else taskRetryAt = now + 400;
				}
			}
		}
		// The betrayal waits for night after moleTurnsAt and never fires while the mob is a
		// companion.
		if (isMole() && moleTurnsAt > 0 && now >= moleTurnsAt && !level.isDay()
				&& !isOwned())
			betray(level);
		double c = clout();
		// Bragging needs clout of at least 20 and a full in-game day (24000 ticks) since the last
		// brag, then passes with a 1 in 6 chance per 40-tick check.
		if (c >= 20 && now - lastFlexAt > 24000 && random.nextInt(6) == 0) {
			lastFlexAt = now;
			String[] lines = {
					"full iron lets gooo", "diamonds. who's got diamonds? me.",
					"my base is bigger than urs", "gg ez", "anyone need iron? i got stacks"};
			NpcChat.say(level, this, lines[random.nextInt(lines.length)]);
		}
		// The outer gate already requires a multiple of 40, so this runs on multiples of 200.
		if (now % 200 == 0) removeLegacyShowpiece(level);
		if (hasBand() && bandSettled && random.nextInt(90) == 0)
			mentionIdol(level);
	}

	/**
	 * Discards armour stands within 16 blocks of home whose custom name equals this mob's gamertag
	 * followed by "'s trophy".
	 */
	private void removeLegacyShowpiece(ServerLevel level) {
		GlobalPos home = getBrain().getMemory(MemoryModuleType.HOME).orElse(null);
		if (home == null) return;
		Component name = Component.literal(getGamertag() + "'s trophy");
		for (ArmorStand stand : level.getEntitiesOfClass(ArmorStand.class,
				new net.minecraft.world.phys.AABB(home.pos()).inflate(16),
				s -> name.equals(s.getCustomName()))) {
			stand.discard();
			LOGGER.info("[#{}] removed obsolete trophy stand at {}", getId(),
					stand.blockPosition().toShortString());
		}
	}

	/**
	 * Speaks about the first idol of the settlement within 12 blocks (distSqr 144), and at most
	 * one line per call.
	 */
	private void mentionIdol(ServerLevel level) {
		Settlements.Settlement s = Settlements.get(level.getServer()).get(bandId);
		if (s == null || s.idols.isEmpty()) return;
		for (Settlements.Idol idol : s.idols) {
			if (idol.pos().distSqr(blockPosition()) > 144) continue;
			String[] lines = {
					"%s would've liked this place", "still miss %s tbh", "%s built half of this",
					"rip %s", "%s was here before any of us",
					"one day they'll put one of these up for me. right next to %s"};
			NpcChat.say(level, this, String.format(lines[random.nextInt(lines.length)], idol.name()));
			return;
		}
	}

	/**
	 * Turns the mob into a RAIDER. It leaves its settlement, loses its home memory and gets raider
	 * stats without a health refill. moleTurnsAt is zeroed so this cannot fire twice.
	 */
	private void betray(ServerLevel level) {
		Settlements data = Settlements.get(level.getServer());
		Settlements.Settlement s = hasBand() ? data.get(bandId) : null;
		String place = s != null ? s.displayName() : "you all";
		if (s != null) data.leave(s, getUUID());
		bandId = -1;
		bandSettled = false;
		moleTurnsAt = 0;
		personality = Personality.RAIDER;
		applyPersonality(false);
		getBrain().eraseMemory(MemoryModuleType.HOME);
		String[] lines = {
				"lol thanks for the loot " + place,
				"been nice " + place + ". taking everything",
				"gg " + place + " ur chests are mine now",
				"later " + place + ". don't forget to lock ur chests"};
		NpcChat.shout(level, this, lines[random.nextInt(lines.length)]);
		LOGGER.info("[#{}] the mole turned on {}", getId(), place);
	}

	/**
	 * Returning to the surface blocks every action, and active farm work blocks all but FARM. The
	 * core economy actions are otherwise always allowed, so only the remaining actions are ever
	 * filtered by the genome.
	 */
	public boolean intentAllows(MacroAction action) {
		if (isReturningToSurface()) return false;
		if (farmWorkActive && action != MacroAction.FARM) return false;
		if (action == MacroAction.CRAFT || action == MacroAction.SMELT
				|| action == MacroAction.BUILD || action == MacroAction.DEPOSIT
				|| action == MacroAction.GATHER || action == MacroAction.MINE
				|| action == MacroAction.HUNT || action == MacroAction.FARM
				|| action == MacroAction.BREED) return true;
		if (!EvolutionConfig.enabled || genome == null || allowedIntents == null)
			return true;
		return allowedIntents.contains(action);
	}

	public MacroAction currentIntent() {
		return currentIntent;
	}

	/**
	 * Clears the intent when evolution is off or there is no genome or policy. Otherwise it only
	 * re-decides on ticks divisible by decisionIntervalTicks, keeping the previous intent in
	 * between.
	 */
	private void recomputeIntent(ServerLevel level) {
		if (!EvolutionConfig.enabled || genome == null || policy == null) {
			currentIntent = null;
			allowedIntents = null;
			return;
		}
		if (level.getGameTime() % EvolutionConfig.decisionIntervalTicks != 0) return;
		SensorSnapshot snap = Sensors.snapshot(this);
		Set<MacroAction> voted = genome.allowedActions(snap);
		boolean anyProductive = false;
		for (MacroAction a : voted)
			if (a != MacroAction.EXPLORE && a.viable(this)) {
				anyProductive = true;
				break;
			}
		// The genome's vote becomes a filter only if it contains a viable action other than
		// EXPLORE. Otherwise the filter is dropped (null) so the mob is not confined to exploring.
		allowedIntents = anyProductive ? voted : null;
		// Takes the first action in the policy's ranking that passes the filter and is viable, and
		// defaults to EXPLORE if none does.
		MacroAction chosen = MacroAction.EXPLORE;
		for (MacroAction a : policy.decide(snap))
			if ((allowedIntents == null || allowedIntents.contains(a))
					&& a.viable(this)) {
				chosen = a;
				break;
			}
		currentIntent = chosen;
	}

	public Genome genome() {
		return genome;
	}

	public void recordBanked(int n) {
		resourcesBankedLifetime += n;
	}

	public void recordSmelted(int n) {
		// Negative counts are clamped to zero so the lifetime total never goes down.
		resourcesSmeltedLifetime += Math.max(0, n);
	}

	public int smeltedItems() {
		return resourcesSmeltedLifetime;
	}

	/**
	 * A weighted sum of lifetime achievements plus survival time. Seconds are game ticks since
	 * spawn divided by 20, so 1200 ticks alive score 60 seconds of survival weight.
	 */
	public double computeFitness() {
		long secs = Math.max(0, (level().getGameTime() - bornGameTime) / 20);
		return EvolutionConfig.wSurvivalPerSecond * secs
				+ EvolutionConfig.wResources * resourcesBankedLifetime
				+ EvolutionConfig.wCollected * resourcesCollectedLifetime
				+ EvolutionConfig.wShelter * shelterTier
				+ EvolutionConfig.wKills * killsLifetime
				+ EvolutionConfig.wHealed * healedLifetime
				+ EvolutionConfig.wTasks * tasksCompletedLifetime;
	}

	public boolean isHostile() {
		return personality.hostile();
	}

	public boolean claimsHome() {
		return !personality.nomadic() && (!hasBand() || bandSettled);
	}

	public boolean raids() {
		return personality.raids();
	}

	public boolean tradesGoods() {
		return personality.trades();
	}

	public boolean assistsFriends() {
		return personality.assists();
	}

	public boolean guardsArea() {
		return personality.guards();
	}

	public double gatherFactor() {
		return personality.gatherMultiplier();
	}

	/**
	 * Shared-field farmers get 80 plots, FARMER personalities 32, and everyone else 12.
	 */
	public int farmPlotCap() {
		return farmsSharedField() ? 80 : personality == Personality.FARMER ? 32 : 12;
	}

	/**
	 * Mutual: peace holds only when neither side is hostile, so two hostile NPCs are not friendly
	 * to each other either.
	 */
	public boolean isFriendlyTo(OtherPlayerEntity other) {
		return !isHostile() && !other.isHostile();
	}

	/**
	 * The last four hex digits of the UUID's hash, upper-cased. For example, a hash of 0x1a2b3c4d
	 * gives "3C4D"; shorter hex strings are kept whole.
	 */
	public String shortId() {
		String h = Integer.toHexString(getUUID().hashCode());
		return h.length() > 4 ? h.substring(h.length() - 4).toUpperCase() : h.toUpperCase();
	}

	/**
	 * Refills health, and for a mole schedules the betrayal exactly moleMinDays from now, without
	 * the random spread that finalizeSpawn adds.
	 */
	public void forcePersonality(Personality p) {
		this.personality = p;
		applyPersonality(true);
		if (isMole()) moleTurnsAt = level().getGameTime() + 24000L * Config.moleMinDays;
	}

	/**
	 * Only raiders below the cap grow. Stats are reapplied without a refill, and instead the mob
	 * heals 2 health.
	 */
	public void gainPower() {
		if (personality != Personality.RAIDER || power >= MAX_POWER) return;
		power++;
		applyPersonality(false);
		heal(2f);
		LOGGER.info("[#{}] Raider grew stronger (power {})", getId(), power);
	}

	/**
	 * Applies the personality to the entity: gamertag, kit preferences and base stats.
	 */
	private void applyPersonality(boolean freshSpawn) {
		// The gamertag is generated once and then kept. Later calls, for example after a
		// personality change, only reapply name visibility and stats.
		if (this.gamertag == null)
			this.gamertag = GamertagGenerator.generate(this.random);
		rollKitPreferences();
		this.setCustomName(Component.literal(this.gamertag));
		this.setCustomNameVisible(true);
		// Power adds flat health and half-point attack on top of the personality's base values.
		// For example, power 4 gives +4 max health and +2 attack damage.
		this.getAttribute(Attributes.MAX_HEALTH)
				.setBaseValue(this.personality.maxHealth() + this.power);
		this.getAttribute(Attributes.ATTACK_DAMAGE)
				.setBaseValue(this.personality.attackDamage() + this.power * 0.5D);
		this.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(this.personality.speed());
		if (freshSpawn) this.setHealth(this.getMaxHealth());
	}

	/**
	 * Personality is rolled here from the configured weights, before the genome is drawn, because
	 * parents are sampled per personality.
	 */
	@Override
	public SpawnGroupData finalizeSpawn(
			ServerLevelAccessor level,
			DifficultyInstance difficulty,
			MobSpawnType reason,
			SpawnGroupData spawnData) {
		this.personality = Personality.random(this.random, Config.personalityWeights);
		applyPersonality(true);
		bornGameTime = level.getLevel().getGameTime();
		if (isMole()) {
			int minD = Config.moleMinDays;
			int maxD = Math.max(minD, Config.moleMaxDays);
			// The turn time is at least moleMinDays and strictly less than moleMaxDays + 1 days
			// after spawn. For example, min 2 and max 4 gives born + 48000 + a random value in [0,
			// 72000).
			moleTurnsAt = bornGameTime + 24000L * minD + random.nextInt(24000 * (maxD - minD + 1));
		}
		assignInheritedGenome(level.getLevel());

		// Carry a few emergency rations.
		addItem(new ItemStack(Items.BREAD, 3 + this.random.nextInt(3)));

		LOGGER.info("[#{}] spawned as {}", this.getId(), this.personality.label());
		return super.finalizeSpawn(level, difficulty, reason, spawnData);
	}

	/**
	 * Does nothing when evolution is off or a genome already exists, for example one loaded from a
	 * save. With no parent in the pool it starts from the default seed genome.
	 */
	private void assignInheritedGenome(ServerLevel level) {
		if (!EvolutionConfig.enabled || genome != null) return;
		GenePool pool = GenePool.get(level.getServer());
		Genome parent = pool.sampleParent(personality, random);
		if (parent == null) {
			genome = Genome.seedDefault();
		} else if (random.nextDouble() < EvolutionConfig.crossoverRate) {
			Genome parent2 = pool.sampleParent(personality, random);
			genome = (parent2 != null ? parent.crossover(parent2, random) : parent.copy())
					.mutate(random);
		} else {
			genome = parent.copy().mutate(random);
		}
		policy = new RuleSetPolicy(genome);
		LOGGER.info("[#{}] inherited genome ({} rules, {})", getId(),
				genome.rules().size(), parent == null ? "gen-0 random" : "from pool");
	}

	/**
	 * count items are sold per trade for price emeralds. keep is the amount the mob never sells
	 * below.
	 */
	private record Sale(Item item, int count, int price, int keep) {
	}

	private static final List<Sale> SALES = List.of(
			new Sale(Items.COBBLESTONE, 32, 1, 16),
			new Sale(Items.COAL, 12, 1, 16),
			new Sale(Items.BREAD, 6, 1, 8),
			new Sale(Items.WHEAT, 12, 1, 8),
			new Sale(Items.TORCH, 16, 1, 16),
			new Sale(Items.RAW_IRON, 4, 1, 0),
			new Sale(Items.IRON_INGOT, 1, 2, 8),
			new Sale(Items.DIAMOND, 1, 5, 8));

	private net.minecraft.world.item.trading.MerchantOffers offers;
	private Player tradingPlayer;
	private static final int MAX_USES = 8;

	/**
	 * Only surplus above keep is offered, in whole lots, and each offer is limited to MAX_USES.
	 * For example, 100 cobblestone leaves a surplus of 84, which is 2 lots of 32, so the offer
	 * allows 2 uses for 1 emerald each.
	 */
	private net.minecraft.world.item.trading.MerchantOffers buildOffers() {
		net.minecraft.world.item.trading.MerchantOffers list =
				new net.minecraft.world.item.trading.MerchantOffers();
		for (Sale s : SALES) {
			int surplus = countItems(x -> x.getItem() == s.item()) - s.keep();
			if (surplus < s.count()) continue;
			int uses = Math.min(surplus / s.count(), MAX_USES);
			list.add(new net.minecraft.world.item.trading.MerchantOffer(
					new ItemCost(Items.EMERALD, s.price()),
					new ItemStack(s.item(), s.count()), uses, 0, 0f));
		}
		return list;
	}

	/**
	 * Hostile mobs, and mobs already trading with someone, defer to the default interaction.
	 */
	@Override
	protected InteractionResult mobInteract(Player player, InteractionHand hand) {
		if (!this.isHostile() && this.getTradingPlayer() == null) {
			ItemStack held = player.getItemInHand(hand);
			boolean server = !level().isClientSide();
			// Food from a stranger recruits the mob, and food from the owner just heals it. Food
			// held by anyone other than the owner of an owned mob falls through to trading.
			if (MinecraftCompat.isFood(held) && (!isOwned() || isOwnedBy(player))) {
				if (server) {
					if (!isOwned()) recruit(player);
					this.heal(6f);
					if (!player.getAbilities().instabuild) held.shrink(1);
					celebrate();
				}
				// The client returns success without acting, and all state changes happen on the
				// server branch.
				return InteractionResult.sidedSuccess(level().isClientSide());
			}
			// For the owner, a held item is a gift, sneak-using opens the bag, and a plain
			// empty-hand use toggles following.
			if (isOwnedBy(player)) {
				if (!held.isEmpty()) {
					if (server) receiveGift(player, held);
					return InteractionResult.sidedSuccess(level().isClientSide());
				}
				if (server) {
					if (player.isSecondaryUseActive()) {
						openCompanionInventory(player);
					} else {
						following = !following;
						player.displayClientMessage(
								Component.literal((this.getDisplayName().getString())
										+ (following ? " is now following you" : " will stay and work here")),
								true);
						this.getNavigation().stop();
					}
				}
				return InteractionResult.sidedSuccess(level().isClientSide());
			}
			if (server) {
				net.minecraft.world.item.trading.MerchantOffers built = buildOffers();
				// With nothing in surplus the interaction passes, so no empty trade screen opens.
				if (built.isEmpty()) return InteractionResult.PASS;
				offers = built;
				this.setTradingPlayer(player);
				this.openTradingScreen(player, this.getDisplayName(), 0);
			}
			return InteractionResult.sidedSuccess(level().isClientSide());
		}
		return super.mobInteract(player, hand);
	}

	/**
	 * Persistence is required so a recruited companion is never despawned.
	 */
	private void recruit(Player player) {
		owner = player.getUUID();
		following = true;
		this.setPersistenceRequired();
		player.displayClientMessage(
				Component.literal(this.getDisplayName().getString() + " joined you as a companion"),
				true);
		LOGGER.info("[#{}] recruited by {}", getId(), player.getName().getString());
	}

	/**
	 * Adds a copy, then shrinks the player's stack by exactly what fit, so items that did not fit
	 * stay with the player. Creative players keep theirs. The gear is re-evaluated afterwards so
	 * gifted armour, shields or weapons are worn at once.
	 */
	private void receiveGift(Player player, ItemStack held) {
		int before = held.getCount();
		ItemStack leftover = addItem(held.copy());
		int taken = before - leftover.getCount();
		if (taken > 0 && !player.getAbilities().instabuild) held.shrink(taken);
		equipArmorFromBag();
		equipShieldFromBag();
		equipBestWeapon();
		this.swing(InteractionHand.MAIN_HAND);
	}

	/**
	 * The 9x4 chest menu views the 36-slot bag directly, so the player's edits change the mob's
	 * inventory.
	 */
	private void openCompanionInventory(Player player) {
		player.openMenu(new net.minecraft.world.SimpleMenuProvider(
				(id, playerInv, p) -> new net.minecraft.world.inventory.ChestMenu(
						net.minecraft.world.inventory.MenuType.GENERIC_9x4, id, playerInv, inventory, 4),
				Component.literal(this.getDisplayName().getString() + "'s Inventory")));
	}

	private void celebrate() {
		if (this.level() instanceof ServerLevel sl)
			sl.sendParticles(net.minecraft.core.particles.ParticleTypes.HEART,
					this.getX(), this.getEyeY(), this.getZ(), 5, 0.3, 0.3, 0.3, 0.0);
		this.playSound(SoundEvents.GENERIC_EAT, 0.6f, 1.0f);
	}

	@Override
	public void setTradingPlayer(Player player) {
		tradingPlayer = player;
	}

	@Override
	public Player getTradingPlayer() {
		return tradingPlayer;
	}

	@Override
	public net.minecraft.world.item.trading.MerchantOffers getOffers() {
		if (offers == null) offers = new net.minecraft.world.item.trading.MerchantOffers();
		return offers;
	}

	@Override
	public void overrideOffers(net.minecraft.world.item.trading.MerchantOffers newOffers) {
		offers = newOffers;
	}

	/**
	 * The sold items leave the bag only here, and the emerald cost is added back. For example,
	 * selling 32 cobblestone for 1 emerald consumes 32 matching items and adds 1 emerald.
	 */
	@Override
	public void notifyTrade(net.minecraft.world.item.trading.MerchantOffer offer) {
		offer.increaseUses();
		ItemStack result = offer.getResult();
		consumeItems(s -> s.getItem() == result.getItem(), result.getCount());
		if (!offer.getCostA().isEmpty()) addItem(offer.getCostA().copy());
		this.playSound(this.getNotifyTradeSound(), this.getSoundVolume(), this.getVoicePitch());
	}

	@Override public void notifyTradeUpdated(ItemStack stack) {}
	@Override public int getVillagerXp() { return 0; }
	@Override public void overrideXp(int xp) {}
	@Override public boolean showProgressBar() { return false; }
	@Override public net.minecraft.sounds.SoundEvent getNotifyTradeSound() { return SoundEvents.VILLAGER_YES; }
	@Override public boolean isClientSide() { return this.level().isClientSide(); }

	/**
	 * Counts raw iron and ingots both in the bag and in the home furnace's input and output slots,
	 * so metal already smelting is not requested again.
	 */
	public int missingIronForTools() {
		int needed = ironMaterialsNeeded();
		Predicate<ItemStack> iron = s -> s.getItem() == Items.RAW_IRON
				|| s.getItem() == Items.IRON_INGOT;
		int banked = countItems(iron) + countInHomeFurnace(iron);
		return Math.max(0, needed - banked);
	}

	/**
	 * Sums iron for every missing tier-2 tool and iron-grade armour piece. With nothing owned this
	 * is 3 + 3 + 2 + 5 + 8 + 7 + 4 = 32, plus 1 for a wanted shield, giving 33.
	 */
	public int ironMaterialsNeeded() {
		int needed = 0;
		if (!hasToolAtLeast(PickaxeItem.class, 2)) needed += 3;
		if (!hasToolAtLeast(AxeItem.class, 2)) needed += 3;
		if (!hasToolAtLeast(SwordItem.class, 2)) needed += 2;
		if (!hasArmor(EquipmentSlot.HEAD, Items.IRON_HELMET)) needed += 5;
		if (!hasArmor(EquipmentSlot.CHEST, Items.IRON_CHESTPLATE)) needed += 8;
		if (!hasArmor(EquipmentSlot.LEGS, Items.IRON_LEGGINGS)) needed += 7;
		if (!hasArmor(EquipmentSlot.FEET, Items.IRON_BOOTS)) needed += 4;
		if (wantsShield && getItemBySlot(EquipmentSlot.OFFHAND).isEmpty()
				&& countItems(s -> s.getItem() == Items.SHIELD) == 0)
			needed += 1;
		return needed;
	}

	public boolean hasDecentSword() {
		return countItems(s -> s.getItem() instanceof SwordItem sw
				&& MinecraftCompat.tierLevel(sw.getTier()) >= 1) > 0;
	}

	/**
	 * Walks a fixed priority chain and returns the first unmet goal as a chat-friendly label. Hut,
	 * door, bread plan, bed, other recipe plans, mining food, tools, bow, armour, shield, diamonds
	 * and tasks come first, then storage. The same chain drives goal chat and describe.
	 */
	public String goalLabel() {
		if (!hasHomeClaimed())
			return claimsHome() ? "find a place to live" : "keep moving";
		if (needsShelterStructure())
			return "build the hut (" + planksRemaining() + " planks to go)";
		if (!hutHasDoor()) return "a door for the hut";
		RecipeGoalPlanner.GoalPlan recipePlan = currentRecipeGoalPlan();
		if (recipePlan != null && recipePlan.target().item() == Items.BREAD
				&& recipePlan.dependencies().possible())
			return recipePlan.describe();
		if (bedPos() == null)
			return "a bed (" + countItems(s -> s.is(ItemTags.WOOL)) + "/3 wool)";
		if (recipePlan != null && recipePlan.dependencies().possible())
			return recipePlan.describe();
		int meals = countItems(EatFoodBehavior::isGoodFood);
		int mealTarget = requiredMiningFoodReserve();
		if (meals < mealTarget)
			return "food for mining (" + meals + "/" + mealTarget + " meals)";
		// With no pickaxe, or one below tier level 1 (wood), the goal is stone tools.
		if (bestPickaxe().isEmpty() || bestPickaxe().getItem() instanceof PickaxeItem p
				&& MinecraftCompat.tierLevel(p.getTier()) < 1)
			return "stone tools";
		Predicate<ItemStack> ironItem = s -> s.getItem() == Items.RAW_IRON
				|| s.getItem() == Items.IRON_INGOT;
		int iron = countItems(ironItem) + countInHomeFurnace(ironItem);
		if (!hasToolAtLeast(PickaxeItem.class, 2))
			return "an iron pickaxe (" + iron + "/3 iron)";
		if (wantsRangedKit() && countItems(s -> s.getItem() == Items.BOW) == 0)
			return "a bow (" + countItems(s -> s.getItem() == Items.STRING) + "/3 string)";
		if (missingIronForTools() > 0)
			return "iron armour (" + missingIronForTools() + " iron to go)";
		if (wantsShield && getItemBySlot(EquipmentSlot.OFFHAND).isEmpty())
			return "a shield";
		if (missingDiamondForGear() > 0)
			return "diamond gear (" + countItems(s -> s.getItem() == Items.DIAMOND)
					+ "/" + diamondMaterialsNeeded() + ")";
		Settlements.Task task = activeTask();
		if (task != null) return "settlement job: " + task.describe();
		if (isHomeStorageFull()) return "expand the house";
		return "stock the chests";
	}

	private String lastGoalLabel = null;

	/**
	 * Checks every 200 ticks. The first label is stored silently; later changes are announced with
	 * a 1 in 3 chance, so not every change is spoken.
	 */
	private void tickGoalChat(ServerLevel level) {
		if (level.getGameTime() % 200 != 0 || isHostile() || isOwned()) return;
		String g = goalLabel();
		if (g.equals(lastGoalLabel)) return;
		boolean first = lastGoalLabel == null;
		lastGoalLabel = g;
		if (!first && random.nextInt(3) == 0) NpcChat.say(level, this, "next up: " + g);
	}

	/**
	 * Builds the list of items the mob would fetch from storage, each with a target amount and a
	 * reason.
	 */
	public List<StoreRequest> wantedFromStore() {
		List<StoreRequest> out = new ArrayList<>();
		RecipeGoalPlanner.GoalPlan recipePlan = currentRecipeGoalPlan();
		if (recipePlan != null && recipePlan.dependencies().possible())
			out.addAll(recipePlan.storeRequests());
		// Asks for wheat when bread is short of the mining reserve and fewer than 3 wheat are
		// carried. Three wheat is one bread.
		if (countItems(s -> s.getItem() == Items.BREAD) < requiredMiningFoodReserve()
				&& countItems(s -> s.getItem() == Items.WHEAT) < 3)
			out.add(new StoreRequest("wheat", s -> s.getItem() == Items.WHEAT, 9, "mining food"));
		if (homeFurnaceNeedsFuel())
			out.add(new StoreRequest("furnace_fuel", s -> s.is(ItemTags.COALS), 4, "furnace fuel"));
		int ironNeeded = missingIronForTools();
		if (ironNeeded > 0) {
			// Fetches at most 16 iron per request. Both ingots and raw iron are asked for, plus
			// coal to smelt when fewer than 2 are carried.
			int batch = Math.min(16, ironNeeded);
			out.add(new StoreRequest("iron_ingots", s -> s.getItem() == Items.IRON_INGOT, batch, "equipment"));
			out.add(new StoreRequest("raw_iron", s -> s.getItem() == Items.RAW_IRON, batch, "equipment"));
			if (countItems(s -> s.is(ItemTags.COALS)) < 2)
				out.add(new StoreRequest("smelting_coal", s -> s.is(ItemTags.COALS), 4, "smelting equipment"));
		}
		int diamondsNeeded = missingDiamondForGear();
		if (diamondsNeeded > 0)
			out.add(new StoreRequest("diamonds", s -> s.getItem() == Items.DIAMOND,
					Math.min(8, diamondsNeeded), "diamond equipment"));
		if (wantsWoolForBed()) out.add(new StoreRequest("wool", s -> s.is(ItemTags.WOOL), 3, "bed"));
		// String for a bow is only requested once the mob holds a decent sword, so weapon priority
		// stays with melee first.
		if (wantsBow && hasDecentSword()
				&& countItems(s -> s.getItem() == Items.BOW) == 0
				&& countItems(s -> s.getItem() == Items.STRING) < 3)
			out.add(new StoreRequest("string", s -> s.getItem() == Items.STRING, 3, "bow"));
		if (countItems(s -> s.getItem() == Items.BOW) > 0
				&& countItems(s -> s.getItem() == Items.ARROW) < 8) {
			if (countItems(s -> s.getItem() == Items.FEATHER) < 4)
				out.add(new StoreRequest("feathers", s -> s.getItem() == Items.FEATHER, 4, "arrows"));
			if (countItems(s -> s.getItem() == Items.FLINT) < 4)
				out.add(new StoreRequest("flint", s -> s.getItem() == Items.FLINT, 4, "arrows"));
		}
		// The shield's single ingot is requested only when iron needs are nearly met (at most 1
		// missing) and no ingot is carried.
		if (wantsShield && getItemBySlot(EquipmentSlot.OFFHAND).isEmpty()
				&& countItems(s -> s.getItem() == Items.IRON_INGOT) == 0
				&& missingIronForTools() <= 1)
			out.add(new StoreRequest("shield_iron", s -> s.getItem() == Items.IRON_INGOT, 1, "shield"));
		if (countItems(s -> s.getItem() == Items.BONE) == 0)
			out.add(new StoreRequest("bones", s -> s.getItem() == Items.BONE, 2, "wolf taming"));
		return out;
	}

	/**
	 * Counts a worn piece in the slot with at least the target's defense, or the exact target item
	 * carried. For example, worn diamond boots satisfy a check for iron boots.
	 */
	public boolean hasArmor(EquipmentSlot slot, Item piece) {
		ItemStack worn = getItemBySlot(slot);
		if (!worn.isEmpty() && worn.getItem() instanceof ArmorItem a
				&& piece instanceof ArmorItem want
				&& a.getDefense() >= want.getDefense())
			return true;
		return countItems(s -> s.getItem() == piece) > 0;
	}

	/**
	 * tierLevel comes from MinecraftCompat. In this class, 1 is used for stone, 2 for iron and 3
	 * for diamond.
	 */
	public boolean hasToolAtLeast(Class<?> toolClass, int tier) {
		return countItems(s -> toolClass.isInstance(s.getItem())
				&& s.getItem() instanceof TieredItem t
				&& MinecraftCompat.tierLevel(t.getTier()) >= tier) > 0;
	}

	/**
	 * Uses the same costs as ironMaterialsNeeded, but for tier-3 tools and diamond armour, with 32
	 * at most and no shield term.
	 */
	public int diamondMaterialsNeeded() {
		int needed = 0;
		if (!hasToolAtLeast(PickaxeItem.class, 3)) needed += 3;
		if (!hasToolAtLeast(AxeItem.class, 3)) needed += 3;
		if (!hasToolAtLeast(SwordItem.class, 3)) needed += 2;
		if (!hasArmor(EquipmentSlot.HEAD, Items.DIAMOND_HELMET)) needed += 5;
		if (!hasArmor(EquipmentSlot.CHEST, Items.DIAMOND_CHESTPLATE)) needed += 8;
		if (!hasArmor(EquipmentSlot.LEGS, Items.DIAMOND_LEGGINGS)) needed += 7;
		if (!hasArmor(EquipmentSlot.FEET, Items.DIAMOND_BOOTS)) needed += 4;
		return needed;
	}

	public int missingDiamondForGear() {
		int needed = diamondMaterialsNeeded();
		int banked = countItems(s -> s.getItem() == Items.DIAMOND);
		return Math.max(0, needed - banked);
	}

	/**
	 * The client, and a mob without personal storage, both report full, so callers stop
	 * stockpiling.
	 */
	public boolean isHomeStorageFull() {
		if (!(level() instanceof ServerLevel serverLevel)) return true;
		StorageNetwork storage = StorageNetwork.personal(serverLevel, this);
		return !storage.exists() || !storage.hasAnyCapacity();
	}

	public int activeMinDigY() {
		GatherGoal goal = getFirstUnsatisfiedUndergroundGoal();
		// 0 when no underground goal is pending.
		return goal != null ? goal.minDigY() : 0;
	}

	public boolean wantsRangedKit() {
		if (!wantsBow) return false;
		return countItems(s -> s.getItem() == Items.BOW) == 0
				|| countItems(s -> s.getItem() == Items.ARROW) < 8;
	}

	/**
	 * Default true until rollKitPreferences runs, which applyPersonality does on spawn and on
	 * load.
	 */
	private boolean wantsBow = true;
	private boolean wantsShield = true;
	private boolean kitRolled = false;
	private RecipeGoalPlanner.GoalPlan recipeGoalPlanCache;
	private long recipeGoalPlanRecomputeAt;

	public boolean wantsBow() {
		return wantsBow;
	}

	public boolean wantsShield() {
		return wantsShield;
	}

	/**
	 * Runs once per mob and is persisted by KitRolled. GUARD always wants both; others want a bow
	 * 45% and a shield 40% of the time.
	 */
	private void rollKitPreferences() {
		if (kitRolled) return;
		kitRolled = true;
		boolean guard = personality == Personality.GUARD;
		wantsBow = guard || random.nextFloat() < 0.45f;
		wantsShield = guard || random.nextFloat() < 0.40f;
	}

	/**
	 * Priority order: refuel the home furnace; wait while it still holds work; recipe plan's next
	 * resource; core plans; stock task; optional plans; stockpile. On a home-first day,
	 * underground goals are skipped and no stockpile goal is set.
	 */
	public GatherGoal getCurrentGatherGoal() {
		if (homeFurnaceNeedsFuel()) return ResourcePlans.COAL.goal();
		if (homeFurnaceHasWork()) return null;
		boolean homeFirst = homeFirstActive();
		GatherGoal task = taskGatherGoal();
		RecipeGoalPlanner.GoalPlan recipePlan = currentRecipeGoalPlan();
		if (recipePlan != null && recipePlan.dependencies().possible()) {
			ResourceType resource = recipePlan.nextResource();
			if (resource != null) {
				GatherGoal goal = ResourcePlans.byType(resource).goal();
				if (!goal.isSatisfied(this) && !(homeFirst && goal.underground()))
					return goal;
			}
		}
		for (ResourcePlan plan : ResourcePlans.CORE) {
			GatherGoal goal = plan.goal();
			if (goal.isSatisfied(this) || homeFirst && goal.underground()) continue;
			return goal;
		}
		if (task != null && !task.isSatisfied(this)) return task;
		for (ResourcePlan plan : ResourcePlans.OPTIONAL) {
			GatherGoal goal = plan.goal();
			if (goal.isSatisfied(this) || homeFirst && goal.underground()) continue;
			return goal;
		}
		return homeFirst ? null : currentStockpileGoalOrNull();
	}

	/**
	 * Recomputed at most every 40 ticks. A planner exception caches null for 1200 ticks so a
	 * failing planner is not retried every tick; null is also returned on the client.
	 */
	public RecipeGoalPlanner.GoalPlan currentRecipeGoalPlan() {
		if (!(level() instanceof ServerLevel serverLevel)) return null;
		long now = level().getGameTime();
		if (now >= recipeGoalPlanRecomputeAt) {
			try {
				recipeGoalPlanCache = RecipeGoalPlanner.plan(serverLevel, this);
				recipeGoalPlanRecomputeAt = now + 40;
			} catch (RuntimeException error) {
				LOGGER.warn("[#{}] recipe goal planning failed; using fallback goals for 60s: {}",
						getId(), error.toString());
				// callers fall back to the explicit ResourcePlans.
				recipeGoalPlanCache = null;
				recipeGoalPlanRecomputeAt = now + 1200;
			}
		}
		return recipeGoalPlanCache;
	}

	/**
	 * Forces the next currentRecipeGoalPlan call to run the planner again.
	 */
	public void invalidateRecipeGoalPlan() {
		recipeGoalPlanCache = null;
		recipeGoalPlanRecomputeAt = 0L;
	}

	public String recipeGoalLabel() {
		RecipeGoalPlanner.GoalPlan plan = currentRecipeGoalPlan();
		return plan == null ? "-" : plan.describe();
	}

	private GatherGoal taskGatherGoal() {
		SettlementTasks.Resource r = stockingResource();
		return r == null ? null : r.goal();
	}

	public boolean hasPendingTieredGoal() {
		for (ResourcePlan plan : ResourcePlans.ORDERED)
			if (!plan.goal().isSatisfied(this)) return true;
		return false;
	}

	/**
	 * Unlike getCurrentGatherGoal, the first unsatisfied goal of each stage decides. If it is a
	 * surface goal, null is returned rather than skipping ahead to a later underground one. BUILD
	 * and GUARD tasks stop the search before tasks and optional goals.
	 */
	public GatherGoal getFirstUnsatisfiedUndergroundGoal() {
		if (homeFurnaceNeedsFuel()) return ResourcePlans.COAL.goal();
		if (homeFurnaceHasWork()) return null;
		if (homeFirstActive()) return null;
		for (ResourcePlan plan : ResourcePlans.CORE) {
			GatherGoal goal = plan.goal();
			if (goal.isSatisfied(this)) continue;
			return goal.underground() ? goal : null;
		}
		if (hasTask(Settlements.TaskType.BUILD) || hasTask(Settlements.TaskType.GUARD))
			return null;
		GatherGoal task = taskGatherGoal();
		if (task != null && !task.isSatisfied(this))
			return task.underground() ? task : null;
		for (ResourcePlan plan : ResourcePlans.OPTIONAL) {
			GatherGoal goal = plan.goal();
			if (goal.isSatisfied(this)) continue;
			return goal.underground() ? goal : null;
		}
		GatherGoal stockpile = currentStockpileGoalOrNull();
		return stockpile != null && stockpile.underground() ? stockpile : null;
	}

	private GatherGoal stockpileCache = null;
	private long stockpileRecomputeAt = 0;

	/**
	 * A stockpile goal exists only after every ordered plan is satisfied and storage still has
	 * room. The choice is cached for 600 ticks so the target resource does not flip constantly.
	 */
	private GatherGoal currentStockpileGoalOrNull() {
		for (ResourcePlan plan : ResourcePlans.ORDERED)
			if (!plan.goal().isSatisfied(this)) return null;
		if (isHomeStorageFull()) return null;
		long now = level().getGameTime();
		if (stockpileCache == null || now >= stockpileRecomputeAt) {
			stockpileCache = computeStockpileGoal();
			stockpileRecomputeAt = now + 600;
		}
		return stockpileCache;
	}

	/**
	 * Picks the resource with the smallest count in bag plus storage. Ties go to wood, then coal,
	 * then iron, then stone; for example, wood 40, stone 10, coal 10 and iron 30 picks COAL. Each
	 * goal counts as done when storage is full.
	 */
	private GatherGoal computeStockpileGoal() {
		int wood = countInHomeStorage(s -> s.is(ItemTags.PLANKS) || s.is(ItemTags.LOGS));
		int stone = countInHomeStorage(s -> s.is(ItemTags.STONE_CRAFTING_MATERIALS));
		int coal = countInHomeStorage(s -> s.is(ItemTags.COALS));
		int iron = countInHomeStorage(s -> s.getItem() == Items.RAW_IRON
				|| s.getItem() == Items.IRON_INGOT);
		int min = Math.min(Math.min(wood, stone), Math.min(coal, iron));
		Predicate<OtherPlayerEntity> done = OtherPlayerEntity::isHomeStorageFull;
		if (min == wood) return ResourcePlans.stockpileGoal(ResourceType.PLANKS, done);
		if (min == coal) return ResourcePlans.stockpileGoal(ResourceType.COAL, done);
		if (min == iron) return ResourcePlans.stockpileGoal(ResourceType.IRON, done);
		return ResourcePlans.stockpileGoal(ResourceType.STONE, done);
	}

	/**
	 * Starts from the held pickaxe and only replaces it with a bag pickaxe of strictly higher
	 * tier. Returns EMPTY when none is found.
	 */
	public ItemStack bestPickaxe() {
		ItemStack held = this.getItemBySlot(EquipmentSlot.MAINHAND);
		ItemStack best = held.getItem() instanceof PickaxeItem ? held : ItemStack.EMPTY;
		int bestTier = best.getItem() instanceof PickaxeItem p ? MinecraftCompat.tierLevel(p.getTier()) : -1;
		for (int i = 0; i < inventory.getContainerSize(); i++) {
			ItemStack s = inventory.getItem(i);
			if (s.getItem() instanceof PickaxeItem p && MinecraftCompat.tierLevel(p.getTier()) > bestTier) {
				bestTier = MinecraftCompat.tierLevel(p.getTier());
				best = s;
			}
		}
		return best;
	}

	/**
	 * Reads every non-empty slot of the chests the hut's current tier defines. Empty when there is
	 * no home or on the client.
	 */
	public List<ItemStack> homeChestContents() {
		ArrayList<ItemStack> out = new ArrayList<>();
		if (!(level() instanceof ServerLevel serverLevel)) return out;
		BlockPos home = homePos().orElse(null);
		if (home == null) return out;
		for (BlockPos pos : ShelterBlueprint.chestPositions(home, shelterTier))
			if (serverLevel.getBlockEntity(pos) instanceof ChestBlockEntity chest)
				for (int i = 0; i < chest.getContainerSize(); i++) {
					ItemStack s = chest.getItem(i);
					if (!s.isEmpty()) out.add(s);
				}
		return out;
	}

	/**
	 * Checks only the input (0) and result (2) slots, never fuel. Returns 0 when the home furnace
	 * is missing.
	 */
	public int countInHomeFurnace(Predicate<ItemStack> pred) {
		if (!(level() instanceof ServerLevel serverLevel)) return 0;
		BlockPos home = homePos().orElse(null);
		if (home == null) return 0;
		BlockPos pos = ShelterBlueprint.furnacePos(home);
		if (!(serverLevel.getBlockEntity(pos) instanceof AbstractFurnaceBlockEntity furnace))
			return 0;
		int n = 0;
		for (int slot : new int[]{0, 2}) {
			ItemStack s = furnace.getItem(slot);
			if (!s.isEmpty() && pred.test(s)) n += s.getCount();
		}
		return n;
	}

	/**
	 * Any input or finished output left in the home furnace counts as work, which makes
	 * gather-goal selection pause.
	 */
	public boolean homeFurnaceHasWork() {
		if (!(level() instanceof ServerLevel serverLevel)) return false;
		BlockPos home = homePos().orElse(null);
		if (home == null) return false;
		BlockPos pos = ShelterBlueprint.furnacePos(home);
		return serverLevel.getBlockEntity(pos) instanceof AbstractFurnaceBlockEntity furnace
				&& (!furnace.getItem(0).isEmpty() || !furnace.getItem(2).isEmpty());
	}

	/**
	 * True only when the furnace has input, an empty fuel slot, is not lit, and the mob carries no
	 * usable fuel. In that case COAL becomes the top gather goal.
	 */
	public boolean homeFurnaceNeedsFuel() {
		if (!(level() instanceof ServerLevel serverLevel)) return false;
		BlockPos home = homePos().orElse(null);
		if (home == null) return false;
		BlockPos pos = ShelterBlueprint.furnacePos(home);
		if (!(serverLevel.getBlockEntity(pos) instanceof AbstractFurnaceBlockEntity furnace))
			return false;
		if (furnace.getItem(0).isEmpty() || !furnace.getItem(1).isEmpty()) return false;
		boolean lit = serverLevel.getBlockState(pos)
				.getOptionalValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.LIT)
				.orElse(false);
		return !lit && !SmeltBehavior.hasUsableFuel(this);
	}

	/**
	 * Per ore kind, up to 8 remembered positions with the oldest dropped first. The linked map
	 * keeps kinds in insertion order for saving.
	 */
	private final Map<String, List<BlockPos>> oreMemory = new LinkedHashMap<>();
	private static final int ORE_MEMORY_PER_KIND = 8;

	/**
	 * A spot within 4 blocks (distSqr 16) of one already stored is skipped as a duplicate. New
	 * spots are also shared with the band.
	 */
	public void rememberOre(String kind, BlockPos pos) {
		List<BlockPos> list = oreMemory.computeIfAbsent(kind, k -> new ArrayList<>());
		for (BlockPos p : list)
			if (p.distSqr(pos) <= 16) return;
		if (list.size() >= ORE_MEMORY_PER_KIND) list.remove(0);
		list.add(pos.immutable());
		shareKnowledge(kind, pos);
		LOGGER.info("[#{}] remembered {} at {} for later (pickaxe too weak)",
				getId(), kind, pos.toShortString());
	}

	/**
	 * Same nearest-within-range search as recallKnowledge, but over this mob's private memory.
	 */
	public BlockPos recallOre(String kind, BlockPos from, double maxDist) {
		List<BlockPos> list = oreMemory.get(kind);
		if (list == null) return null;
		BlockPos best = null;
		double bestD = maxDist * maxDist;
		for (BlockPos p : list) {
			if (isUnreachable(p)) continue;
			double d = p.distSqr(from);
			if (d <= bestD) {
				bestD = d;
				best = p;
			}
		}
		return best;
	}

	/**
	 * Removes every remembered spot within 4 blocks of pos, not just an exact match.
	 */
	public void forgetOre(String kind, BlockPos pos) {
		List<BlockPos> list = oreMemory.get(kind);
		if (list != null) list.removeIf(p -> p.distSqr(pos) <= 16);
	}

	/**
	 * Carried items plus the personal storage network. Only the bag is counted on the client.
	 */
	public int countInHomeStorage(Predicate<ItemStack> pred) {
		int total = countItems(pred);
		if (level() instanceof ServerLevel serverLevel)
			total += StorageNetwork.personal(serverLevel, this).count(pred);
		return total;
	}

	private long noGatherUntil = 0;

	public void pauseGathering(int ticks) {
		noGatherUntil = level().getGameTime() + ticks;
	}

	public boolean isGatheringPaused() {
		return level().getGameTime() < noGatherUntil;
	}

	private long shelterRecheckAt = 0;
	private boolean shelterIncomplete = false;

	/**
	 * Asks whether the full hut blueprint is complete, at most every 200 ticks.
	 * needsShelterStructure keeps a separate cache for the structural-only check.
	 */
	public boolean needsShelter() {
		if (!(level() instanceof ServerLevel serverLevel)) return false;
		GlobalPos home = getBrain().getMemory(MemoryModuleType.HOME).orElse(null);
		if (home == null || !home.dimension().equals(level().dimension())) return false;
		long now = level().getGameTime();
		if (now >= shelterRecheckAt) {
			shelterRecheckAt = now + 200;
			shelterIncomplete = !ShelterBlueprint.isComplete(serverLevel, this, home.pos());
		}
		return shelterIncomplete;
	}

	/**
	 * Zeroes all three recheck times so the next calls re-read the world. Call this after building
	 * or after changing the tier.
	 */
	public void invalidateShelterCheck() {
		shelterRecheckAt = 0;
		structureRecheckAt = 0;
		planksRecheckAt = 0;
	}

	private long planksRecheckAt = 0;
	private int planksRemaining = 0;

	/**
	 * Counts unmet WALL, ROOF and FOUNDATION spots for the current tier, recounted at most every
	 * 100 ticks. Other spot types are ignored.
	 */
	public int planksRemaining() {
		if (!(level() instanceof ServerLevel sl)) return 0;
		BlockPos home = homePos().orElse(null);
		if (home == null) return 0;
		long now = level().getGameTime();
		if (now >= planksRecheckAt) {
			planksRecheckAt = now + 100;
			int n = 0;
			for (ShelterBlueprint.Spot spot : ShelterBlueprint.plan(home, shelterTier)) {
				switch (spot.type()) {
					case WALL, ROOF, FOUNDATION -> {
						if (!ShelterBlueprint.isSatisfied(sl, this, spot)) n++;
					}
					default -> {
					}
				}
			}
			planksRemaining = n;
		}
		return planksRemaining;
	}

	/**
	 * The door sits half blocks from home along the variant's door direction, where half depends
	 * on the tier.
	 */
	public boolean hutHasDoor() {
		BlockPos home = homePos().orElse(null);
		if (home == null) return false;
		ShelterBlueprint.Variant v = ShelterBlueprint.variant(home);
		BlockPos doorBase = home.relative(v.door(), ShelterBlueprint.effectiveHalf(home, shelterTier));
		return level().getBlockState(doorBase).getBlock() instanceof net.minecraft.world.level.block.DoorBlock;
	}

	public boolean hutIsSafe() {
		return hasHomeClaimed() && !needsShelterStructure() && hutHasDoor();
	}

	/**
	 * Inside means strictly within half blocks of home on both horizontal axes, and with the feet
	 * from home level up to, but not including, the wall height.
	 */
	public boolean isInsideSafeHut() {
		BlockPos home = homePos().orElse(null);
		if (home == null || !hutIsSafe()) return false;
		ShelterBlueprint.Variant variant = ShelterBlueprint.variant(home);
		int half = ShelterBlueprint.effectiveHalf(home, shelterTier);
		BlockPos feet = blockPosition();
		return Math.abs(feet.getX() - home.getX()) < half
				&& Math.abs(feet.getZ() - home.getZ()) < half
				&& feet.getY() >= home.getY()
				&& feet.getY() < home.getY() + variant.wallHeight();
	}

	private boolean resting = false;
	private static final float REST_HP_FRACTION = 0.65f;
	private static final float RESTED_HP_FRACTION = 0.90f;

	/**
	 * Hysteresis keeps rest from flickering: the mob starts at 65% health and stops at 90%. With
	 * 20 max health it starts at 13 or below and stops at 18 or above. A combat target hides the
	 * flag without clearing it.
	 */
	public boolean wantsToRest() {
		float frac = getMaxHealth() > 0 ? getHealth() / getMaxHealth() : 1f;
		if (resting) {
			if (frac >= RESTED_HP_FRACTION) resting = false;
		} else if (frac <= REST_HP_FRACTION) resting = true;
		return resting && !getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET);
	}

	/**
	 * Every 100 ticks inside a safe hut and out of combat, the mob heals 2 while resting and 1
	 * otherwise.
	 */
	private void tickHomeRecovery(ServerLevel level) {
		if (level.getGameTime() % 100 != 0 || getHealth() >= getMaxHealth()) return;
		if (!hutIsSafe()) return;
		BlockPos home = homePos().orElse(null);
		if (home == null || !isInsideSafeHut()
				|| getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET))
			return;
		heal(wantsToRest() ? 2f : 1f);
	}

	/**
	 * Drops animal targets at night once the hut is safe. It also ends self-chosen hunts after
	 * their 1200-tick window or beyond 32 blocks, clearing walk and navigation too.
	 */
	private void tickNightSafety(ServerLevel level) {
		getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).ifPresent(target -> {
			boolean ourHunt = electiveHuntTarget != null && electiveHuntTarget.equals(target.getUUID());
			boolean animalAtNight = !level.isDay() && hutIsSafe() && target instanceof Animal;
			boolean expired = ourHunt && (level.getGameTime() >= electiveHuntExpiresAt
					|| target.distanceToSqr(this) > 32 * 32);
			if (animalAtNight || expired) {
				getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
				getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
				this.getNavigation().stop();
				electiveHuntTarget = null;
				electiveHuntExpiresAt = 0;
			}
		});
		// Clears the hunt record once the attack target is gone for any other reason, so a later
		// unrelated target is not treated as the hunt.
		if (electiveHuntTarget != null && getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).isEmpty()) {
			electiveHuntTarget = null;
			electiveHuntExpiresAt = 0;
		}
	}

	/**
	 * A null position is ignored. Otherwise the spot is blocked for navigation for 200 ticks
	 * through the attempt tracker.
	 */
	public void noteUnreachable(BlockPos pos) {
		if (pos == null) return;
		noteActionFailure(ActionAttemptTracker.Action.NAVIGATE, pos, 200L, "unreachable");
	}

	public boolean isUnreachable(BlockPos pos) {
		return actionAttempts.isBlocked(ActionAttemptTracker.Action.NAVIGATE, pos, level().getGameTime());
	}

	public ActionAttemptTracker.Decision noteActionFailure(
			ActionAttemptTracker.Action action, BlockPos target, long cooldown, String reason) {
		return actionAttempts.fail(action, target, level().getGameTime(), cooldown, reason);
	}

	public void markActionProgress(ActionAttemptTracker.Action action, BlockPos target) {
		actionAttempts.progress(action, target);
	}

	public boolean isActionBlocked(ActionAttemptTracker.Action action, BlockPos target) {
		return actionAttempts.isBlocked(action, target, level().getGameTime());
	}

	public int actionFailures(ActionAttemptTracker.Action action, BlockPos target) {
		return actionAttempts.failures(action, target, level().getGameTime());
	}

	public long actionRetryAt(ActionAttemptTracker.Action action, BlockPos target) {
		return actionAttempts.retryAt(action, target, level().getGameTime());
	}

	/**
	 * Every 100 ticks while standing inside its own hut, the mob clears a way out. It breaks
	 * solid, breakable, unprotected non-door blocks in the doorway and in the cell outside it, at
	 * feet and head height.
	 */
	private void tickSealedCheck(ServerLevel level) {
		if (level.getGameTime() % 100 != 0) return;
		BlockPos home = homePos().orElse(null);
		if (home == null || !isOwnShelterBlock(blockPosition())) return;
		ShelterBlueprint.Variant v = ShelterBlueprint.variant(home);
		int half = ShelterBlueprint.effectiveHalf(home, shelterTier);
		BlockPos feet = blockPosition();
		if (Math.abs(feet.getX() - home.getX()) >= half || Math.abs(feet.getZ() - home.getZ()) >= half
				|| feet.getY() < home.getY() || feet.getY() >= home.getY() + v.wallHeight())
			return;
		BlockPos doorBase = home.relative(v.door(), half);
		BlockPos outside = doorBase.relative(v.door());
		for (BlockPos p : new BlockPos[]{doorBase, doorBase.above(), outside, outside.above()}) {
			BlockState state = level.getBlockState(p);
			if (state.getBlock() instanceof net.minecraft.world.level.block.DoorBlock) continue;
			if (state.getCollisionShape(level, p).isEmpty()) continue;
			if (state.getDestroySpeed(level, p) < 0) continue;
			if (isProtectedByOtherShelter(p)) continue;
			LOGGER.info("[#{}] sealed in: opening the way out at {} ({})",
					getId(), p.toShortString(), state.getBlock().getName().getString());
			level.destroyBlock(p, true, this);
		}
		// If the cell below the outside spot has no collision, filler is placed there so the way
		// out has a floor.
		BlockPos step = outside.below();
		if (level.getBlockState(step).getCollisionShape(level, step).isEmpty())
			MiningUtil.placeFiller(this, level, step);
	}

	private long structureRecheckAt = 0;
	private boolean structureIncomplete = false;

	/**
	 * Structural completeness only, cached separately for 200 ticks. This is what home-first, goal
	 * labels and task claiming rely on.
	 */
	public boolean needsShelterStructure() {
		if (!(level() instanceof ServerLevel serverLevel)) return false;
		GlobalPos home = getBrain().getMemory(MemoryModuleType.HOME).orElse(null);
		if (home == null || !home.dimension().equals(level().dimension())) return false;
		long now = level().getGameTime();
		if (now >= structureRecheckAt) {
			structureRecheckAt = now + 200;
			structureIncomplete = !ShelterBlueprint.isStructurallyComplete(serverLevel, this, home.pos());
		}
		return structureIncomplete;
	}

	/**
	 * Grows by one per storage expansion up to ShelterBlueprint.MAX_TIER. It selects the
	 * blueprint, chest positions and hut half-width used throughout.
	 */
	private int shelterTier = 0;
	private static final float RETREAT_HP_FRACTION = 0.70f;
	private static final int HOME_SCAN_INTERVAL = 100;
	private static final double HOME_SCAN_RANGE = 128.0;

	public int getShelterTier() {
		return shelterTier;
	}

	/**
	 * Refused at the maximum tier, or while the current hut is still incomplete, so only one
	 * expansion is under construction at a time.
	 */
	public void requestStorageExpansion() {
		if (shelterTier >= ShelterBlueprint.MAX_TIER || needsShelter()) return;
		shelterTier++;
		invalidateShelterCheck();
		LOGGER.info("[#{}] storage full — expanding shelter to tier {}",
				getId(), shelterTier);
	}

	public boolean isOwnShelterBlock(BlockPos pos) {
		return getBrain().getMemory(MemoryModuleType.HOME)
				.filter(home -> home.dimension().equals(level().dimension()))
				.map(home -> ShelterBlueprint.isShelterBlock(home.pos(), pos))
				.orElse(false);
	}

	/**
	 * Stops asking once a bed item is carried, 3 wool are held, or a bed already stands at the
	 * blueprint's foot position.
	 */
	public boolean wantsWoolForBed() {
		if (countItems(s -> s.is(ItemTags.BEDS)) > 0) return false;
		if (countItems(s -> s.is(ItemTags.WOOL)) >= 3) return false;
		GlobalPos home = getBrain().getMemory(MemoryModuleType.HOME).orElse(null);
		if (home == null || !home.dimension().equals(level().dimension())) return false;
		BlockPos bedFoot = ShelterBlueprint.bedFootPos(home.pos());
		return !(level().getBlockState(bedFoot).getBlock() instanceof BedBlock);
	}

	/**
	 * Building starts once the carried planks cover the remaining cells or 32, whichever is less.
	 * For example, 50 cells left needs 32 planks and 10 left needs 10. An incomplete hut with no
	 * plank cells left always proceeds.
	 */
	public boolean wantsToBuildShelter() {
		if (!needsShelter()) return false;
		int remaining = planksRemaining();
		if (remaining <= 0) return true;
		return countItems(s -> s.is(ItemTags.PLANKS)) >= Math.min(32, remaining);
	}

	/**
	 * Non-null only when an actual bed block stands at the blueprint foot position of a home in
	 * this dimension.
	 */
	public BlockPos bedPos() {
		GlobalPos home = getBrain().getMemory(MemoryModuleType.HOME)
				.filter(h -> h.dimension().equals(level().dimension())).orElse(null);
		if (home == null) return null;
		BlockPos foot = ShelterBlueprint.bedFootPos(home.pos());
		return level().getBlockState(foot).getBlock() instanceof BedBlock ? foot : null;
	}

	/**
	 * No sleep by day, underground, in the pit under home, in combat or without a bed.
	 */
	public boolean wantsToSleep() {
		if (level().isDay() || isUnderground() || isBelowCoveredHomeLevel()) return false;
		if (getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET)) return false;
		return bedPos() != null;
	}

	/**
	 * Personalities that retreat do so at or below 70% health. For example, with 20 max health
	 * that is 14 or less.
	 */
	public boolean shouldRetreat() {
		return personality.retreats()
				&& getHealth() <= getMaxHealth() * RETREAT_HP_FRACTION;
	}

	/**
	 * Crouches while resting at camp, or when peaceful and out of combat with a friend or player
	 * within 6 blocks. The pose is only written when it changes.
	 */
	private void tickSocialPose() {
		if (isSleeping() || isInWater()) return;
		boolean crouch = campResting
				|| !isHostile() && !getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET)
				&& friendlyOrPlayerNear();
		if (crouch != isShiftKeyDown()) {
			setShiftKeyDown(crouch);
			setPose(crouch ? Pose.CROUCHING : Pose.STANDING);
		}
	}

	/**
	 * Uses the sensor's visible-entity memory, so only seen entities within 6 blocks (distSqr 36)
	 * count.
	 */
	private boolean friendlyOrPlayerNear() {
		return getBrain().getMemory(MemoryModuleType.NEAREST_VISIBLE_LIVING_ENTITIES)
				.map(list -> list.findClosest(e ->
						e.distanceToSqr(this) <= 36 && (e instanceof Player p
								&& !p.isSpectator()
								|| e instanceof OtherPlayerEntity o
								&& isFriendlyTo(o))).isPresent())
				.orElse(false);
	}

	private List<BlockPos> otherHomesCache = List.of();
	private long otherHomesRecheckAt = 0;

	/**
	 * Collects the homes of every other NPC within a 128-block inflated box, plus the settlement
	 * hall and field. The result is cached for HOME_SCAN_INTERVAL ticks.
	 */
	public List<BlockPos> scanOtherClaimedHomes() {
		ArrayList<BlockPos> homes = new ArrayList<>();
		if (level() instanceof ServerLevel serverLevel) {
			for (OtherPlayerEntity other : serverLevel.getEntitiesOfClass(OtherPlayerEntity.class,
					this.getBoundingBox().inflate(HOME_SCAN_RANGE))) {
				if (other == this) continue;
				other.getBrain().getMemory(MemoryModuleType.HOME)
						.filter(home -> home.dimension().equals(level().dimension()))
						.ifPresent(home -> homes.add(home.pos()));
			}
			// the settlement's hall and field count as claimed homes too.
			Settlements.Settlement s = settlement();
			if (s != null && s.dimension.equals(level().dimension())) {
				BlockPos hall = s.structures.get("hall");
				BlockPos field = s.structures.get("field");
				if (hall != null) homes.add(hall);
				if (field != null) homes.add(field);
			}
		}
		otherHomesCache = homes;
		otherHomesRecheckAt = level().getGameTime() + HOME_SCAN_INTERVAL;
		return otherHomesCache;
	}

	public List<BlockPos> otherClaimedHomes() {
		if (level().getGameTime() >= otherHomesRecheckAt) scanOtherClaimedHomes();
		return otherHomesCache;
	}

	/**
	 * Protects other huts and shared settlement structures from digging, but does not protect this
	 * mob's own hut.
	 */
	public boolean isProtectedByOtherShelter(BlockPos pos) {
		if (raids()) return false; // raiders ignore other shelters
		for (BlockPos home : otherClaimedHomes())
			if (ShelterBlueprint.isShelterBlock(home, pos)) return true;
		Settlements.Settlement s = settlement();
		return s != null && SharedBlueprints.isStructureCell(s, pos);
	}

	/**
	 * Needs a home, though not one in this dimension, and no sky view. The feet must be more than
	 * 3 blocks below the lower of home height and local surface. For example, home 70 and surface
	 * 64 give reference 64, so underground starts at y 60.
	 */
	public boolean isUnderground() {
		GlobalPos home = getBrain().getMemory(MemoryModuleType.HOME).orElse(null);
		if (home == null) return false;
		BlockPos feet = blockPosition();
		if (level().canSeeSky(feet)) return false;
		int localSurfaceY = level().getHeight(
				net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
				feet.getX(),
				feet.getZ());
		// measure against whichever is lower: the home or the local surface.
		int undergroundReferenceY = Math.min(home.pos().getY(), localSurfaceY);
		return feet.getY() < undergroundReferenceY - 3;
	}

	/**
	 * Covers the shaft under the hut: within 3 blocks horizontally (dx² + dz² <= 9), no sky, and
	 * at least 2 blocks below home level.
	 */
	public boolean isBelowCoveredHomeLevel() {
		GlobalPos home = getBrain().getMemory(MemoryModuleType.HOME).orElse(null);
		if (home == null || !home.dimension().equals(level().dimension())) return false;
		BlockPos feet = blockPosition();
		int dx = feet.getX() - home.pos().getX();
		int dz = feet.getZ() - home.pos().getZ();
		return dx * dx + dz * dz <= 9 && !level().canSeeSky(feet)
				&& feet.getY() < home.pos().getY() - 1;
	}

	/**
	 * Two independent flags. Either one blocks every macro action through intentAllows.
	 */
	private boolean surfaceReturnActive;
	private boolean surfaceReturnHomebound;

	public boolean isReturningToSurface() {
		return surfaceReturnActive || surfaceReturnHomebound;
	}

	public void setReturningToSurface(boolean returning) {
		surfaceReturnActive = returning;
	}

	public boolean isSurfaceReturnHomebound() {
		return surfaceReturnHomebound;
	}

	public void setSurfaceReturnHomebound(boolean homebound) {
		surfaceReturnHomebound = homebound;
	}

	private long lastUndergroundProgress = 0;
	private static final int UNDERGROUND_IDLE_TIMEOUT = 600;

	public void markUndergroundProgress() {
		lastUndergroundProgress = level().getGameTime();
	}

	/**
	 * Backdates progress to just past the idle timeout, so the next shouldReturnToSurface check
	 * sees the mob as stalled.
	 */
	public void markUndergroundStalled() {
		lastUndergroundProgress = level().getGameTime() - UNDERGROUND_IDLE_TIMEOUT - 1;
	}

	public long undergroundIdleTicks() {
		return level().getGameTime() - lastUndergroundProgress;
	}

	/**
	 * A full in-game day underground triggers a half-day cooldown, during which
	 * shouldReturnToSurface is true and canMineTonight is false.
	 */
	private static final long MINING_SESSION_MAX = 24000L;
	private static final long MINING_COOLDOWN = 12000L;
	private long undergroundSince = 0;
	private long miningCooldownUntil = 0;
	public static final int MINING_FOOD_RESERVE = 6;
	public static final int DEEP_MINING_FOOD_RESERVE = 10;
	private static final int MINING_RETURN_MEALS = 2;

	public boolean isMiningOnCooldown() {
		return level().getGameTime() < miningCooldownUntil;
	}

	/**
	 * undergroundSince marks the start of the current underground stretch and resets to 0 on the
	 * surface. The cooldown only starts when none is already running.
	 */
	private void tickMiningSession(ServerLevel level) {
		long now = level.getGameTime();
		if (isUnderground()) {
			if (undergroundSince == 0) undergroundSince = now;
			if (now - undergroundSince >= MINING_SESSION_MAX && now >= miningCooldownUntil) {
				miningCooldownUntil = now + MINING_COOLDOWN;
				LOGGER.info("[#{}] mining session cap reached ({}t underground) — surfacing; mining on cooldown for {}t",
						getId(), now - undergroundSince, MINING_COOLDOWN);
			}
		} else {
			undergroundSince = 0;
		}
	}

	/**
	 * Only applies underground or in the pit under home. Reasons are checked in order: night with
	 * a bed, resting, 2 or fewer meals, a lost and uncraftable pickaxe, full bag, no underground
	 * goal, min dig depth reached, 600 idle ticks, or cooldown.
	 */
	public boolean shouldReturnToSurface() {
		if (!isUnderground() && !isBelowCoveredHomeLevel()) return false;
		// at night, head back up to sleep in the bed.
		if (!level().isDay() && bedPos() != null) return true;
		if (wantsToRest()) return true;
		if (miningMealCount() <= MINING_RETURN_MEALS) return true;
		if (this.pickaxeGone()) return true;
		return this.isInventoryFull()
				|| getFirstUnsatisfiedUndergroundGoal() == null
				|| getBlockY() <= activeMinDigY()
				|| level().getGameTime() - lastUndergroundProgress > UNDERGROUND_IDLE_TIMEOUT
				|| isMiningOnCooldown();
	}

	public int miningMealCount() {
		return countItems(EatFoodBehavior::isGoodFood);
	}

	/**
	 * Falls back to MINING_FOOD_RESERVE (6) when no underground goal is pending.
	 */
	public int requiredMiningFoodReserve() {
		GatherGoal goal = getFirstUnsatisfiedUndergroundGoal();
		return goal != null ? goal.miningTrip().meals() : MINING_FOOD_RESERVE;
	}

	public boolean isPreparedForMiningTrip() {
		GatherGoal goal = getFirstUnsatisfiedUndergroundGoal();
		return goal != null && goal.miningTrip().isReady(this);
	}

	public String miningPreparationLabel() {
		GatherGoal goal = getFirstUnsatisfiedUndergroundGoal();
		return goal == null ? "not-needed" : goal.miningTrip().status(this);
	}

	/**
	 * All blacklisted cells share one expiry. Any new entry refreshes it for the whole set, and
	 * once it passes the set is cleared wholesale.
	 */
	private final Set<BlockPos> gatherBlacklist = new HashSet<>();
	private long blacklistExpiry = 0;
	private static final long BLACKLIST_TTL = 1200L;

	/**
	 * Blocks a 3x3 column from one below to six above the target, 72 cells, which covers a whole
	 * tree or a tall ore face.
	 */
	public void blacklistGatherTarget(BlockPos pos) {
		long now = level().getGameTime();
		if (now > blacklistExpiry) gatherBlacklist.clear();
		for (int dy = -1; dy <= 6; dy++)
			for (int dx = -1; dx <= 1; dx++)
				for (int dz = -1; dz <= 1; dz++)
					gatherBlacklist.add(new BlockPos(pos.getX() + dx, pos.getY() + dy, pos.getZ() + dz).immutable());
		blacklistExpiry = now + BLACKLIST_TTL;
	}

	public boolean isGatherBlacklisted(BlockPos pos) {
		if (level().getGameTime() > blacklistExpiry) gatherBlacklist.clear();
		return gatherBlacklist.contains(pos);
	}

	/**
	 * 36 slots, the same size as the 9x4 companion menu that exposes it.
	 */
	private final net.minecraft.world.SimpleContainer inventory = new net.minecraft.world.SimpleContainer(36);

	public net.minecraft.world.SimpleContainer getInventory() {
		return inventory;
	}

	@Override
	public boolean canPickUpLoot() {
		return true;
	}

	@Override
	public boolean removeWhenFarAway(double distanceToClosestPlayer) {
		return false;
	}

	private static final Vec3i PICKUP_REACH = new Vec3i(1, 1, 1);

	@Override
	public Vec3i getPickupReach() {
		return PICKUP_REACH;
	}

	/**
	 * Armour is wanted only when it beats the worn piece, and other equipment such as a shield
	 * only when its slot is empty. Everything else is wanted if the bag can take it.
	 */
	@Override
	public boolean wantsToPickUp(ItemStack stack) {
		if (recovering) return false;
		EquipmentSlot slot = getEquipmentSlotForItem(stack);
		if (slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR)
			return betterArmor(stack, getItemBySlot(slot));
		if (slot != EquipmentSlot.MAINHAND)
			return getItemBySlot(slot).isEmpty(); // e.g. a shield
		return canStore(stack);
	}

	public boolean canStore(ItemStack stack) {
		return inventorySnapshot().canStore(stack);
	}

	public boolean canStoreAll(List<ItemStack> stacks) {
		return inventorySnapshot().canStoreAll(stacks);
	}

	/**
	 * Armour is equipped one piece at a time, and the replaced piece goes to the bag or is dropped
	 * if the bag is full. Off-slot items such as shields are taken whole only into an empty slot.
	 * Anything else merges into the bag, and only what fit is removed from the ground.
	 */
	@Override
	protected void pickUpItem(net.minecraft.world.entity.item.ItemEntity itemEntity) {
		ItemStack stack = itemEntity.getItem();
		EquipmentSlot equipSlot = getEquipmentSlotForItem(stack);
		if (equipSlot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR) {
			if (!betterArmor(stack, getItemBySlot(equipSlot))) return;
			ItemStack picked = stack.split(1);
			ItemStack old = getItemBySlot(equipSlot);
			setItemSlot(equipSlot, picked);
			// A drop chance above 1 makes the equipped piece always drop on death.
			setDropChance(equipSlot, 2.0f);
			if (!old.isEmpty()) {
				ItemStack remainder = addItem(old.copy());
				if (!remainder.isEmpty()) dropItem(remainder);
			}
			take(itemEntity, 1);
			resourcesCollectedLifetime++;
			if (stack.isEmpty()) itemEntity.discard();
			return;
		}
		if (equipSlot != EquipmentSlot.MAINHAND) {
			if (getItemBySlot(equipSlot).isEmpty()) {
				ItemStack picked = stack.copy();
				stack.setCount(0);
				setItemSlot(equipSlot, picked);
				setDropChance(equipSlot, 2.0f);
				take(itemEntity, picked.getCount());
				resourcesCollectedLifetime += picked.getCount();
				itemEntity.discard();
			}
			return;
		}
		int before = stack.getCount();
		addItem(stack);
		int taken = before - stack.getCount();
		if (taken > 0) {
			take(itemEntity, taken);
			resourcesCollectedLifetime += taken;
			if (stack.isEmpty()) itemEntity.discard();
		}
	}

	/**
	 * Mutates the given stack and returns it as the leftover, which is empty when everything fit.
	 * Matching stacks are topped up first so items do not spread over new slots. For example,
	 * adding 20 to a slot holding 50 of a 64-stack puts 14 there and 6 in the first empty slot.
	 */
	public ItemStack addItem(ItemStack stack) {
		for (int i = 0; i < inventory.getContainerSize() && !stack.isEmpty(); i++) {
			ItemStack slot = inventory.getItem(i);
			if (!slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, stack)) {
				int space = slot.getMaxStackSize() - slot.getCount();
				if (space > 0) {
					int move = Math.min(space, stack.getCount());
					slot.grow(move);
					stack.shrink(move);
				}
			}
		}
		for (int i = 0; i < inventory.getContainerSize() && !stack.isEmpty(); i++) {
			if (inventory.getItem(i).isEmpty()) {
				inventory.setItem(i, stack.split(stack.getCount()));
			}
		}
		return stack;
	}

	/**
	 * Removes up to count matching items across slots in slot order and returns how many were
	 * removed. This can be fewer than asked.
	 */
	public int consumeItems(Predicate<ItemStack> predicate, int count) {
		int removed = 0;
		for (int i = 0; i < inventory.getContainerSize() && removed < count; i++) {
			ItemStack slot = inventory.getItem(i);
			if (slot.isEmpty() || !predicate.test(slot)) continue;
			int take = Math.min(slot.getCount(), count - removed);
			slot.shrink(take);
			removed += take;
			if (slot.isEmpty()) inventory.setItem(i, ItemStack.EMPTY);
		}
		return removed;
	}

	public void dropItem(ItemStack stack) {
		if (!stack.isEmpty()) spawnAtLocation(stack);
	}

	/**
	 * Drops a copy before clearing the slot, so the dropped entity does not share the stack the
	 * bag held.
	 */
	public void dropSlot(int slot) {
		ItemStack stack = inventory.getItem(slot);
		if (!stack.isEmpty()) {
			dropItem(stack.copy());
			inventory.setItem(slot, ItemStack.EMPTY);
		}
	}

	public void dropInventory() {
		for (int i = 0; i < inventory.getContainerSize(); i++) dropSlot(i);
	}

	public boolean isInventoryFull() {
		return inventorySnapshot().isCompletelyFull();
	}

	public boolean hasNoEmptyInventorySlots() {
		return inventorySnapshot().hasNoEmptySlots();
	}

	/**
	 * Each call captures a fresh snapshot, so several counts in one method each rescan the bag.
	 */
	public int countItems(Predicate<ItemStack> predicate) {
		return inventorySnapshot().countAll(predicate);
	}

	public InventorySnapshot inventorySnapshot() {
		return InventorySnapshot.capture(this);
	}

	/**
	 * Returns the first matching slot index or -1. The predicate is also shown empty stacks.
	 */
	public int findItem(Predicate<ItemStack> predicate) {
		for (int i = 0; i < inventory.getContainerSize(); i++)
			if (predicate.test(inventory.getItem(i))) return i;
		return -1;
	}

	/**
	 * Switches only to a bag item that mines this block strictly faster than the held one. The
	 * held item goes back into the bag slot.
	 */
	public void equipBestToolFor(BlockState block) {
		ItemStack current = getItemBySlot(EquipmentSlot.MAINHAND);
		float bestSpeed = current.getDestroySpeed(block);
		int bestSlot = -1;
		for (int i = 0; i < inventory.getContainerSize(); i++) {
			ItemStack candidate = inventory.getItem(i);
			if (!candidate.isEmpty() && candidate.getDestroySpeed(block) > bestSpeed) {
				bestSpeed = candidate.getDestroySpeed(block);
				bestSlot = i;
			}
		}
		if (bestSlot >= 0) swapMainHandWithBag(bestSlot);
	}

	/**
	 * Compares only item attack-damage modifiers for the main hand, and switches only on a strict
	 * improvement.
	 */
	public void equipBestWeapon() {
		double bestDamage = attackDamage(getItemBySlot(EquipmentSlot.MAINHAND));
		int bestSlot = -1;
		for (int i = 0; i < inventory.getContainerSize(); i++) {
			ItemStack candidate = inventory.getItem(i);
			if (candidate.isEmpty()) continue;
			double damage = attackDamage(candidate);
			if (damage > bestDamage) {
				bestDamage = damage;
				bestSlot = i;
			}
		}
		if (bestSlot >= 0) swapMainHandWithBag(bestSlot);
	}

	public boolean hasBowAndArrows() {
		return countItems(s -> s.getItem() == Items.BOW) > 0
				&& countItems(s -> s.getItem() == Items.ARROW) > 0;
	}

	/**
	 * Both hitbox widths plus 1.4, squared. For two 0.6-wide bodies that is 2.6 squared, 6.76.
	 */
	public double getMeleeAttackRangeSqr(LivingEntity target) {
		double reach = this.getBbWidth() + target.getBbWidth() + 1.4;
		return reach * reach;
	}

	private static final double USABLE_WEAPON_DAMAGE = 4.0;
	private static final float SPEED_WALK = 1.4f;
	private static final float SPEED_CHASE = 1.6f;
	public static final double BOW_RANGE_SQ = 20 * 20;

	/**
	 * Only retreating personalities feel outmatched, at 70% health or with no weapon reaching 4
	 * attack damage.
	 */
	public boolean isOutmatched() {
		if (!personality.retreats()) return false;
		return getHealth() <= getMaxHealth() * RETREAT_HP_FRACTION || !hasUsableWeapon();
	}

	public boolean hasUsableWeapon() {
		if (attackDamage(getItemBySlot(EquipmentSlot.MAINHAND)) >= USABLE_WEAPON_DAMAGE) return true;
		for (int i = 0; i < inventory.getContainerSize(); i++)
			if (attackDamage(inventory.getItem(i)) >= USABLE_WEAPON_DAMAGE) return true;
		return false;
	}

	public boolean prefersRanged(LivingEntity target) {
		return hasBowAndArrows() && target != null && target.isAlive();
	}

	public void equipBow() {
		if (getItemBySlot(EquipmentSlot.MAINHAND).getItem() == Items.BOW) return;
		int slot = findItem(s -> s.getItem() == Items.BOW);
		if (slot >= 0) swapMainHandWithBag(slot);
	}

	/**
	 * Adds up the stack's main-hand ATTACK_DAMAGE modifiers. A one-element array lets the lambda
	 * accumulate, and an item without modifiers scores 0.
	 */
	private static double attackDamage(ItemStack stack) {
		double[] total = {0.0};
		stack.forEachModifier(EquipmentSlot.MAINHAND, (attribute, modifier) -> {
			if (attribute.equals(Attributes.ATTACK_DAMAGE))
				total[0] += modifier.amount();
		});
		return total[0];
	}

	/**
	 * For each armour slot, the best bag candidate by betterArmor is worn, and the previous piece
	 * is put into the candidate's bag slot.
	 */
	public void equipArmorFromBag() {
		for (EquipmentSlot slot : new EquipmentSlot[]{
				EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
			int bestSlot = -1;
			ItemStack best = getItemBySlot(slot);
			for (int i = 0; i < inventory.getContainerSize(); i++) {
				ItemStack candidate = inventory.getItem(i);
				if (getEquipmentSlotForItem(candidate) != slot) continue;
				if (betterArmor(candidate, best)) {
					best = candidate;
					bestSlot = i;
				}
			}
			if (bestSlot < 0) continue;
			ItemStack old = getItemBySlot(slot);
			setItemSlot(slot, inventory.getItem(bestSlot).copy());
			setDropChance(slot, 2.0f);
			inventory.setItem(bestSlot, old.isEmpty() ? ItemStack.EMPTY : old.copy());
		}
	}

	/**
	 * Scores defense plus a tenth of toughness. For example, a diamond chestplate with 8 defense
	 * and 2 toughness scores 8.2 against plain iron's 6. Non-armour in the slot always loses, and
	 * exact ties go to the piece with more durability left.
	 */
	private static boolean betterArmor(ItemStack candidate, ItemStack current) {
		if (!(candidate.getItem() instanceof ArmorItem next)) return false;
		if (current.isEmpty()) return true;
		if (!(current.getItem() instanceof ArmorItem worn)) return true;
		double nextScore = next.getDefense() + next.getToughness() * 0.1;
		double wornScore = worn.getDefense() + worn.getToughness() * 0.1;
		if (nextScore != wornScore) return nextScore > wornScore;
		// tie-break: prefer the piece with more durability left.
		int nextRemaining = candidate.getMaxDamage() - candidate.getDamageValue();
		int wornRemaining = current.getMaxDamage() - current.getDamageValue();
		return nextRemaining > wornRemaining;
	}

	/**
	 * Fills only an empty off-hand, taking the first shield found in the bag.
	 */
	public void equipShieldFromBag() {
		if (!getItemBySlot(EquipmentSlot.OFFHAND).isEmpty()) return;
		int slot = findItem(s -> s.getItem() == Items.SHIELD);
		if (slot < 0) return;
		setItemSlot(EquipmentSlot.OFFHAND, inventory.getItem(slot).copy());
		setDropChance(EquipmentSlot.OFFHAND, 2.0f);
		inventory.setItem(slot, ItemStack.EMPTY);
	}

	public void swapMainHandWithBag(int slot) {
		ItemStack hand = getItemBySlot(EquipmentSlot.MAINHAND);
		ItemStack bag = inventory.getItem(slot);
		inventory.setItem(slot, hand.isEmpty() ? ItemStack.EMPTY : hand.copy());
		setItemSlot(EquipmentSlot.MAINHAND, bag.copy());
	}

	/**
	 * Damage from a friendly NPC is cancelled completely. Any other living attacker makes wolves
	 * respond, and if the hit lands the mob switches to FIGHT against the attacker, provided
	 * combat survival allows pursuit.
	 */
	@Override
	public boolean hurt(DamageSource source, float amount) {
		LivingEntity attacker = damageAttacker(source);
		if (attacker instanceof OtherPlayerEntity other && isFriendlyTo(other)) return false;
		if (level() instanceof ServerLevel sl && attacker != null && attacker != this)
			WolfEvents.defend(sl, this, attacker);
		// Blocking is read before the base damage runs, so combat survival learns whether the hit
		// came in while the shield was up.
		boolean wasBlocking = isBlocking();
		boolean hurt = super.hurt(source, amount);
		combatSurvival.recordDamage(source, amount, attacker, hurt, wasBlocking);
		if (hurt && !level().isClientSide && attacker != null
				&& attacker.isAlive() && attacker != this
				&& canPursueCombatTarget(attacker)) {
			getBrain().setMemory(MemoryModuleType.ATTACK_TARGET, attacker);
			// The gather target is dropped so the WORK activity cannot win over FIGHT on the next
			// activity pick.
			getBrain().eraseMemory(ModMemories.GATHER_TARGET.get());
			getBrain().setActiveActivityIfPossible(Activity.FIGHT);
			this.setTarget(attacker);
		}
		return hurt;
	}

	/**
	 * Resolves the living source of the damage, including the owner of a projectile. Returns null
	 * for environmental damage.
	 */
	private static LivingEntity damageAttacker(DamageSource source) {
		if (source.getEntity() instanceof LivingEntity living) return living;
		if (source.getDirectEntity() instanceof net.minecraft.world.entity.projectile.Projectile projectile
				&& projectile.getOwner() instanceof LivingEntity owner) return owner;
		return null;
	}

	@Override
	public boolean killedEntity(ServerLevel level, LivingEntity victim) {
		killsLifetime++;
		combatSurvival.recordDefeat(victim);
		return super.killedEntity(level, victim);
	}

	@Override
	public void heal(float amount) {
		float before = getHealth();
		super.heal(amount);
		float gained = getHealth() - before;
		if (gained > 0) healedLifetime += gained;
	}

	/**
	 * On the server it broadcasts the death message, may raise a memorial, buries the bag in a
	 * grave, frees the home for hauling, leaves the settlement and submits the genome. All of this
	 * happens before the base death handling.
	 */
	@Override
	public void die(DamageSource source) {
		if (level() instanceof ServerLevel sl) {
			if (sl.getGameRules().getBoolean(GameRules.RULE_SHOWDEATHMESSAGES))
				sl.getServer().getPlayerList().broadcastSystemMessage(
						getCombatTracker().getDeathMessage(), false);
			Settlements data = Settlements.get(sl.getServer());
			Settlements.Settlement s = hasBand() ? data.get(bandId) : null;
			if (s != null && s.settled && Config.socialEnabled
					&& (s.isLeader(getUUID()) || clout() >= Config.idolCloutThreshold)) {
				BlockPos idol = IdolBuilder.build(sl, s, this);
				if (idol != null)
					NpcChat.announce(sl.getServer(), "[" + s.displayName()
							+ "] raised a memorial to " + getGamertag());
			}
			// The grave takes everything out of the bag first, so the dropInventory call in
			// dropCustomDeathLoot finds nothing left to drop.
			if (Config.gravesEnabled) buryInventory(sl, source);
			homePos().ifPresent(home -> {
				data.addAbandonedHome(sl, home);
				// queue hauls for the abandoned home's non-empty chests
				if (s != null && s.settled)
					for (BlockPos chest : ShelterBlueprint.chestPositions(home, shelterTier)) {
						if (sl.getBlockEntity(chest) instanceof ChestBlockEntity c && !c.isEmpty())
							SettlementTasks.addHaul(sl, s, chest);
					}
			});
			if (s != null) data.leave(s, getUUID());
			if (EvolutionConfig.enabled && genome != null) {
				long survivalSecs = Math.max(0, (sl.getGameTime() - bornGameTime) / 20);
				double fitness = computeFitness();
				GenePool.get(sl.getServer()).submit(personality, genome, fitness, sl.getGameTime());
				LOGGER.info("[#{}] died: survived {}s, collected {}, banked {}, tier {}, kills {}, healed {} -> fitness {}",
						getId(), survivalSecs, resourcesCollectedLifetime, resourcesBankedLifetime,
						shelterTier, killsLifetime, String.format("%.1f", healedLifetime),
						String.format("%.1f", fitness));
			}
		}
		super.die(source);
	}

	/**
	 * Moves every non-empty stack into the grave and clears the bag. The killer's name, or the
	 * damage message id, is cut to 15 characters to fit the grave text.
	 */
	private void buryInventory(ServerLevel level, DamageSource source) {
		List<ItemStack> items = new ArrayList<>();
		for (int i = 0; i < inventory.getContainerSize(); i++) {
			ItemStack s = inventory.getItem(i);
			if (!s.isEmpty()) {
				items.add(s.copy());
				inventory.setItem(i, ItemStack.EMPTY);
			}
		}
		// The day number counts whole 24000-tick days of world time.
		long day = level.getDayTime() / 24000L;
		String cause = source.getEntity() != null
				? source.getEntity().getName().getString()
				: source.getMsgId();
		if (cause.length() > 15) cause = cause.substring(0, 15);
		Graves.place(level, blockPosition(), items, "R.I.P.", getGamertag(),
				"slain by " + cause, "day " + day);
	}

	@Override
	protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
		super.dropCustomDeathLoot(level, source, recentlyHit);
		dropInventory();
	}

	/**
	 * Memories the brain may hold. DOORS_TO_CLOSE and the custom gather target must be listed
	 * here, or the behaviours that read or write them would have no slot.
	 */
	private static List<MemoryModuleType<?>> memoryTypes() {
		return ImmutableList.of(
				MemoryModuleType.WALK_TARGET,
				MemoryModuleType.LOOK_TARGET,
				MemoryModuleType.PATH,
				MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE,
				MemoryModuleType.NEAREST_VISIBLE_LIVING_ENTITIES,
				MemoryModuleType.HURT_BY,
				MemoryModuleType.HURT_BY_ENTITY,
				MemoryModuleType.ATTACK_TARGET,
				MemoryModuleType.ATTACK_COOLING_DOWN,
				MemoryModuleType.HOME,
				MemoryModuleType.NEAREST_VISIBLE_WANTED_ITEM,
				MemoryModuleType.ITEM_PICKUP_COOLDOWN_TICKS,
				MemoryModuleType.DOORS_TO_CLOSE, // set by InteractWithDoor when we open a door
				ModMemories.GATHER_TARGET.get()
		);
	}

	private static final List<SensorType<? extends Sensor<? super OtherPlayerEntity>>> SENSORS = ImmutableList.of(
			SensorType.NEAREST_LIVING_ENTITIES,
			SensorType.HURT_BY,
			SensorType.NEAREST_ITEMS);

	/**
	 * Float goal and door-aware ground navigation let the mob swim and path through wooden doors.
	 * The casts rely on the default navigation being ground navigation.
	 */
	public OtherPlayerEntity(EntityType<? extends OtherPlayerEntity> type, Level level) {
		super(type, level);
		this.goalSelector.addGoal(0, new FloatGoal(this));
		((GroundPathNavigation) this.getNavigation()).setCanFloat(true);
		((GroundPathNavigation) this.getNavigation()).setCanOpenDoors(true);
		((GroundPathNavigation) this.getNavigation()).setCanPassDoors(true);
	}

	/**
	 * Only defaults. applyPersonality overwrites max health, attack damage and movement speed with
	 * personality values.
	 */
	public static AttributeSupplier.Builder createAttributes() {
		return PathfinderMob.createMobAttributes()
				.add(Attributes.MAX_HEALTH, 20.0D)
				.add(Attributes.MOVEMENT_SPEED, 0.30D)
				.add(Attributes.ATTACK_DAMAGE, 1.0D)
				.add(Attributes.ARMOR, 0.0D)
				.add(Attributes.ARMOR_TOUGHNESS, 0.0D)
				.add(Attributes.FOLLOW_RANGE, 32.0D);
	}

	@Override
	protected Brain.Provider<OtherPlayerEntity> brainProvider() {
		return Brain.provider(memoryTypes(), SENSORS);
	}

	@Override
	protected Brain<?> makeBrain(Dynamic<?> dynamic) {
		return buildBrain(brainProvider().makeBrain(dynamic));
	}

	/**
	 * Lower priority numbers run first; list order does not matter. CORE always runs, WORK runs
	 * only with a gather target, FIGHT only with an attack target, and IDLE is the fallback.
	 */
	private Brain<OtherPlayerEntity> buildBrain(Brain<OtherPlayerEntity> brain) {
		brain.addActivity(Activity.CORE, 0, ImmutableList.of(
				new MoveToTargetSink(),
				new LookAtTargetSink(45, 90),
				InteractWithDoor.create(),
				StartAttacking.create(e -> e.getBrain().getMemory(MemoryModuleType.HURT_BY_ENTITY)
						.filter(e::canPursueCombatTarget)),
				new AcquireTargetBehavior()));

		// The final RunOne fallback idles only when no walk target is set. It strolls near home,
		// wanders, looks at players or waits, in a 2:1:1:2 weighting.
		brain.addActivity(Activity.IDLE, ImmutableList.of(
				Pair.of(0, exclusive(new FoundSettlementBehavior())),
				Pair.of(0, exclusive(new ClaimHomePosition())),
				Pair.of(1, exclusive(new RecoverDropsBehavior())),
				Pair.of(1, new EatFoodBehavior()),
				Pair.of(2, exclusive(new FollowOwnerBehavior())),
				Pair.of(2, exclusive(new FollowLeaderBehavior())),
				Pair.of(2, exclusive(new SeekCompanyBehavior())),
				Pair.of(3, exclusive(new FarmBehavior())),
				Pair.of(3, exclusive(new StartHuntingBehavior())),
				Pair.of(4, new CraftBehavior()),
				Pair.of(4, exclusive(new SeekCraftingTableBehavior())),
				Pair.of(5, exclusive(GoToWantedItem.create(SPEED_WALK, false, 16))),
				Pair.of(5, exclusive(new GuardBehavior())),
				Pair.of(6, exclusive(new CampBehavior())),
				Pair.of(6, exclusive(new SleepBehavior())),
				Pair.of(6, exclusive(new ReturnHomeBehavior())),
				Pair.of(1, exclusive(new HoleUpBehavior())),
				Pair.of(6, exclusive(new WithdrawBehavior())),
				Pair.of(6, exclusive(new HaulBehavior())),
				Pair.of(5, exclusive(new TameWolfBehavior())),
				Pair.of(7, exclusive(new BuildShelterBehavior())),
				Pair.of(7, exclusive(new BuildSharedBehavior())),
				Pair.of(8, exclusive(new SmeltBehavior())),
				Pair.of(9, exclusive(new DepositItemsBehavior())),
				Pair.of(9, new MakeRoomBehavior()),
				Pair.of(10, exclusive(new TradeBehavior())),
				Pair.of(11, exclusive(new RaidBehavior())),
				Pair.of(12, exclusive(new FindGatherTarget())),
				Pair.of(13, exclusive(new ReturnToSurfaceBehavior())),
				Pair.of(14, exclusive(new DigStaircaseBehavior())),
				Pair.of(15, exclusive(new PlantSaplingBehavior())),
				Pair.of(17, exclusive(new BreedAnimalsBehavior())),
				Pair.of(18, exclusive(new RunOne<>(
						Map.of(MemoryModuleType.WALK_TARGET, MemoryStatus.VALUE_ABSENT),
						ImmutableList.of(
								Pair.of(StrollAroundPoi.create(MemoryModuleType.HOME, SPEED_WALK, 12), 2),
								Pair.of(RandomStroll.stroll(SPEED_WALK), 1),
								Pair.of(SetEntityLookTarget.create(EntityType.PLAYER, 6f), 1),
								Pair.of(new DoNothing(30, 60), 2)))))));

		brain.addActivityWithConditions(Activity.WORK, ImmutableList.of(
				Pair.of(0, new GatherBehavior())),
				ImmutableSet.of(Pair.of(ModMemories.GATHER_TARGET.get(), MemoryStatus.VALUE_PRESENT)));

		brain.addActivityWithConditions(Activity.FIGHT, ImmutableList.of(
				Pair.of(2, SetWalkTargetFromAttackTargetIfTargetOutOfReach.create(SPEED_CHASE)),
				Pair.of(3, new MeleeAttackBehavior(10)),
				Pair.of(4, StopAttackingIfTargetInvalid.create()),
				Pair.of(6, new RangedAttackBehavior())),
				ImmutableSet.of(Pair.of(MemoryModuleType.ATTACK_TARGET, MemoryStatus.VALUE_PRESENT)));

		brain.setCoreActivities(ImmutableSet.of(Activity.CORE));
		brain.setDefaultActivity(Activity.IDLE);
		brain.setActiveActivityIfPossible(Activity.IDLE);
		return brain;
	}

	/**
	 * Safe by construction, because makeBrain always builds a Brain of this type.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Brain<OtherPlayerEntity> getBrain() {
		return (Brain<OtherPlayerEntity>) super.getBrain();
	}

	/**
	 * The swing timer is advanced here so swing() calls, such as the one after a gift, animate.
	 */
	@Override
	public void aiStep() {
		updateSwingTime();
		super.aiStep();
	}

	/**
	 * Lava escape pre-empts everything else for the step. Trading freezes the brain. Otherwise the
	 * brain is ticked, and then the active activity is chosen from FIGHT, WORK, IDLE in that
	 * order.
	 */
	@Override
	protected void customServerAiStep() {
		// being on the surface or having a gather target counts as underground progress.
		if (!isUnderground() || getBrain().getMemory(ModMemories.GATHER_TARGET.get()).isPresent())
			markUndergroundProgress();
		if (level() instanceof ServerLevel serverLevel) {
			if (tickLavaEscape(serverLevel)) {
				tickSocialPose();
				super.customServerAiStep();
				return;
			}
			tickSuffocationEscape(serverLevel);
			tickFallGuard(serverLevel);
			tickSealedCheck(serverLevel);
			tickIdleWatch(serverLevel);
			tickMiningSession(serverLevel);
			tickNightSafety(serverLevel);
			tickHomeRecovery(serverLevel);
			if (tradingPlayer != null) tickTrading();
			else {
				recomputeIntent(serverLevel);
				combatSurvival.prepareBrain();
				level().getProfiler().push("otherPlayerBrain");
				getBrain().tick(serverLevel, this);
				level().getProfiler().pop();
				getBrain().setActiveActivityToFirstValid(
						ImmutableList.of(Activity.FIGHT, Activity.WORK, Activity.IDLE));
				tickWaterSafety(serverLevel);
				tickWaterCrossing(serverLevel);
				combatSurvival.tick(serverLevel);
				tickAutoJump();
				tickSocial(serverLevel);
				tickSocialPose();
				tickStuckWatchdog(serverLevel);
				if (Config.debugLogging && ++debugTick >= DEBUG_INTERVAL) {
					debugTick = 0;
					dumpDebugState();
				}
			}
		}
		super.customServerAiStep();
	}

	/**
	 * Jumps when blocked on the ground while a walk target exists, except while using an item such
	 * as a drawn bow.
	 */
	private void tickAutoJump() {
		// hop when walking into an obstacle on the way to a walk target.
		if (this.onGround() && this.horizontalCollision
				&& getBrain().hasMemoryValue(MemoryModuleType.WALK_TARGET)
				&& !this.isUsingItem())
			getJumpControl().jump();
	}

	/**
	 * Checks the eye block and the block above the feet, and breaks the first one that suffocates
	 * or solidly overlaps the body while the mob is stuck in a wall and not rising.
	 */
	private void tickSuffocationEscape(ServerLevel level) {
		BlockPos[] body = {
				BlockPos.containing(getX(), getEyeY(), getZ()),
				blockPosition().above()};
		boolean inWall = isInWall();
		for (BlockPos pos : body) {
			BlockState state = level.getBlockState(pos);
			boolean solidInBody = !state.getCollisionShape(level, pos).isEmpty()
					&& state.getFluidState().isEmpty()
					&& getBoundingBox().intersects(new net.minecraft.world.phys.AABB(pos))
					&& this.getDeltaMovement().y <= 0.05;
			if (!state.isSuffocating(level, pos)
					&& !(inWall && solidInBody)) continue;
			if (state.getDestroySpeed(level, pos) < 0) continue;
			LOGGER.info("[#{}] suffocation escape: breaking {} ({})", getId(),
					pos.toShortString(), state.getBlock().getName().getString());
			level.destroyBlock(pos, true, this);
			// Unbreakable blocks, with negative destroy speed, are skipped.
			return; // one break per tick - re-check next tick.
		}
	}

	/**
	 * Only one catch per fall. Landing, water or riding resets the flag.
	 */
	private boolean fallGuardUsed = false;
	private long fallRecoveryUntil = 0L;

	public boolean isFallRecoveryActive() {
		return !onGround() && level().getGameTime() < fallRecoveryUntil;
	}

	/**
	 * Catches falls of 2 or more blocks while descending faster than 0.35 per tick with two air
	 * blocks below, by placing filler under the feet. For 12 ticks afterwards movement is clamped
	 * to a slow vertical drift with no horizontal speed.
	 */
	private void tickFallGuard(ServerLevel level) {
		if (onGround() || isInWater() || isPassenger()) {
			fallGuardUsed = false;
			fallRecoveryUntil = 0;
			return;
		}
		if (isFallRecoveryActive()) {
			getNavigation().stop();
			getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
			setSprinting(false);
			Vec3 motion = getDeltaMovement();
			setDeltaMovement(0.0, Math.max(motion.y, -0.08), 0.0);
			return;
		}
		if (fallGuardUsed) return;
		if (fallDistance < 2.0f) return;
		if (getDeltaMovement().y > -0.35) return;
		BlockPos under = blockPosition().below();
		if (!level.getBlockState(under).isAir() || !level.getBlockState(under.below()).isAir()) return;
		if (!MiningUtil.placeFiller(this, level, under)) return;
		int caughtDistance = (int) fallDistance;
		fallGuardUsed = true;
		fallRecoveryUntil = level.getGameTime() + 12L;
		getNavigation().stop();
		getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
		setSprinting(false);
		this.fallDistance = 0f;
		Vec3 motion = getDeltaMovement();
		setDeltaMovement(0.0, Math.max(motion.y, -0.05), 0.0);
		LOGGER.info("[#{}] fall guard: caught a {}-block fall at {}", getId(),
				caughtDistance, under.toShortString());
	}

	private int lavaEscapeTicks = 0;

	/**
	 * Returns true while in lava so the caller skips all other logic that step. All targets are
	 * dropped and the mob is pushed up and toward the nearest dry ledge, and fire is cleared once
	 * it gets out.
	 */
	private boolean tickLavaEscape(ServerLevel level) {
		if (!isInLava()) {
			if (lavaEscapeTicks > 0) {
				clearFire();
				lavaEscapeTicks = 0;
			}
			return false;
		}
		lavaEscapeTicks++;
		traveler.stop(level);
		getNavigation().stop();
		getBrain().eraseMemory(ModMemories.GATHER_TARGET.get());
		getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
		getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
		BlockPos escape = nearestDryLedge(level, blockPosition(), 5);
		Vec3 motion = getDeltaMovement();
		if (escape != null) {
			Vec3 toward = Vec3.atBottomCenterOf(escape).subtract(position());
			Vec3 horizontal = new Vec3(toward.x, 0.0, toward.z);
			// Horizontal drift is limited to 0.18 per tick, and upward speed is at least 0.28.
			if (horizontal.lengthSqr() > 0.0001) horizontal = horizontal.normalize().scale(0.18);
			setDeltaMovement(horizontal.x, Math.max(motion.y, 0.28), horizontal.z);
		} else {
			setDeltaMovement(motion.x * 0.5, Math.max(motion.y, 0.32), motion.z * 0.5);
		}
		getJumpControl().jump();
		return true;
	}

	/**
	 * Searches an 11x11 area from one below to three above for a cell with two passable blocks
	 * over standable ground. Strict < keeps the first of equally near cells.
	 */
	private static BlockPos nearestDryLedge(ServerLevel level, BlockPos origin, int radius) {
		BlockPos best = null;
		double bestDist = Double.MAX_VALUE;
		BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
		for (int dx = -radius; dx <= radius; dx++)
			for (int dz = -radius; dz <= radius; dz++)
				for (int dy = -1; dy <= 3; dy++) {
					p.set(origin.getX() + dx, origin.getY() + dy, origin.getZ() + dz);
					BlockPos foot = p.immutable();
					if (!MiningUtil.isPassable(level, foot)
							|| !MiningUtil.isPassable(level, foot.above())
							|| !MiningUtil.isStandable(level, foot.below())) continue;
					double dist = foot.distSqr(origin);
					if (dist < bestDist) {
						bestDist = dist;
						best = foot;
					}
				}
		return best;
	}

	/**
	 * Air thresholds, in ticks of air: below 220 the mob digs upward, and below 100 it abandons
	 * every task to surface.
	 */
	private static final int AIR_PANIC = 100;
	private static final int AIR_DIG = 220;

	public boolean isDrowningPanic() {
		return isUnderWater() && getAirSupply() < AIR_PANIC;
	}

	private BlockPos mineEntrance = null;
	private BlockPos mineBottom = null;
	private Direction mineDir = null;

	public BlockPos mineEntrance() {
		return mineEntrance;
	}

	public BlockPos mineBottom() {
		return mineBottom;
	}

	public Direction mineDir() {
		return mineDir;
	}

	/**
	 * Starting a new mine also resets the bottom to the entrance, and passing null clears both.
	 */
	public void setMineEntrance(BlockPos entrance, Direction dir) {
		mineEntrance = entrance == null ? null : entrance.immutable();
		mineBottom = mineEntrance;
		mineDir = dir;
	}

	public void setMineBottom(BlockPos bottom, Direction dir) {
		mineBottom = bottom == null ? null : bottom.immutable();
		mineDir = dir;
	}

	/**
	 * True only when there is no pickaxe and the carried materials cannot make one. The head needs
	 * 3 stone materials or 3 planks, and the handle 2 sticks or 5 planks. For example, 4 planks
	 * and no sticks make a head but no handle, so this is true.
	 */
	public boolean pickaxeGone() {
		if (!bestPickaxe().isEmpty()) return false;
		boolean head = countItems(s -> s.is(ItemTags.STONE_TOOL_MATERIALS)) >= 3
				|| countItems(s -> s.is(ItemTags.PLANKS)) >= 3;
		boolean handle = countItems(s -> s.getItem() == Items.STICK) >= 2
				|| countItems(s -> s.is(ItemTags.PLANKS)) >= 5;
		return !head || !handle;
	}

	/**
	 * The session ends when the player dies or moves beyond 8 blocks. Until then the mob stands
	 * still and faces them.
	 */
	private void tickTrading() {
		if (!tradingPlayer.isAlive() || distanceToSqr(tradingPlayer) > 8 * 8) {
			this.setTradingPlayer(null);
			return;
		}
		this.getNavigation().stop();
		this.getLookControl().setLookAt(this.tradingPlayer, 30f, 30f);
	}

	/**
	 * Watchdog thresholds: movement under 1.5 blocks for 10 seconds (200 ticks) is a strike, and
	 * three strikes within 3 blocks of each other trigger an escape attempt.
	 */
	private static final double STUCK_MOVE_SQ = 1.5 * 1.5;
	private static final int STUCK_TIMEOUT = 10 * 20;
	private Vec3 stuckAnchor = Vec3.ZERO;
	private long stuckSince = 0;
	private int stuckStrikes = 0;
	private Vec3 stuckStrikePos = Vec3.ZERO;
	private static final int STUCK_STRIKES_TO_ESCAPE = 3;
	private int escapesHere = 0;
	private Vec3 lastEscapePos = Vec3.ZERO;
	private static final int MAX_ESCAPES_PER_SPOT = 2;

	/**
	 * Below 220 air it tries to dig up on every third tick. Below 100 it drops navigation and
	 * targets and swims straight up.
	 */
	private void tickWaterSafety(ServerLevel level) {
		if (!isUnderWater()) return;
		if (getAirSupply() < AIR_DIG && level.getGameTime() % 3 == 0)
			digUpForAir(level);
		if (getAirSupply() >= AIR_PANIC) return;
		getNavigation().stop();
		traveler.stop(level);
		this.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
		this.getBrain().eraseMemory(ModMemories.GATHER_TARGET.get());
		setDeltaMovement(getDeltaMovement().add(0, 0.08, 0));
		setSwimming(true);
		this.getJumpControl().jump();
	}

	/**
	 * Only breaks the block above the head if it is solid, not fluid, breakable, not next to lava
	 * and not part of another shelter.
	 */
	private void digUpForAir(ServerLevel level) {
		BlockPos above = BlockPos.containing(getX(), getEyeY(), getZ()).above();
		BlockState state = level.getBlockState(above);
		if (state.isAir() || !state.getFluidState().isEmpty()
				|| state.getDestroySpeed(level, above) < 0
				|| MiningUtil.isLavaAdjacent(level, above)
				|| isProtectedByOtherShelter(above))
			return;
		LOGGER.info("[#{}] drowning escape: digging up through {} at {}", getId(),
				state.getBlock().getName().getString(), above.toShortString());
		level.destroyBlock(above, true, this);
		setDeltaMovement(getDeltaMovement().add(0, 0.1, 0));
	}

	/**
	 * Adds a gentle 0.04-per-tick push toward the traveler or walk destination while swimming. It
	 * yields to drowning panic and stops within half a block.
	 */
	private void tickWaterCrossing(ServerLevel level) {
		if (!isInWater()) return;
		if (isUnderWater() && getAirSupply() < AIR_PANIC) return;
		BlockPos target = null;
		if (traveler.isActive()) target = traveler.destination();
		else {
			WalkTarget walk = getBrain().getMemory(MemoryModuleType.WALK_TARGET).orElse(null);
			if (walk != null) target = walk.getTarget().currentBlockPosition();
		}
		if (target == null) return;
		Vec3 toward = Vec3.atCenterOf(target).subtract(position());
		if (toward.horizontalDistance() < 0.5) return;
		Vec3 push = new Vec3(toward.x, 0.0, toward.z).normalize().scale(0.04);
		setDeltaMovement(getDeltaMovement().add(push.x, 0.02, push.z));
		setSwimming(true);
		if (horizontalCollision) getJumpControl().jump();
	}

	/**
	 * Separate from the stuck watchdog: it only logs, and it also counts time without a walk
	 * target.
	 */
	private Vec3 idleAnchor = Vec3.ZERO;
	private long idleSince = 0;
	private long nextIdleLogAt = 0;
	private static final long IDLE_LOG_AFTER = 1200;

	public long idleSeconds() {
		return Math.max(0, (level().getGameTime() - idleSince) / 20);
	}

	/**
	 * Logs a full state line at most every 1200 ticks while the mob stays within 1.5 blocks.
	 * Sleeping, or sheltering at home by choice, resets the timer.
	 */
	private void tickIdleWatch(ServerLevel level) {
		long now = level.getGameTime();
		Vec3 pos = position();
		boolean safeInHome = isSleeping() || (isInsideSafeHut() && wantsToBeHome());
		if (safeInHome || pos.distanceToSqr(idleAnchor) > STUCK_MOVE_SQ) {
			idleAnchor = pos;
			idleSince = now;
			nextIdleLogAt = now + IDLE_LOG_AFTER;
			return;
		}
		if (now < nextIdleLogAt) return;
		nextIdleLogAt = now + IDLE_LOG_AFTER;
		StringBuilder running = new StringBuilder();
		for (BehaviorControl<? super OtherPlayerEntity> b : getBrain().getRunningBehaviors()) {
			if (running.length() > 0) running.append(',');
			running.append(b.debugString());
		}
		GatherGoal goal = getCurrentGatherGoal();
		Settlements.Task task = activeTask();
		LOGGER.info("[#{}] idle {}s at {} | {} | hp {}/{} | goal {} | intent {} | task {} | running [{}] | flags: night={} underground={} hutSafe={} needsShelter={} wantsBuild={} wantsSleep={} wantsHome={} rest={} homeFirst={} miningCooldown={} miningPrep={} planks={} invFull={} gatherPaused={} attempts={}",
				getId(), idleSeconds(), blockPosition().toShortString(),
				getBrain().isActive(Activity.FIGHT) ? "FIGHT"
						: getBrain().isActive(Activity.WORK) ? "WORK" : "IDLE",
				(int) getHealth(), (int) getMaxHealth(),
				goal != null ? goal.name() : "-",
				currentIntent != null ? currentIntent.id : "-",
				task != null ? task.describe() : "-",
				running,
				!level.isDay(), isUnderground(), hutIsSafe(),
				needsShelter(), wantsToBuildShelter(), wantsToSleep(), wantsToBeHome(), wantsToRest(),
				homeFirstActive(), isMiningOnCooldown(), miningPreparationLabel(),
				countItems(s -> s.is(ItemTags.PLANKS)), isInventoryFull(),
				isGatheringPaused(), actionAttempts.size(level.getGameTime()));
	}

	/**
	 * Only counts time while a walk target exists. Each firing stops navigation, nudges the
	 * traveler or clears targets (blacklisting the gather spot and pausing gathering 60 ticks),
	 * and hops in a random direction.
	 */
	private void tickStuckWatchdog(ServerLevel serverLevel) {
		long now = serverLevel.getGameTime();
		Vec3 pos = position();
		if (pos.distanceToSqr(stuckAnchor) > STUCK_MOVE_SQ) {
			stuckAnchor = pos;
			stuckSince = now;
			return;
		}
		if (this.getBrain().getMemory(MemoryModuleType.WALK_TARGET).isEmpty()) {
			stuckSince = now;
			return;
		}
		if (now - stuckSince < STUCK_TIMEOUT) return;
		LOGGER.info("[#{}] stuck watchdog: wanted to move but went nowhere for {}t at {} — resetting targets and nudging",
				getId(), STUCK_TIMEOUT, blockPosition().toShortString());
		getNavigation().stop();
		if (traveler.isActive()) traveler.nudge();
		else {
			this.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
			this.getBrain().eraseMemory(MemoryModuleType.LOOK_TARGET);
			this.getBrain().getMemory(ModMemories.GATHER_TARGET.get()).ifPresent(target -> {
				blacklistGatherTarget(target);
				this.getBrain().eraseMemory(ModMemories.GATHER_TARGET.get());
			});
			pauseGathering(60);
		}
		setDeltaMovement(getDeltaMovement().add(
				(random.nextDouble() - 0.5) * 0.4, 0.42,
				(random.nextDouble() - 0.5) * 0.4));
		// Strikes chain only while firings happen within 3 blocks of the previous one.
		if (pos.distanceToSqr(stuckStrikePos) <= 3.0 * 3.0) stuckStrikes++;
		else stuckStrikes = 1;
		stuckStrikePos = pos;
		if (stuckStrikes >= STUCK_STRIKES_TO_ESCAPE) {
			stuckStrikes = 0;
			BlockPos goal = traveler.isActive() ? traveler.destination()
					: getBrain().getMemory(MemoryModuleType.WALK_TARGET)
					.map(w -> w.getTarget().currentBlockPosition())
					.orElse(homePos().orElse(blockPosition()));
			// More than two escapes at the same spot give up on the goal entirely, instead of
			// digging again.
			escapesHere = pos.distanceToSqr(lastEscapePos) <= 3.0 * 3.0 ? escapesHere + 1 : 1;
			lastEscapePos = pos;
			if (escapesHere > MAX_ESCAPES_PER_SPOT) {
				noteUnreachable(goal);
				getBrain().getMemory(ModMemories.GATHER_TARGET.get())
						.ifPresent(this::blacklistGatherTarget);
				getBrain().eraseMemory(ModMemories.GATHER_TARGET.get());
				pauseGathering(200); // 10s breather for the work system
				LOGGER.info("[#{}] giving up on {} after {} escapes at {}", getId(),
						goal.toShortString(), escapesHere, blockPosition().toShortString());
				escapesHere = 0;
			} else escapeStuckSpot(serverLevel, goal);
		}
		stuckAnchor = pos;
		stuckSince = now;
	}

	/**
	 * Picks the direction toward the target, or a random one when almost on top of it. On open
	 * surface with fewer than 3 walls around, it marks the target unreachable rather than digging.
	 */
	private void escapeStuckSpot(ServerLevel level, BlockPos target) {
		BlockPos feet = blockPosition();
		Vec3 toward = Vec3.atCenterOf(target).subtract(position());
		Direction dir;
		if (toward.horizontalDistance() < 0.5)
			dir = Direction.from2DDataValue(random.nextInt(4));
		else dir = Direction.getNearest(toward.x, 0, toward.z);
		boolean opened = false;
		BlockPos frontFeet = feet.relative(dir);
		if (level.canSeeSky(feet.above())) {
			int wallsAround = 0;
			for (Direction d : Direction.Plane.HORIZONTAL)
				if (!level.getBlockState(feet.relative(d))
						.getCollisionShape(level, feet.relative(d)).isEmpty()) wallsAround++;
			if (wallsAround < 3) {
				noteUnreachable(target);
				getJumpControl().jump();
				LOGGER.info("[#{}] stuck escape at {} on the surface: giving up on {} rather than digging",
						getId(), feet.toShortString(), target.toShortString());
				return;
			}
		}
		// If the block ahead is solid but the space above it is clear, the mob jumps onto it
		// instead of breaking it.
		boolean frontHeadSolid = !level.getBlockState(frontFeet.above())
				.getCollisionShape(level, frontFeet.above()).isEmpty();
		for (BlockPos p : new BlockPos[]{frontFeet, frontFeet.above(), feet.above(2)}) {
			BlockState state = level.getBlockState(p);
			if (state.isAir() || !state.getFluidState().isEmpty()) continue;
			if (p.equals(frontFeet) && !frontHeadSolid) {
				getJumpControl().jump();
				continue;
			}
			// Never breaks unbreakable blocks, other shelters, its own hut's block entities, beds,
			// doors or blocks beside lava.
			if (state.getDestroySpeed(level, p) < 0
					|| isProtectedByOtherShelter(p)
					|| isOwnShelterBlock(p) && state.hasBlockEntity()
					|| state.getBlock() instanceof BedBlock
					|| state.getBlock() instanceof net.minecraft.world.level.block.DoorBlock
					|| MiningUtil.isLavaAdjacent(level, p)) continue;
			level.destroyBlock(p, true, this);
			opened = true;
		}
		String how = opened ? "opened a gap" : "nothing to open";
		// When nothing opened and the target is higher in a pit (3 or more walls), the mob pillars
		// up on filler, or failing that carves headroom and jumps. With fewer walls the target is
		// marked unreachable.
		if (!opened && target.getY() > feet.getY()) {
			int walls = 0;
			for (Direction d : Direction.Plane.HORIZONTAL)
				if (!level.getBlockState(feet.relative(d))
						.getCollisionShape(level, feet.relative(d)).isEmpty()) walls++;
			if (walls >= 3) {
				this.setDeltaMovement(this.getDeltaMovement().x, 0.5, this.getDeltaMovement().z);
				if (MiningUtil.placeFiller(this, level, feet)) {
					how = "pillared";
				} else {
					BlockPos stepTop = feet.relative(dir);
					for (BlockPos p : new BlockPos[]{stepTop.above(), stepTop.above(2)}) {
						BlockState st = level.getBlockState(p);
						if (st.isAir() || !st.getFluidState().isEmpty()
								|| st.getDestroySpeed(level, p) < 0
								|| MiningUtil.isLavaAdjacent(level, p)
								|| isProtectedByOtherShelter(p)) continue;
						level.destroyBlock(p, true, this);
					}
					getJumpControl().jump();
					how = "carved a step";
				}
			} else noteUnreachable(target);
		} else if (!opened && target.getY() < feet.getY() - 1) {
			BlockPos front = feet.relative(dir);
			BlockPos stepDown = front.below();
			if (level.getBlockState(front).getCollisionShape(level, front).isEmpty()
					&& level.getBlockState(stepDown)
					.getCollisionShape(level, stepDown).isEmpty()
					&& MiningUtil.placeFiller(this, level, stepDown)) {
				how = "placed a step down";
			} else {
				BlockPos under = feet.below();
				BlockPos landing = feet.below(2);
				BlockState u = level.getBlockState(under);
				if (!u.isAir() && u.getDestroySpeed(level, under) >= 0
						&& !u.hasBlockEntity()
						&& !level.getBlockState(landing)
						.getCollisionShape(level, landing).isEmpty()
						&& level.getFluidState(landing).isEmpty()
						&& !MiningUtil.isLavaAdjacent(level, under)
						&& !isOwnShelterBlock(under)
						&& !isProtectedByOtherShelter(under)) {
					level.destroyBlock(under, true, this);
					how = "dug a step down";
				} else noteUnreachable(target);
			}
		}
		LOGGER.info("[#{}] stuck escape at {} toward {}: {}", getId(),
				feet.toShortString(), dir, how);
	}

	/**
	 * A one-line status summary that always includes goalLabel and clout, and names the activity
	 * with SLEEP between WORK and IDLE.
	 */
	public String describe() {
		String activity = getBrain().isActive(Activity.FIGHT) ? "FIGHT"
				: getBrain().isActive(Activity.WORK) ? "WORK"
				: isSleeping() ? "SLEEP" : "IDLE";
		GlobalPos home = getBrain().getMemory(MemoryModuleType.HOME).orElse(null);
		String band = hasBand() ? (bandSettled ? " | settled" : " | band") + " #" + bandId : "";
		Settlements.Task task = activeTask();
		String job = task != null ? " | task: " + task.describe() : "";
		job += " | goal: " + goalLabel();
		return String.format("%s (%s) | %s %s | hp %.0f/%.0f | %s | home %s | lonely %.0f%% | clout %.0f%s%s",
				gamertag != null ? gamertag : "#" + shortId(), personality.label(),
				level().dimension().location().getPath(), blockPosition().toShortString(),
				getHealth(), getMaxHealth(), activity,
				home != null ? home.pos().toShortString() : "none",
				loneliness * 100, clout(), band, job);
	}

	public String taskLabel() {
		Settlements.Task t = activeTask();
		return t == null ? "-" : t.type.name().toLowerCase() + ":" + t.what;
	}

	public String combatTargetLabel() {
		return getBrain().getMemory(MemoryModuleType.ATTACK_TARGET)
				.filter(LivingEntity::isAlive)
				.map(t -> t.getType().getDescription().getString())
				.orElse("-");
	}

	public String combatResponseLabel() {
		return combatSurvival.label();
	}

	public String describeGenes() {
		long secs = Math.max(0, (level().getGameTime() - bornGameTime) / 20);
		return String.format(
				"%s (%s) | intent=%s | rules=%d | alive %ds | collected %d | banked %d | tier %d | kills %d | healed %.0f | fitness %.1f",
				gamertag != null ? gamertag : "#" + shortId(), personality.label(),
				currentIntent != null ? currentIntent.id : "—",
				genome != null ? genome.rules().size() : 0, secs,
				resourcesCollectedLifetime, resourcesBankedLifetime, shelterTier,
				killsLifetime, healedLifetime, computeFitness());
	}

	/**
	 * Marks each rule with a filled or hollow dot by whether its condition holds now, then appends
	 * the genome's current action ranking.
	 */
	public List<String> genomeRuleLines() {
		List<String> out = new ArrayList<>();
		if (genome == null) {
			out.add("(no genome — evolution inactive for this entity)");
			return out;
		}
		SensorSnapshot snap = Sensors.snapshot(this);
		for (Rule r : genome.rules())
			out.add((r.cond().eval(snap) ? "● " : "○ ") + r);
		StringBuilder rank = new StringBuilder("ranking:");
		for (MacroAction a : genome.rank(snap))
			rank.append(' ').append(a.id);
		out.add(rank.toString());
		return out;
	}

	/**
	 * Writes three log lines: position and goals, brain state, and an inventory tally merged by
	 * item id in first-seen order.
	 */
	private void dumpDebugState() {
		Brain<OtherPlayerEntity> brain = getBrain();
		String activity = brain.isActive(Activity.FIGHT) ? "FIGHT"
				: brain.isActive(Activity.WORK) ? "WORK" : "IDLE";
		GatherGoal goal = getCurrentGatherGoal();
		String goalStr = goal != null ? "\"" + goal.name() + "\"" : "all goals done";
		String target = brain.getMemory(ModMemories.GATHER_TARGET.get())
				.map(Vec3i::toShortString).orElse("none");
		ItemStack hand = getItemBySlot(EquipmentSlot.MAINHAND);
		String handStr = hand.isEmpty() ? "empty"
				: BuiltInRegistries.ITEM.getKey(hand.getItem()).getPath() + "×" + hand.getCount();
		LOGGER.info("[#{}] pos={} | activity={} | goal={} | hand={} | target={} | intent={}",
				getId(), blockPosition().toShortString(), activity, goalStr, handStr, target,
				currentIntent != null ? currentIntent.id : "—");
		String running = brain.getRunningBehaviors().stream()
				.map(b -> b.debugString())
				.collect(java.util.stream.Collectors.joining(", "));
		String walk = brain.getMemory(MemoryModuleType.WALK_TARGET)
				.map(w -> w.getTarget().currentBlockPosition().toShortString())
				.orElse("none");
		String attack = brain.getMemory(MemoryModuleType.ATTACK_TARGET)
				.map(t -> t.getName().getString()).orElse("none");
		String trav = traveler.isActive()
				? "→" + traveler.destination().toShortString()
				: "idle";
		LOGGER.info("[#{}] brain: running=[{}] | walkTarget={} | attackTarget={} | traveler={} | underground={} idle={}t | returnToSurface={} | miningCooldown={}t | wantsShelter={} | gatherPaused={}",
				getId(), running, walk, attack, trav,
				isUnderground(),
				isUnderground() ? undergroundIdleTicks() : 0,
				shouldReturnToSurface(),
				Math.max(0, miningCooldownUntil - level().getGameTime()),
				wantsToBuildShelter(),
				isGatheringPaused());
		Map<String, Integer> counts = new LinkedHashMap<>();
		int totalItems = 0;
		for (int i = 0; i < inventory.getContainerSize(); i++) {
			ItemStack s = inventory.getItem(i);
			if (s.isEmpty()) continue;
			String name = BuiltInRegistries.ITEM.getKey(s.getItem()).getPath();
			counts.merge(name, s.getCount(), Integer::sum);
			totalItems += s.getCount();
		}
		if (counts.isEmpty()) {
			LOGGER.info("[#{}] inventory: empty", getId());
		} else {
			StringBuilder sb = new StringBuilder();
			counts.forEach((name, n) -> sb.append(name).append('×').append(n).append("  "));
			LOGGER.info("[#{}] inventory ({} types, {} items): {}",
					getId(), counts.size(), totalItems, sb.toString().stripTrailing());
		}
	}

	/**
	 * The home is stored as dimension plus coordinates, and the inventory as a list of non-empty
	 * stacks tagged with their slot. Timing state such as action attempts is saved relative to the
	 * current game time.
	 */
	@Override
	public void addAdditionalSaveData(CompoundTag tag) {
		super.addAdditionalSaveData(tag);
		getBrain().getMemory(MemoryModuleType.HOME).ifPresent(home -> {
			tag.putString("HomeDimension", home.dimension().location().toString());
			tag.putInt("HomeX", home.pos().getX());
			tag.putInt("HomeY", home.pos().getY());
			tag.putInt("HomeZ", home.pos().getZ());
		});
		tag.putInt("ShelterTier", shelterTier);
		tag.putString("Personality", personality.name());
		if (gamertag != null) tag.putString("Gamertag", gamertag);
		tag.putInt("Power", power);
		tag.putLong("BornGameTime", bornGameTime);
		tag.putInt("ResourcesBanked", resourcesBankedLifetime);
		tag.putInt("ResourcesCollected", resourcesCollectedLifetime);
		tag.putInt("ResourcesSmelted", resourcesSmeltedLifetime);
		tag.putInt("Kills", killsLifetime);
		tag.putFloat("Healed", healedLifetime);
		if (genome != null) tag.put("Genome", genome.toNbt());
		if (owner != null) tag.putUUID("Owner", owner);
		tag.putBoolean("Following", following);
		tag.putFloat("Loneliness", loneliness);
		tag.putInt("Band", bandId);
		tag.putLong("MoleTurnsAt", moleTurnsAt);
		tag.putInt("Task", taskId);
		tag.putInt("TasksCompleted", tasksCompletedLifetime);
		tag.putBoolean("KitRolled", kitRolled);
		if (mineEntrance != null) tag.putLong("MineEntrance", mineEntrance.asLong());
		if (mineBottom != null) tag.putLong("MineBottom", mineBottom.asLong());
		if (mineDir != null) tag.putString("MineDir", mineDir.getName());
		tag.putBoolean("WantsBow", wantsBow);
		tag.putBoolean("WantsShield", wantsShield);
		tag.put("ActionAttempts", actionAttempts.save(level().getGameTime()));
		tag.put("CombatKnowledge", combatSurvival.save());
		CompoundTag ores = new CompoundTag();
		for (Map.Entry<String, List<BlockPos>> e : oreMemory.entrySet()) {
			ListTag l = new ListTag();
			for (BlockPos p : e.getValue())
				l.add(LongTag.valueOf(p.asLong()));
			ores.put(e.getKey(), l);
		}
		tag.put("OreMemory", ores);
		ListTag invList = new ListTag();
		for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
			ItemStack stack = inventory.getItem(slot);
			if (stack.isEmpty()) continue;
			CompoundTag entry = new CompoundTag();
			entry.putByte("Slot", (byte) slot);
			entry.merge((CompoundTag) stack.save(level().registryAccess()));
			invList.add(entry);
		}
		tag.put("Inventory", invList);
	}

	@Override
	public void readAdditionalSaveData(CompoundTag tag) {
		super.readAdditionalSaveData(tag);
		if (tag.contains("HomeDimension")) {
			ResourceLocation dimRL = ResourceLocation.tryParse(tag.getString("HomeDimension"));
			if (dimRL != null) {
				ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, dimRL);
				BlockPos pos = new BlockPos(tag.getInt("HomeX"), tag.getInt("HomeY"), tag.getInt("HomeZ"));
				getBrain().setMemory(MemoryModuleType.HOME, GlobalPos.of(dimension, pos));
			}
		}
		// Clamped so a save from a larger tier range cannot select a blueprint that does not
		// exist.
		shelterTier = Math.min(tag.getInt("ShelterTier"), ShelterBlueprint.MAX_TIER);
		if (tag.contains("Personality")) personality = Personality.byName(tag.getString("Personality"));
		if (tag.contains("Gamertag")) gamertag = tag.getString("Gamertag");
		power = Math.min(MAX_POWER, tag.getInt("Power"));
		// A save without BornGameTime restarts the survival clock at load time.
		bornGameTime = tag.contains("BornGameTime")
				? tag.getLong("BornGameTime") : level().getGameTime();
		resourcesBankedLifetime = tag.getInt("ResourcesBanked");
		resourcesCollectedLifetime = tag.getInt("ResourcesCollected");
		resourcesSmeltedLifetime = tag.getInt("ResourcesSmelted");
		killsLifetime = tag.getInt("Kills");
		healedLifetime = tag.getFloat("Healed");
		if (tag.contains("Genome")) {
			genome = Genome.fromNbt(tag.getCompound("Genome"));
			if (genome != null) policy = new RuleSetPolicy(genome);
		}
		if (tag.hasUUID("Owner")) owner = tag.getUUID("Owner");
		// A missing Following flag defaults to true, matching a fresh recruit.
		following = !tag.contains("Following") || tag.getBoolean("Following");
		loneliness = tag.getFloat("Loneliness");
		bandId = tag.contains("Band") ? tag.getInt("Band") : -1;
		moleTurnsAt = tag.getLong("MoleTurnsAt");
		taskId = tag.contains("Task") ? tag.getInt("Task") : -1;
		tasksCompletedLifetime = tag.getInt("TasksCompleted");
		kitRolled = tag.getBoolean("KitRolled");
		if (tag.contains("MineEntrance"))
			mineEntrance = BlockPos.of(tag.getLong("MineEntrance"));
		if (tag.contains("MineBottom"))
			mineBottom = BlockPos.of(tag.getLong("MineBottom"));
		if (tag.contains("MineDir"))
			mineDir = Direction.byName(tag.getString("MineDir"));
		// Bow and shield wishes are only read if they were rolled. Otherwise the defaults stay,
		// and applyPersonality below rolls them now.
		if (kitRolled) {
			wantsBow = tag.getBoolean("WantsBow");
			wantsShield = tag.getBoolean("WantsShield");
		}
		if (tag.contains("ActionAttempts", Tag.TAG_COMPOUND))
			actionAttempts.load(tag.getCompound("ActionAttempts"));
		if (tag.contains("CombatKnowledge", Tag.TAG_COMPOUND))
			combatSurvival.load(tag.getCompound("CombatKnowledge"));
		oreMemory.clear();
		CompoundTag ores = tag.getCompound("OreMemory");
		for (String kind : ores.getAllKeys()) {
			ListTag l = ores.getList(kind, Tag.TAG_LONG);
			List<BlockPos> list = new ArrayList<>();
			for (int i = 0; i < l.size(); i++)
				list.add(BlockPos.of(((LongTag) l.get(i)).getAsLong()));
			oreMemory.put(kind, list);
		}
		// reapply name and stats from the loaded personality and power.
		applyPersonality(false);
		if (tag.contains("Inventory", Tag.TAG_LIST)) {
			ListTag invList = tag.getList("Inventory", Tag.TAG_COMPOUND);
			for (int i = 0; i < invList.size(); i++) {
				CompoundTag entry = invList.getCompound(i);
				// The slot byte is read unsigned, and slots past the bag size are ignored.
				int slot = entry.getByte("Slot") & 255;
				if (slot < inventory.getContainerSize())
					inventory.setItem(slot, ItemStack.parseOptional(level().registryAccess(), entry));
			}
		}
	}
}
