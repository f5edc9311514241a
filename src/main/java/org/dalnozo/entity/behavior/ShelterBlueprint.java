package org.dalnozo.entity.behavior;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.dalnozo.ai.MiningUtil;
import org.dalnozo.entity.OtherPlayerEntity;

/**
 * Pure definition of the shelter: turns a home position plus the bot's growth
 * tier into a deterministic list of blocks, and gives a predicate for "is this
 * spot satisfied by what is in the world".
 *
 * <p>Nothing here writes the world; it only reads block states and the
 * entity's inventory counts.</p>
 */
public final class ShelterBlueprint {

    /** Largest base half-footprint (blocks to each side of the centre). */
    public static final int MAX_HALF = 3;

    /** Maximum growth tiers a shelter can expand by. */
    public static final int MAX_TIER = 2;

    // Height of the door opening in the wall.
    private static final int DOOR_HEIGHT = 2;

    private ShelterBlueprint() {
    }

    /** What a blueprint cell needs in the world to be considered "done". */
    public enum SpotType {
        /** Must be empty (air / passable) — part of the clearing sweep. */
        CLEAR,
        /** Must be empty, or be the door (the doorway itself). */
        DOORWAY,
        /** Must be standable ground (blueprint floor), anything material. */
        FOUNDATION,
        /** Must be a planks block — a solid wall face. */
        WALL,
        /** Must be a planks block — roof slab. */
        ROOF,
        /** Must contain a torch, or the bot has none left to place. */
        TORCH,
        /** Must contain a crafting table, or the bot has none left to place. */
        TABLE,
        /** Must contain a furnace, or the bot has none left to place. */
        FURNACE,
        /** Must contain a chest, or the bot has none left to place. */
        CHEST,
        /** Must be a door, or the bot has no door item left. */
        DOOR,
        /** Must be a bed block, or the bot has no bed item left. */
        BED,
        /** Must be farmland, or not tillable ground, or the bot has no hoe. */
        FARMLAND,
        /** Must be a dirt path, or not diggable ground, or the bot has no shovel. */
        PATH
    }

    /** A single blueprint cell: where, and what state must be present. */
    public record Spot(BlockPos pos, SpotType type) {
    }

    /**
     * Per-home randomized dimensions and door side, derived deterministically from
     * the home position so the plan stays stable per home while differing across
     * bases. {@code half} is the base footprint; {@code wallHeight} the base wall
     * count (door opening included).
     */
    public record Variant(int half, int wallHeight, Direction door) {
    }

    /** Base variant for this home: 2-3 half-width, 2-3 wall height, one of four doors. */
    public static Variant variant(BlockPos home) {
        // Seeded from the packed home position, so every call for the same home yields the same
        // variant. furnacePos, chestPositions, bedFootPos and plan each call this and depend on
        // agreeing.
        RandomSource rnd = RandomSource.create(home.asLong());
        // The draw order fixes each home's layout, so reordering the draws changes every home's
        // shelter. half and wallHeight each come out as 2 or 3, and the door is one of the four
        // horizontal directions.
        return new Variant(
                2 + rnd.nextInt(MAX_HALF - 1),
                2 + rnd.nextInt(MAX_TIER),
                Direction.from2DDataValue(rnd.nextInt(4)));
    }

    /** Footprint half-extent for this home at the given growth tier, clamped. */
    public static int effectiveHalf(BlockPos home, int tier) {
        // The base half grows by one per tier. Since half is at most 3, tiers 0 to MAX_TIER never
        // reach the clamp of 5. Example: half 2 at tier 2 gives 4.
        return Math.min(variant(home).half() + tier, MAX_HALF + MAX_TIER);
    }

    /** Furnace cell: back row, one step clockwise of the door direction. */
    public static BlockPos furnacePos(BlockPos home) {
        Variant v = variant(home);
        // Uses the base half, not the tier-grown one, so furnishings stay put as the footprint
        // grows. half - 1 is the innermost base row on the side opposite the door.
        return home.relative(v.door().getOpposite(), v.half() - 1).relative(v.door().getClockWise());
    }

    /**
     * Chest cells: the back row, starting one cell counter-clockwise of the door
     * axis and walking further the higher the tier (tier 0 → 1 chest, tier 1 → 2,
     * tier 2 → 3).
     */
    public static List<BlockPos> chestPositions(BlockPos home, int tier) {
        Variant v = variant(home);
        // Uses the base half, so the chest row stays fixed across tiers.
        BlockPos first = home.relative(v.door().getOpposite(), v.half() - 1).relative(v.door().getCounterClockWise());
        List<BlockPos> chests = new ArrayList<>();
        for (int t = 0; t <= tier; t++) {
            // Each tier adds one chest further along the back row. With base half 2 at tier 2,
            // chests sit 1, 2 and 3 cells counter-clockwise, which fits because the tier-2
            // interior reaches 3 cells from the centre. A negative tier yields an empty list.
            chests.add(first.relative(v.door().getCounterClockWise(), t));
        }
        return chests;
    }

