package org.dalnozo.ai;

import com.mojang.logging.LogUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.dalnozo.entity.OtherPlayerEntity;
import org.slf4j.Logger;

/**
 * Shared mining, block-placing and terrain helpers for {@link BlockBreaker} and the path planner.
 */
public final class MiningUtil {

    private MiningUtil() {
    }

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Sentinel break time for a block that cannot or must not be broken. */
    public static final int UNBREAKABLE = Integer.MAX_VALUE;

    // ── Mining ────────────────────────────────────────────────────────────────────

    /** @return how many ticks the current main-hand item needs to break {@code state} at {@code pos}. */
    public static int breakTicks(OtherPlayerEntity player, BlockState state, BlockGetter level, BlockPos pos) {
        return breakTicks(player.getItemBySlot(EquipmentSlot.MAINHAND), state, level, pos);
    }

    /** @return break ticks using the fastest tool among the main hand and the inventory. */
    public static int bestBreakTicks(OtherPlayerEntity player, BlockState state, BlockGetter level, BlockPos pos) {
        float hardness = state.getDestroySpeed(level, pos);
        // Negative hardness marks a block that cannot be broken; zero hardness breaks in one tick.
        if (hardness < 0.0F) return UNBREAKABLE;
        if (hardness == 0.0F) return 1;

        ItemStack best = player.getItemBySlot(EquipmentSlot.MAINHAND);
        float bestSpeed = best.getDestroySpeed(state);
        SimpleContainer inv = player.getInventory();
        // Uses a strict comparison, so on a tie the main-hand item is kept.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack candidate = inv.getItem(i);
            if (!candidate.isEmpty() && candidate.getDestroySpeed(state) > bestSpeed) {
                bestSpeed = candidate.getDestroySpeed(state);
                best = candidate;
            }
        }

