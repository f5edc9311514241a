package org.dalnozo.entity.behavior;

import com.google.common.collect.ImmutableMap;
import com.mojang.logging.LogUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.BlockPosTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;

import org.dalnozo.ai.path.Traveler;
import org.dalnozo.compat.MinecraftCompat;
import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.entity.system.ActionAttemptTracker;
import org.dalnozo.evo.MacroAction;
import org.dalnozo.registry.ModMemories;
import org.slf4j.Logger;

/**
 * Uses the furnace at home: walks to it, collects cooked output, loads
 * smeltable items (raw food and raw materials) and adds fuel when the
 * furnace is unlit and has none.
 *
 * <p>Runs only while the SMELT intent allows it, with a home set and no
 * gather target, and not while building a shelter, sleeping, returning to
 * the surface or being underground.
 */
public class SmeltBehavior extends Behavior<OtherPlayerEntity> {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Run time limit in ticks. Each visit normally ends on its first in-reach tick, so this only
     * limits a long walk to the furnace.
     */
    private static final int MAX_DURATION = 1200;
    /** Game ticks to wait before the next furnace visit. */
    private static final int COOLDOWN = 100;
    /**
     * Squared reach of 4.5 blocks (20.25), measured from the eye to the centre of the furnace
     * block.
     */
    private static final double REACH_SQ = 4.5 * 4.5;
    /**
     * Smeltable means a raw material or a food with a smelting recipe. Food only counts if the
     * recipe's result is also food, while a raw material counts whatever it yields.
     */
    private static boolean isSmeltable(ServerLevel level, ItemStack stack) {
        if (stack.isEmpty()) return false;
        boolean rawMaterial = stack.is(Tags.Items.RAW_MATERIALS);
        boolean food = MinecraftCompat.isFood(stack);
        if (!rawMaterial && !food) return false;
        ItemStack result = smeltResult(level, stack);
        if (result == null) return false;
        return rawMaterial || MinecraftCompat.isFood(result);
    }

    /**
     * Result of the smelting recipe for this stack, or null if it has none.
     */
    private static ItemStack smeltResult(ServerLevel level, ItemStack stack) {
        return level.getRecipeManager()
                .getRecipeFor(RecipeType.SMELTING, new SingleRecipeInput(stack), level)
                .map(r -> r.value().getResultItem(level.registryAccess()))
                .orElse(null);
    }

    /**
     * Game time before which the behavior won't start. A finished visit sets it to now plus
     * COOLDOWN, and an unreachable furnace sets it to the failure tracker's retry time.
     */
    private long canStartAt = 0L;
    /**
     * Set once a visit is over. canStillUse then ends the run.
     */
    private boolean finished = false;

    public SmeltBehavior() {
        super(ImmutableMap.of(
                MemoryModuleType.HOME, MemoryStatus.VALUE_PRESENT,
                ModMemories.GATHER_TARGET.get(), MemoryStatus.VALUE_ABSENT
        ), MAX_DURATION);
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, OtherPlayerEntity entity) {
        if (!entity.intentAllows(MacroAction.SMELT)) return false;
        if (level.getGameTime() < canStartAt) return false;
        // Yields to the shelter build, to sleep, and to leaving for or being
        // below the surface.
        if (entity.needsShelterStructure() && entity.wantsToBuildShelter()) return false;
        if (entity.wantsToSleep()) return false;
        if (entity.isReturningToSurface()) return false;
        if (entity.isUnderground() || entity.isBelowCoveredHomeLevel()) return false;
        // True only if some carried food is smeltable, so smeltable raw materials don't count
        // here.
        boolean raw = entity.countItems(stack ->
                MinecraftCompat.isFood(stack) && isSmeltable(level, stack)) > 0;
        // With a tiered goal pending, no raw food and fewer than three
        // smeltable items, only go to collect finished output or to fuel input already waiting.
        if (!raw && entity.hasPendingTieredGoal()
                && entity.countItems(s -> isSmeltable(level, s)) < 3) {
            // In this case a visit only to load more input is refused. Collecting output or
            // refuelling can start the run.
            AbstractFurnaceBlockEntity furnace = furnace(level, entity);
            if (furnace == null || !canUnload(entity, furnace) && !canRefuel(level, entity, furnace)) return false;
        }
        // A visit needs at least one thing to do: output to collect or something to load.
        AbstractFurnaceBlockEntity furnace = furnace(level, entity);
        return furnace != null && (canUnload(entity, furnace) || canLoad(level, entity, furnace));
    }