    /** Bed foot cell: one step clockwise of the centre and one toward the door. */
    public static BlockPos bedFootPos(BlockPos home) {
        Variant v = variant(home);
        // The bed head lies one step back from this foot, so the bed spans the centre row and the
        // row toward the door on the clockwise side. This keeps it off the torch cell at the
        // centre.
        return home.relative(v.door().getClockWise(), 1).relative(v.door());
    }

    /**
     * Whether a block at {@code pos} could have been part of this home's
     * shelter — within the largest footprint any tier could reach.
     */
    public static boolean isShelterBlock(BlockPos home, BlockPos pos) {
        Variant v = variant(home);
        // Uses MAX_TIER, not the current tier, so blocks of any tier count, plus one ring outside
        // the walls. Example: half 2 gives reach 5. Height runs from one below the foundation to
        // one above the roof, using the base wall height because walls never grow with tier.
        int reach = Math.min(v.half() + MAX_TIER, MAX_HALF + MAX_TIER) + 1;
        return Math.abs(pos.getX() - home.getX()) <= reach
                && Math.abs(pos.getZ() - home.getZ()) <= reach
                && pos.getY() >= home.getY() - 2
                && pos.getY() <= home.getY() + v.wallHeight() + 1;
    }

    /**
     * The full blueprint for a home at a growth tier, in a stable order: the
     * clearing sweep first (floor kept), then foundation, walls (planks except
     * the doorway), roof slab, then the furnishings. Deterministic per home.
     */
    public static List<Spot> plan(BlockPos home, int tier) {
        Variant v = variant(home);
        int half = effectiveHalf(home, tier);
        int wallHeight = v.wallHeight();
        Direction door = v.door();
        // The door sits on the wall ring at the tier-grown half, so it moves outward as the
        // footprint grows. Example: a north door at half 4 lands 4 cells north of home.
        int doorDx = door.getStepX() * half;
        int doorDz = door.getStepZ() * half;
        BlockPos doorBase = home.offset(doorDx, 0, doorDz);
        BlockPos tablePos = home.relative(door.getOpposite(), v.half() - 1);
        BlockPos furnacePos = furnacePos(home);
        List<BlockPos> chests = chestPositions(home, tier);
        BlockPos bedFoot = bedFootPos(home);
        BlockPos bedHead = bedFoot.relative(door.getOpposite());

        // Floor cells taken by furnishings: not part of the clearing sweep.
        Set<BlockPos> floorKeep = new HashSet<>(chests);
        floorKeep.add(tablePos);
        floorKeep.add(furnacePos);
        floorKeep.add(bedFoot);
        floorKeep.add(bedHead);

        // List order is work order. firstUnsatisfied returns the earliest unmet spot, so the
        // interior is cleared before the foundation, walls and roof, and furnishings come last.
        List<Spot> spots = new ArrayList<>();

        // 1. Clearing sweep: footprint interior up to the roof, plus the
        //    doorway opening in the wall.
        for (int dy = 0; dy < wallHeight; dy++) {
            // Interior only, inside the wall ring. Half 3 gives a 5 by 5 area.
            for (int dx = -(half - 1); dx <= half - 1; dx++) {
                for (int dz = -(half - 1); dz <= half - 1; dz++) {
                    BlockPos pos = home.offset(dx, dy, dz);
                    // Only the floor layer skips furnishing cells. The torch cell at home is not
                    // skipped; it stays CLEAR-satisfied after placement because a torch has no
                    // collision shape.
                    if (dy == 0 && floorKeep.contains(pos)) {
                        continue;
                    }
                    spots.add(new Spot(pos, SpotType.CLEAR));
                }
            }
            // Doorway: the door column in the wall, DOOR_HEIGHT blocks high.
            if (dy < DOOR_HEIGHT) {
                // wallHeight is at least 2, equal to DOOR_HEIGHT, so both doorway cells are always
                // planned.
                spots.add(new Spot(doorBase.above(dy), SpotType.DOORWAY));
            }
        }

        // 2. Foundation: standable ground under the whole footprint, walls included.
        for (int dx = -half; dx <= half; dx++) {
            for (int dz = -half; dz <= half; dz++) {
                spots.add(new Spot(home.offset(dx, -1, dz), SpotType.FOUNDATION));
            }
        }
        // 3. Walls: the outer ring, planks except the doorway.
        for (int dy = 0; dy < wallHeight; dy++) {
            for (int dx = -half; dx <= half; dx++) {
                for (int dz = -half; dz <= half; dz++) {
                    // A Chebyshev distance equal to half selects just the outer ring.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != half) {
                        continue; // interior already cleared
                    }
                    // Only the lower DOOR_HEIGHT cells are skipped. With wallHeight 3, the cell
                    // above the door stays a wall plank.
                    if (dy < DOOR_HEIGHT && dx == doorDx && dz == doorDz) {
                        continue; // the doorway, not wall
                    }
                    spots.add(new Spot(home.offset(dx, dy, dz), SpotType.WALL));
                }
            }
        }