        // Only estimates the time; no item is moved into the hand.
        return ticksFor(hardness, best, state);
    }

    private static int breakTicks(ItemStack tool, BlockState state, BlockGetter level, BlockPos pos) {
        float hardness = state.getDestroySpeed(level, pos);
        if (hardness < 0.0F) return UNBREAKABLE;
        if (hardness == 0.0F) return 1;
        return ticksFor(hardness, tool, state);
    }

    private static int ticksFor(float hardness, ItemStack tool, BlockState state) {
        // Speed is floored at 1, so an empty hand or a useless item counts as bare hands.
        float speed = Math.max(1.0F, tool.getDestroySpeed(state));
        // With hardness 1.5 and speed 1, a block needing a tool the bot lacks takes ceil(1.5 × 100
        // / 1) = 150 ticks. With the correct tool at speed 4 it takes ceil(1.5 × 30 / 4) = 12
        // ticks.
        float divisor = (state.requiresCorrectToolForDrops() && !tool.isCorrectToolForDrops(state)) ? 100.0F : 30.0F;
        return Math.max(1, (int) Math.ceil(hardness * divisor / speed));
    }

    // ── Filler blocks ─────────────────────────────────────────────────────────────

    /** Simple, natural-looking blocks a bot will sacrifice to bridge gaps and pillar up. */
    public static boolean isFiller(ItemStack stack) {
        if (stack.getItem() instanceof BlockItem bi) {
            Block b = bi.getBlock();
            return b == Blocks.DIRT || b == Blocks.COBBLESTONE || b == Blocks.GRAVEL
                    || b == Blocks.SAND || b == Blocks.STONE || b == Blocks.GRANITE
                    || b == Blocks.DIORITE || b == Blocks.ANDESITE || b == Blocks.COBBLED_DEEPSLATE
                    || b == Blocks.NETHERRACK || b == Blocks.TUFF;
        }
        return false;
    }

    /** Total number of filler blocks in the bot's inventory. */
    public static int countFillers(OtherPlayerEntity player) {
        return player.countItems(MiningUtil::isFiller);
    }

    /**
     * Planks held back beyond the bot's reserved supply before any can be used as emergency
     * filler.
     */
    private static final int CLEARANCE_PLANK_KEEP = 8;

    /**
     * True if the bot could justify placing a block at {@code pos} — either ordinary filler,
     * or planks when the hole is below the bot's own home column and the bot holds more planks
     * than its reserved supply plus the keep clearance.
     */
    public static boolean hasEmergencyFiller(OtherPlayerEntity player, BlockPos pos) {
        // Any ordinary filler wins; planks are considered only when the bot holds no filler at
        // all.
        if (countFillers(player) > 0) return true;
        if (!isOwnCoveredExit(player, pos)) return false;
        int planks = player.countItems(s -> s.is(ItemTags.PLANKS));
        // With 12 planks reserved, the bot needs at least 21 planks before one may be used.
        return planks > player.planksRemaining() + CLEARANCE_PLANK_KEEP;
    }

    /**
     * Places an emergency block at {@code pos}: ordinary filler first, falling back to
     * clearance planks under the rules of {@link #hasEmergencyFiller}.
     */
    public static boolean placeEmergencyFiller(OtherPlayerEntity player, ServerLevel level, BlockPos pos) {
        if (placeFiller(player, level, pos)) return true;
        if (!isOwnCoveredExit(player, pos)) return false;
        int total = player.countItems(s -> s.is(ItemTags.PLANKS));
        // Same threshold as hasEmergencyFiller; the two methods must stay in step.
        if (total <= player.planksRemaining() + CLEARANCE_PLANK_KEEP) return false;
        return placeBlockFromSlot(player, level, pos, player.findItem(s -> s.is(ItemTags.PLANKS)));
    }

    /**
     * True if {@code pos} is more than one block below the bot's home and within a horizontal
     * radius of 3 blocks of it.
     */
    private static boolean isOwnCoveredExit(OtherPlayerEntity player, BlockPos pos) {
        BlockPos home = player.homePos().orElse(null);
        // The position must be at least two blocks below home; with home at y 64, only y 62 or
        // lower qualifies.
        if (home == null || pos.getY() >= home.getY() - 1) return false;
        int dx = pos.getX() - home.getX();
        int dz = pos.getZ() - home.getZ();
        // Horizontal circle of radius 3: offsets (3,0) and (2,2) pass, (3,1) with a squared
        // distance of 10 does not.
        return dx * dx + dz * dz <= 9;
    }

    /** Places one filler block at {@code target}. Returns false if impossible or it was occupied. */
    public static boolean placeFiller(OtherPlayerEntity player, ServerLevel level, BlockPos target) {
        return placeBlockFromSlot(player, level, target, player.findItem(MiningUtil::isFiller));
    }

    private static boolean placeBlockFromSlot(OtherPlayerEntity player, ServerLevel level, BlockPos target, int slot) {
        // The protection checks run before the slot check, so they apply even when no item was
        // found.
        if (player.isProtectedByOtherShelter(target)) {
            return false;
        }
        // Never place into the bot's own shelter at or above its home level.
        if (player.isOwnShelterBlock(target) && player.homePos().map(home -> target.getY() >= home.getY()).orElse(false)) {
            return false;
        }
        // A negative slot means no matching item was found.
        if (slot < 0) {
            return false;
        }
        ItemStack filler = player.getInventory().getItem(slot);
        if (filler.getItem() instanceof BlockItem bi) {
            if (!level.getBlockState(target).canBeReplaced()) {
                return false;
            }
            // Never place a block into the bot's own eye cell or head cell.
            BlockPos eye = BlockPos.containing(player.getX(), player.getEyeY(), player.getZ());
            // The eye cell and the cell above the feet can differ, so both are refused.
            if (target.equals(eye) || target.equals(player.blockPosition().above())) return false;
            // Index 2 skips getStackTrace and this method, so the logged caller is the method that
            // called this one directly.
            StackTraceElement caller = Thread.currentThread().getStackTrace()[2];
            LOGGER.info("[#{}] placeFiller {} | onGround={} hSpeed2={} y={} vy={} caller={}.{}",
                    player.getId(), target.toShortString(), player.onGround(),
                    String.format("%.5f", player.getDeltaMovement().horizontalDistanceSqr()),
                    String.format("%.2f", player.getY()), String.format("%.3f", player.getDeltaMovement().y),
                    caller.getClassName().substring(caller.getClassName().lastIndexOf('.') + 1),
                    caller.getMethodName());

            // Flag 3 sends neighbour updates and syncs the change to clients. The default state is
            // placed, ignoring facing and other placement context.
            level.setBlock(target, bi.getBlock().defaultBlockState(), Block.UPDATE_ALL);
            filler.shrink(1);
            if (filler.isEmpty()) {
                // An emptied stack is replaced with the shared empty stack.
                player.getInventory().setItem(slot, ItemStack.EMPTY);
            }
            return true;
        }
        return false;
    }

    // ── Terrain classification ────────────────────────────────────────────────────

    /** True if {@code pos} can be occupied — no collision and no fluid, or a door/gate. */
    public static boolean isPassable(BlockGetter level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Doors and gates count as passable even when closed.
        if (state.getBlock() instanceof DoorBlock || state.getBlock() instanceof FenceGateBlock) {
            return true;
        }
        // Any fluid makes the cell impassable, including water with no collision shape.
        return state.getCollisionShape(level, pos).isEmpty() && state.getFluidState().isEmpty();
    }

    /** True if a block can be stood on at {@code pos} (solid face upward, no fluid). */
    public static boolean isStandable(BlockGetter level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // A sturdy top face alone is not enough: waterlogged blocks are excluded.
        return state.isFaceSturdy(level, pos, Direction.UP)
                && state.getFluidState().isEmpty();
    }

    /**
     * True if {@code pos} should never be mined through: a neighbour other than the one
     * beneath it holds fluid, so opening it would let the fluid flow in.
     */
    public static boolean isDangerousToBreak(BlockGetter level, BlockPos pos) {
        for (Direction dir : Direction.values()) {
            // Fluid below cannot flow upward into the opened cell, so that neighbour is ignored.
            if (dir == Direction.DOWN) continue;
            if (!level.getBlockState(pos.relative(dir)).getFluidState().isEmpty()) return true;
        }
        return false;
    }

    /** True if any of the six neighbours of {@code pos} holds lava. */
    public static boolean isLavaAdjacent(BlockGetter level, BlockPos pos) {
        // Unlike isDangerousToBreak, the neighbour below is checked too.
        for (Direction dir : Direction.values()) {
            if (level.getBlockState(pos.relative(dir)).getFluidState().is(FluidTags.LAVA)) return true;
        }
        return false;
    }
}