    @Override
    protected boolean canStillUse(ServerLevel level, OtherPlayerEntity entity, long gameTime) {
        return !finished && !entity.isReturningToSurface()
                && !entity.isUnderground() && !entity.isBelowCoveredHomeLevel();
    }

    @Override
    protected void start(ServerLevel level, OtherPlayerEntity entity, long gameTime) {
        // The same instance runs many times, so the flag from the last run must be cleared.
        finished = false;
    }

    @Override
    protected void tick(ServerLevel level, OtherPlayerEntity entity, long gameTime) {
        BlockPos pos = furnacePos(entity);
        AbstractFurnaceBlockEntity furnace = furnace(level, entity);
        // The home was erased or is in another dimension, or the block at the furnace spot is no
        // longer a furnace. End the run.
        if (pos == null || furnace == null) { finished = true; return; }
        if (entity.getEyePosition().distanceToSqr(Vec3.atCenterOf(pos)) > REACH_SQ) {
            Traveler traveler = entity.getTraveler();
            // Set again on every tick spent out of reach. After that, the traveler is stepped once
            // per tick.
            traveler.setDestination(pos, 3.0, false, false);
            if (traveler.tick(level) == Traveler.Status.FAILED) {
                ActionAttemptTracker.Decision decision = entity.noteActionFailure(
                        ActionAttemptTracker.Action.SMELT,
                        pos, COOLDOWN, "unreachable furnace");
                // The wait is clamped at 0 in case the retry time has already passed.
                LOGGER.info("[#{}] SmeltBehavior: can't reach furnace at {} (attempt {}, retry in {}t)",
                        entity.getId(), pos.toShortString(),
                        decision.failures(), Math.max(0, decision.retryAt() - level.getGameTime()));
                // Back off until the tracker's retry time so the furnace isn't tried again each
                // tick.
                canStartAt = decision.retryAt();
                finished = true;
            }
            // Still walking. Reach is checked again on the next tick.
            return;
        }
        // The whole visit happens in this one tick: collect the output, load input and fuel, then
        // mark the furnace changed once so the block entity is saved.
        entity.getTraveler().stop(level);
        entity.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, new BlockPosTracker(pos));
        unload(entity, furnace);
        load(level, entity, pos, furnace);
        furnace.setChanged();
        entity.markActionProgress(ActionAttemptTracker.Action.SMELT, pos);
        entity.swing(InteractionHand.MAIN_HAND);
        // Cooldown after a visit, whether or not anything was moved.
        canStartAt = level.getGameTime() + COOLDOWN;
        finished = true;
    }

    @Override
    protected void stop(ServerLevel level, OtherPlayerEntity entity, long gameTime) {
        entity.getTraveler().stop(level);
        entity.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
    }

    private static BlockPos furnacePos(OtherPlayerEntity entity) {
        // A home in another dimension is treated as no home.
        BlockPos home = entity.getBrain().getMemory(MemoryModuleType.HOME)
                .filter(h -> h.dimension().equals(entity.level().dimension()))
                .map(h -> h.pos())
                .orElse(null);
        // The furnace is expected where ShelterBlueprint places it for this home.
        return home == null ? null : ShelterBlueprint.furnacePos(home);
    }

    private static AbstractFurnaceBlockEntity furnace(ServerLevel level, OtherPlayerEntity entity) {
        BlockPos pos = furnacePos(entity);
        // Null unless the block entity there is a furnace type.
        return pos != null && level.getBlockEntity(pos) instanceof AbstractFurnaceBlockEntity f ? f : null;
    }

    /** Cooked output is waiting and the inventory has room for it. */
    private static boolean canUnload(OtherPlayerEntity entity, AbstractFurnaceBlockEntity furnace) {
        // Slot 2 is the furnace's result slot. This only checks that the inventory isn't full, not
        // that this item fits.
        return !furnace.getItem(2).isEmpty() && !entity.isInventoryFull();
    }

    /** Anything to give the furnace that it doesn't already have. */
    private static boolean canLoad(ServerLevel level, OtherPlayerEntity entity,
                                   AbstractFurnaceBlockEntity furnace) {
        if (canRefuel(level, entity, furnace)) return true;
        // Nothing smeltable is carried, so there's nothing to add.
        int slot = smeltableSlot(level, entity);
        if (slot < 0) return false;
        ItemStack bag = entity.getInventory().getItem(slot);
        ItemStack input = furnace.getItem(0);
        // The input slot must be empty, or hold the same item with room left below its stack size.
        boolean fits = input.isEmpty()
                || (input.getItem() == bag.getItem() && input.getCount() < input.getMaxStackSize());
        // The added input must be able to burn: lit, fuelled, or fuel at hand.
        return fits && (isLit(level, entity) || !furnace.getItem(1).isEmpty()
                || fuelSlot(entity) >= 0);
    }

    /** Input waiting in an unlit furnace with no fuel, and fuel at hand. */
    private static boolean canRefuel(ServerLevel level, OtherPlayerEntity entity,
                                     AbstractFurnaceBlockEntity furnace) {
        return !furnace.getItem(0).isEmpty() && !isLit(level, entity)
                && furnace.getItem(1).isEmpty() && fuelSlot(entity) >= 0;
    }

    /** The bag slot whose item may go into the furnace, or {@code -1}. Raw
     *  food comes first while good food is below the mining reserve, then raw
     *  iron, then other raw materials, then any smeltable food. */
    private static int smeltableSlot(ServerLevel level, OtherPlayerEntity entity) {
        // Good food stays below the mining reserve, so raw food gets priority over ores.
        int good = entity.countItems(EatFoodBehavior::isGoodFood);
        if (good < entity.requiredMiningFoodReserve()) {
            int food = entity.findItem(stack -> MinecraftCompat.isFood(stack) && isSmeltable(level, stack));
            if (food >= 0) return food;
        }
        int iron = entity.findItem(stack -> stack.getItem() == Items.RAW_IRON && isSmeltable(level, stack));
        if (iron >= 0) return iron;
        int raw = entity.findItem(stack -> stack.is(Tags.Items.RAW_MATERIALS) && isSmeltable(level, stack));
        if (raw >= 0) return raw;
        return entity.findItem(stack -> MinecraftCompat.isFood(stack) && isSmeltable(level, stack));
    }
    /**
     * The bag slot whose item may be burned, or {@code -1}. Coal is used
     * first; planks, logs, sticks and saplings only while more than a kept
     * amount of that kind is carried.
     */
    private static int fuelSlot(OtherPlayerEntity entity) {
        // Coal-tag items are used whatever amount is carried.
        int coal = entity.findItem(stack -> stack.is(ItemTags.COALS));
        if (coal >= 0) return coal;
        // Totals across the whole bag. Other fuels are usable only above these amounts. With 33
        // planks one may be burned; with 32, none. Sticks and saplings need more than 8, and logs
        // more than 4.
        int planks = entity.countItems(stack -> stack.is(ItemTags.PLANKS));
        int logs = entity.countItems(stack -> stack.is(ItemTags.LOGS));
        int sticks = entity.countItems(stack -> stack.getItem() == Items.STICK);
        int saplings = entity.countItems(stack -> stack.is(ItemTags.SAPLINGS));
        return entity.findItem(stack -> AbstractFurnaceBlockEntity.isFuel(stack)
                && ((stack.is(ItemTags.PLANKS) && planks > 32)
                 || (stack.is(ItemTags.LOGS) && logs > 4)
                 || (stack.getItem() == Items.STICK && sticks > 8)
                 || (stack.is(ItemTags.SAPLINGS) && saplings > 8)));
    }

    /** Whether the entity carries anything it may burn. */
    public static boolean hasUsableFuel(OtherPlayerEntity entity) {
        return fuelSlot(entity) >= 0;
    }

    /**
     * A block without a LIT property counts as unlit.
     */
    private static boolean isLit(ServerLevel level, OtherPlayerEntity entity) {
        BlockPos pos = furnacePos(entity);
        return pos != null && level.getBlockState(pos).getOptionalValue(BlockStateProperties.LIT).orElse(false);
    }

    private static void unload(OtherPlayerEntity entity, AbstractFurnaceBlockEntity furnace) {
        // Slot 2 is the furnace's result slot.
        ItemStack out = furnace.getItem(2);
        if (out.isEmpty()) return;
        int before = out.getCount();
        // A copy goes to the bag, and the furnace keeps whatever addItem hands back. For example,
        // 10 cooked items with room for 7 leaves a remainder of 3, and 7 is recorded as taken.
        ItemStack remainder = entity.addItem(out.copy());
        furnace.setItem(2, remainder.isEmpty() ? ItemStack.EMPTY : remainder);
        int taken = before - remainder.getCount();
        if (taken > 0) {
            entity.recordSmelted(taken);
            LOGGER.info("[#{}] SmeltBehavior: collected {}×{} from furnace", entity.getId(), out.getItem(), taken);
        }
    }

    /** Tops up the input slot with the chosen smeltable item, then adds one
     *  fuel item if the furnace has input, is unlit and has no fuel. */
    private static void load(ServerLevel level, OtherPlayerEntity entity, BlockPos pos,
                             AbstractFurnaceBlockEntity furnace) {
        // The same choice as canLoad makes, made again just before moving items.
        int slot = smeltableSlot(level, entity);
        if (slot >= 0) {
            ItemStack bag = entity.getInventory().getItem(slot);
            ItemStack input = furnace.getItem(0);
            if (input.isEmpty() || input.getItem() == bag.getItem()) {
                var item = bag.getItem();
                // Room left in the input stack. With a max of 64 and 40 already in, up to 24 can
                // be moved.
                int space = bag.getMaxStackSize() - input.getCount();
                // Takes matching items from any bag slot, not only the chosen one.
                int moved = space > 0 ? entity.consumeItems(s -> s.getItem() == item, space) : 0;
                if (moved > 0) {
                    furnace.setItem(0, new ItemStack(item, input.getCount() + moved));
                    LOGGER.info("[#{}] SmeltBehavior: loaded {}×{} into furnace at {}",
                            entity.getId(), item, moved, pos.toShortString());
                }
            }
        }
        // Read again so input loaded just above counts when deciding on fuel.
        ItemStack input = furnace.getItem(0);
        if (!input.isEmpty() && !isLit(level, entity)) {
            ItemStack fuel = furnace.getItem(1);
            // Fuel is added only to an empty fuel slot, one item per visit.
            if (!fuel.isEmpty()) return;
            int fuelBagSlot = fuelSlot(entity);
            if (fuelBagSlot < 0) return;
            var item = entity.getInventory().getItem(fuelBagSlot).getItem();
            int moved = entity.consumeItems(s -> s.getItem() == item, 1);
            if (moved > 0) {
                furnace.setItem(1, new ItemStack(item));
                LOGGER.info("[#{}] SmeltBehavior: fueled furnace at {} with {}", entity.getId(), pos.toShortString(), item);
            }
        }
    }
}