        // 4. Roof: a full planks slab on top of the walls.
        for (int dx = -half; dx <= half; dx++) {
            for (int dz = -half; dz <= half; dz++) {
                // y = wallHeight sits directly on the top wall row at wallHeight - 1.
                spots.add(new Spot(home.offset(dx, wallHeight, dz), SpotType.ROOF));
            }
        }

        // 5. Furnishings.
        spots.add(new Spot(tablePos, SpotType.TABLE));
        spots.add(new Spot(furnacePos, SpotType.FURNACE));
        for (BlockPos chest : chests) {
            spots.add(new Spot(chest, SpotType.CHEST));
        }
        spots.add(new Spot(home, SpotType.TORCH));
        spots.add(new Spot(doorBase, SpotType.DOOR));
        // Only the foot is checked. The head cell is kept out of the clearing sweep through
        // floorKeep.
        spots.add(new Spot(bedFoot, SpotType.BED));
        return spots;
    }

    /**
     * Is this blueprint cell satisfied by the current world state? The
     * "has none left" clauses keep the bots from looping on spots they cannot
     * fill with the items they carry.
     */
    public static boolean isSatisfied(ServerLevel level, OtherPlayerEntity entity, Spot spot) {
        // Item clauses make satisfaction depend on inventory. Carrying none counts as done, and
        // the spot becomes unsatisfied again once the bot gains that item.
        BlockState state = level.getBlockState(spot.pos());
        return switch (spot.type()) {
            // Tests for an empty collision shape rather than air, so passable blocks such as
            // torches or grass count as cleared.
            case CLEAR -> state.getCollisionShape(level, spot.pos()).isEmpty();
            // Any door, open or closed, satisfies the doorway.
            case DOORWAY -> state.getCollisionShape(level, spot.pos()).isEmpty()
                    || state.getBlock() instanceof DoorBlock;
            case FOUNDATION -> MiningUtil.isStandable(level, spot.pos());
            case WALL, ROOF -> state.is(BlockTags.PLANKS);
            case TORCH ->
                    state.is(Blocks.TORCH) || entity.countItems(s -> s.getItem() == Items.TORCH) == 0;
            case TABLE ->
                    state.is(Blocks.CRAFTING_TABLE) || entity.countItems(s -> s.getItem() == Items.CRAFTING_TABLE) == 0;
            case FURNACE ->
                    state.is(Blocks.FURNACE) || entity.countItems(s -> s.getItem() == Items.FURNACE) == 0;
            case CHEST ->
                    state.is(Blocks.CHEST) || entity.countItems(s -> s.getItem() == Items.CHEST) == 0;
            case DOOR ->
                    state.getBlock() instanceof DoorBlock || entity.countItems(s -> s.is(ItemTags.DOORS)) == 0;
            case BED ->
                    state.getBlock() instanceof BedBlock || entity.countItems(s -> s.is(ItemTags.BEDS)) == 0;
            // Ground other than grass or dirt counts as done because it cannot be tilled.
            case FARMLAND ->
                    state.is(Blocks.FARMLAND) || (!state.is(Blocks.GRASS_BLOCK) && !state.is(Blocks.DIRT))
                            || entity.countItems(s -> s.getItem() instanceof HoeItem) == 0;
            case PATH ->
                    state.is(Blocks.DIRT_PATH) || (!state.is(Blocks.GRASS_BLOCK) && !state.is(Blocks.DIRT))
                            || entity.countItems(s -> s.getItem() instanceof ShovelItem) == 0;
        };
    }

    /** The first blueprint cell not yet satisfied, or {@code null} when complete. */
    public static Spot firstUnsatisfied(ServerLevel level, OtherPlayerEntity entity, BlockPos home) {
        // Rebuilds the plan on every call and reads the current tier, so a tier increase takes
        // effect at once.
        for (Spot spot : plan(home, entity.getShelterTier())) {
            if (!isSatisfied(level, entity, spot)) {
                return spot;
            }
        }
        return null;
    }

    /** Whether every blueprint target for the home is currently satisfied. */
    public static boolean isComplete(ServerLevel level, OtherPlayerEntity entity, BlockPos home) {
        return firstUnsatisfied(level, entity, home) == null;
    }

    /**
     * The shelter *structure* at the entity's current tier is standing — clearing,
     * foundation, walls and roof — ignoring all furnishings.
     */
    public static boolean isStructurallyComplete(ServerLevel level, OtherPlayerEntity entity, BlockPos home) {
        for (Spot spot : plan(home, entity.getShelterTier())) {
            // Furnishing spots are skipped outright. DOORWAY counts as structure, so the doorway
            // must still be passable or hold a door.
            if (isFurnishing(spot.type()) || isSatisfied(level, entity, spot)) {
                continue;
            }
            return false;
        }
        return true;
    }

    /** Items and ground tech inside the shelter, as opposed to shell blocks. */
    public static boolean isFurnishing(SpotType type) {
        return switch (type) {
            case TORCH, TABLE, FURNACE, CHEST, DOOR, BED, FARMLAND, PATH -> true;
            default -> false;
        };
    }
}
