/*
 * Plans a settlement's shared structures as ordered lists of ShelterBlueprint.Spot targets and
 * checks those targets against the world. The structures are a hall, a farmland field, a perimeter
 * palisade and dirt paths. plan looks up the structure's anchor in the settlement's structures map
 * and sends it to a builder for that kind. firstUnsatisfied, isComplete and progress each rebuild
 * the plan on every call and test its spots. The hall's door side comes from the hall anchor's
 * position relative to the settlement center, so hall, sharedChests and paths agree on it. The
 * palisade radius is stored as the X of a BlockPos under its own key.
 */
package org.dalnozo.entity.behavior;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

import org.dalnozo.ai.MiningUtil;
import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.social.Settlements.Settlement;

public final class SharedBlueprints {
    /**
     * Keys into the settlement's structures map, each of which maps to that structure's anchor
     * position.
     */
    public static final String HALL = "hall";
    public static final String FIELD = "field";
    public static final String PALISADE = "palisade";
    public static final String PATHS = "paths";

    /**
     * Under this key the stored BlockPos is not a location: only its X is read, as the palisade
     * radius.
     */
    public static final String PALISADE_RADIUS = "palisade.radius";

    /**
     * HALL_HALF is the distance from origin to the wall ring, so the footprint is 11x11 with a 9x9
     * interior.
     */
    public static final int HALL_HALF = 5, HALL_WALL_HEIGHT = 4;
    public static final int FIELD_HALF = 4;
    public static final int PALISADE_MIN_RADIUS = 14, PALISADE_MAX_RADIUS = 40;

    private static final int DOOR_HEIGHT = 2;
    /**
     * Every sixth placed palisade column gets a torch on top.
     */
    private static final int TORCH_SPACING = 6;

    private SharedBlueprints() {}

    /**
     * Picks the cardinal side of origin that faces toward, and ties go to the X axis. For example,
     * origin (0,0) and toward (3,-3) give |dx| == |dz|, then dx > 0 gives EAST. Identical X and Z
     * fall back to SOUTH.
     */
    public static Direction hallDoor(BlockPos origin, BlockPos toward) {
        int dx = toward.getX() - origin.getX(), dz = toward.getZ() - origin.getZ();
        if (dx == 0 && dz == 0) return Direction.SOUTH;
        return Math.abs(dx) >= Math.abs(dz)
            ? (dx > 0 ? Direction.EAST : Direction.WEST)
            : (dz > 0 ? Direction.SOUTH : Direction.NORTH);
    }

    public static int palisadeRadius(Settlement s) {
        BlockPos r = s.structures.get(PALISADE_RADIUS);
        // Clamps the stored X into 14..40, so a stored 50 gives 40, a stored 5 gives 14, and a
        // missing entry gives 14.
        return r == null ? PALISADE_MIN_RADIUS : Math.max(PALISADE_MIN_RADIUS, Math.min(PALISADE_MAX_RADIUS, r.getX()));
    }

    /**
     * Six chests sit on the row just inside the back wall, at offsets -3..3 along the door's
     * clockwise axis, with offset 0 skipped so the centre stays open.
     */
    public static List<BlockPos> hallChestPositions(BlockPos origin, Direction door) {
        List<BlockPos> out = new ArrayList<>();
        Direction back = door.getOpposite();
        BlockPos row = origin.relative(back, HALL_HALF - 1);
        for (int i = -3; i <= 3; i++) {
            if (i == 0) continue;
            out.add(row.relative(door.getClockWise(), i));
        }
        return out;
    }

    public static List<BlockPos> sharedChests(Settlement s) {
        BlockPos hall = s.structures.get(HALL);
        if (hall == null) return List.of();
        return hallChestPositions(hall, hallDoor(hall, s.center));
    }

    /**
     * Gives an empty list for a missing anchor or an unknown kind. Hall and field are pure
     * geometry, while palisade and paths sample current terrain heights, so their plans change as
     * the world changes.
     */
    public static List<ShelterBlueprint.Spot> plan(ServerLevel level, Settlement s,
                                                   String kind, Predicate<BlockPos> protectedPos) {
        BlockPos origin = s.structures.get(kind);
        if (origin == null) return List.of();
        return switch (kind) {
            case HALL -> hall(origin, hallDoor(origin, s.center));
            case FIELD -> field(origin);
            case PALISADE -> palisade(level, s.center, palisadeRadius(s), protectedPos);
            case PATHS -> paths(level, s, protectedPos);
            default -> List.of();
        };
    }

    /**
     * Each target is the cell one step outside a door: each loaded member's shelter door and the
     * hall door. Members not found as OtherPlayerEntity, or without a home, add no target.
     */
    static List<ShelterBlueprint.Spot> paths(ServerLevel level, Settlement s, Predicate<BlockPos> protectedPos) {
        List<BlockPos> targets = new ArrayList<>();
        for (UUID id : s.members) {
            if (level.getEntity(id) instanceof OtherPlayerEntity e) e.homePos().ifPresent(h -> {
                ShelterBlueprint.Variant v = ShelterBlueprint.variant(h);
                targets.add(h.relative(v.door(), ShelterBlueprint.effectiveHalf(h, e.getShelterTier()) + 1));
            });
        }
        BlockPos hall = s.structures.get(HALL);
        if (hall != null) targets.add(hall.relative(hallDoor(hall, s.center), HALL_HALF + 1));

        // The LinkedHashSet merges segments that several routes share while keeping walk order. Y
        // is a 0 placeholder that the height lookup below replaces.
        Set<BlockPos> cells = new LinkedHashSet<>();
        for (BlockPos t : targets) {
            int x = s.center.getX(), z = s.center.getZ();
            // Each route is L-shaped, X first and then Z, and the start cell is not added. For
            // example, center (0,0) to target (2,-1) adds (1,0), (2,0) and (2,-1).
            while (x != t.getX()) { x += Integer.signum(t.getX() - x); cells.add(new BlockPos(x, 0, z)); }
            while (z != t.getZ()) { z += Integer.signum(t.getZ() - z); cells.add(new BlockPos(x, 0, z)); }
        }

        List<ShelterBlueprint.Spot> spots = new ArrayList<>();
        for (BlockPos c : cells) {
            // The heightmap value is the first cell above the top motion-blocking non-leaf block,
            // so minus one is the surface block that gets turned into path.
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, c.getX(), c.getZ()) - 1;
            BlockPos ground = new BlockPos(c.getX(), y, c.getZ());
            if (protectedPos.test(ground)) continue;
            if (ground.equals(s.center.below()) || ground.equals(s.center)) continue;
            // Drops cells more than 6 blocks above or below the center, so routes do not pave
            // cliff faces.
            if (Math.abs(y - s.center.getY()) > 6) continue;
            spots.add(new ShelterBlueprint.Spot(ground, ShelterBlueprint.SpotType.PATH));
        }
        return spots;
    }

    /**
     * Spots are emitted in a fixed order: interior clearing and doorway per layer, then
     * foundation, walls, roof, furniture and finally the door. firstUnsatisfied walks this list in
     * order, so clearing comes up before building.
     */
    static List<ShelterBlueprint.Spot> hall(BlockPos origin, Direction door) {
        final int half = HALL_HALF, wallHeight = HALL_WALL_HEIGHT;
        Direction back = door.getOpposite();
        BlockPos doorBase = origin.relative(door, half);
        List<BlockPos> chests = hallChestPositions(origin, door);
        BlockPos backRow = origin.relative(back, half - 1);
        List<BlockPos> tables = List.of(
            backRow.relative(door.getClockWise(), half - 1),
            backRow.relative(door.getCounterClockWise(), half - 1));
        List<BlockPos> furnaces = List.of(
            origin.relative(door.getClockWise(), half - 1),
            origin.relative(door.getCounterClockWise(), half - 1));
        // Torch offsets are fixed world X/Z diagonals and do not rotate with the door.
        List<BlockPos> torches = List.of(
            origin.offset(2, 0, 2), origin.offset(-2, 0, 2),
            origin.offset(2, 0, -2), origin.offset(-2, 0, -2));
        // Floor-level cells holding furniture or torches are left out of CLEAR, so clearing never
        // targets them.
        Set<BlockPos> floorKeep = new HashSet<>(chests);
        floorKeep.addAll(tables);
        floorKeep.addAll(furnaces);
        floorKeep.addAll(torches);
        List<ShelterBlueprint.Spot> spots = new ArrayList<>();

        for (int dy = 0; dy < wallHeight; dy++) {
            for (int dx = -(half - 1); dx <= half - 1; dx++) {
                for (int dz = -(half - 1); dz <= half - 1; dz++) {
                    BlockPos pos = origin.offset(dx, dy, dz);
                    if (dy == 0 && floorKeep.contains(pos)) continue;
                    spots.add(new ShelterBlueprint.Spot(pos, ShelterBlueprint.SpotType.CLEAR));
                }
            }
            // The door opening is two blocks tall, at doorBase and the block above it.
            if (dy < DOOR_HEIGHT)
                spots.add(new ShelterBlueprint.Spot(doorBase.above(dy), ShelterBlueprint.SpotType.DOORWAY));
        }
        // The foundation covers the full 11x11 at y-1, including under the walls.
        for (int dx = -half; dx <= half; dx++)
            for (int dz = -half; dz <= half; dz++)
                spots.add(new ShelterBlueprint.Spot(origin.offset(dx, -1, dz), ShelterBlueprint.SpotType.FOUNDATION));
        for (int dy = 0; dy < wallHeight; dy++)
            for (int dx = -half; dx <= half; dx++)
                for (int dz = -half; dz <= half; dz++) {
                    // Keeps only the ring at Chebyshev distance half, which is the wall shell.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != half) continue;
                    BlockPos pos = origin.offset(dx, dy, dz);
                    // Leaves the door column open on the two lowest layers. The layers above it
                    // are still walled as a lintel.
                    if (dy < DOOR_HEIGHT && pos.getX() == doorBase.getX() && pos.getZ() == doorBase.getZ()) continue;
                    spots.add(new ShelterBlueprint.Spot(pos, ShelterBlueprint.SpotType.WALL));
                }
        // Flat 11x11 roof directly on top of the walls.
        for (int dx = -half; dx <= half; dx++)
            for (int dz = -half; dz <= half; dz++)
                spots.add(new ShelterBlueprint.Spot(origin.offset(dx, wallHeight, dz), ShelterBlueprint.SpotType.ROOF));

        for (BlockPos t : tables) spots.add(new ShelterBlueprint.Spot(t, ShelterBlueprint.SpotType.TABLE));
        for (BlockPos f : furnaces) spots.add(new ShelterBlueprint.Spot(f, ShelterBlueprint.SpotType.FURNACE));
        for (BlockPos c : chests) spots.add(new ShelterBlueprint.Spot(c, ShelterBlueprint.SpotType.CHEST));
        for (BlockPos t : torches) spots.add(new ShelterBlueprint.Spot(t, ShelterBlueprint.SpotType.TORCH));
        spots.add(new ShelterBlueprint.Spot(doorBase, ShelterBlueprint.SpotType.DOOR));
        return spots;
    }

    /**
     * Rings r = 1..4 at y-1 cover the 9x9 square except its centre, which is 80 farmland cells.
     * The centre column carries the torch at origin.
     */
    static List<ShelterBlueprint.Spot> field(BlockPos origin) {
        List<ShelterBlueprint.Spot> spots = new ArrayList<>();
        for (int r = 1; r <= FIELD_HALF; r++)
            for (int dx = -r; dx <= r; dx++)
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    spots.add(new ShelterBlueprint.Spot(origin.offset(dx, -1, dz), ShelterBlueprint.SpotType.FARMLAND));
                }
        spots.add(new ShelterBlueprint.Spot(origin, ShelterBlueprint.SpotType.TORCH));
        return spots;
    }

    /**
     * Builds a square ring at Chebyshev distance radius, with two-high walls on the terrain and a
     * three-wide gate in each side. At radius 14 that is 8*14 - 12 = 100 columns before the water
     * and protection filters.
     */
    static List<ShelterBlueprint.Spot> palisade(ServerLevel level, BlockPos center, int radius,
                                                Predicate<BlockPos> protectedPos) {
        List<ShelterBlueprint.Spot> spots = new ArrayList<>();
        // Counts only columns actually placed, so torch spacing ignores skipped columns.
        int i = 0;
        for (int dx = -radius; dx <= radius; dx++)
            for (int dz = -radius; dz <= radius; dz++) {
                if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) continue;
                // leave a three-wide gate in the middle of each side
                if (Math.abs(dx) == radius && Math.abs(dz) <= 1) continue;
                if (Math.abs(dz) == radius && Math.abs(dx) <= 1) continue;
                int x = center.getX() + dx, z = center.getZ() + dz;
                int y = baseY(level, x, z);
                // Skips columns standing in or on fluid.
                if (y == Integer.MIN_VALUE) continue;
                BlockPos base = new BlockPos(x, y, z);
                if (protectedPos.test(base)) continue;
                spots.add(new ShelterBlueprint.Spot(base, ShelterBlueprint.SpotType.WALL));
                spots.add(new ShelterBlueprint.Spot(base.above(), ShelterBlueprint.SpotType.WALL));
                if (i++ % TORCH_SPACING == 0)
                    spots.add(new ShelterBlueprint.Spot(base.above(2), ShelterBlueprint.SpotType.TORCH));
            }
        return spots;
    }

    /**
     * Starts at the heightmap top and descends through planks. This way existing palisade planks
     * do not raise the base, and a rebuild targets the same y. Integer.MIN_VALUE signals that
     * fluid is at the base or just below it.
     */
    private static int baseY(ServerLevel level, int x, int z) {
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        int floor = level.getMinBuildHeight() + 1;
        while (y > floor && level.getBlockState(new BlockPos(x, y - 1, z)).is(BlockTags.PLANKS)) y--;
        BlockPos below = new BlockPos(x, y - 1, z);
        if (!level.getFluidState(below).isEmpty() || !level.getFluidState(new BlockPos(x, y, z)).isEmpty())
            return Integer.MIN_VALUE;
        return y;
    }

    /**
     * Uses the entity's own protection test and ShelterBlueprint.isSatisfied rather than the
     * strict check. Returns null when every spot passes or the plan is empty.
     */
    @Nullable
    public static ShelterBlueprint.Spot firstUnsatisfied(ServerLevel level, OtherPlayerEntity entity,
                                                         Settlement s, String kind) {
        for (ShelterBlueprint.Spot spot : plan(level, s, kind, entity::isProtectedStructureCell))
            if (!ShelterBlueprint.isSatisfied(level, entity, spot)) return spot;
        return null;
    }

    /**
     * An empty plan never counts as complete. The field needs 75%: with 81 spots, ceil(60.75) = 61
     * must pass.
     */
    public static boolean isComplete(ServerLevel level, Settlement s, String kind, Predicate<BlockPos> protectedPos) {
        List<ShelterBlueprint.Spot> plan = plan(level, s, kind, protectedPos);
        if (plan.isEmpty()) return false;
        int ok = 0;
        for (ShelterBlueprint.Spot spot : plan) if (isStrictlySatisfied(level, spot)) ok++;
        double need = (kind.equals(FIELD) || kind.equals(PATHS)) ? 0.75 : 1.0;
        return ok >= Math.ceil(need * plan.size());
    }

    /**
     * TORCH, FURNACE and BED always pass, so they never hold back completion or progress. FARMLAND
     * and PATH also pass on any block that is neither grass nor dirt.
     */
    private static boolean isStrictlySatisfied(ServerLevel level, ShelterBlueprint.Spot spot) {
        BlockState state = level.getBlockState(spot.pos());
        return switch (spot.type()) {
            case CLEAR -> state.getCollisionShape(level, spot.pos()).isEmpty();
            case DOORWAY -> state.getCollisionShape(level, spot.pos()).isEmpty() || state.getBlock() instanceof DoorBlock;
            case FOUNDATION -> MiningUtil.isStandable(level, spot.pos());
            case WALL, ROOF -> state.is(BlockTags.PLANKS);
            case TORCH -> true;
            case TABLE -> state.is(Blocks.CRAFTING_TABLE);
            case FURNACE -> true;
            case CHEST -> state.is(Blocks.CHEST);
            case DOOR -> state.getBlock() instanceof DoorBlock;
            case BED -> true;
            case FARMLAND -> state.is(Blocks.FARMLAND) || !(state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.DIRT));
            case PATH -> state.is(Blocks.DIRT_PATH) || !(state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.DIRT));
        };
    }

    /**
     * Returns the fraction in 0..1 of strictly satisfied spots, with no threshold, and 0.0 when no
     * plan exists.
     */
    public static double progress(ServerLevel level, Settlement s, String kind, Predicate<BlockPos> protectedPos) {
        List<ShelterBlueprint.Spot> plan = plan(level, s, kind, protectedPos);
        if (plan.isEmpty()) return 0.0;
        int ok = 0;
        for (ShelterBlueprint.Spot spot : plan) if (isStrictlySatisfied(level, spot)) ok++;
        return (double) ok / plan.size();
    }

    /**
     * Covers only the hall and the field, not the palisade or paths. The hall box reaches 6
     * horizontally, from 2 below to 5 above origin. The field box reaches 5, from 2 below to 2
     * above.
     */
    public static boolean isStructureCell(Settlement s, BlockPos pos) {
        BlockPos hall = s.structures.get(HALL);
        if (hall != null && within(hall, pos, HALL_HALF + 1, -2, HALL_WALL_HEIGHT + 1)) return true;
        BlockPos field = s.structures.get(FIELD);
        return field != null && within(field, pos, FIELD_HALF + 1, -2, 2);
    }

    /**
     * All bounds are inclusive on both ends.
     */
    private static boolean within(BlockPos origin, BlockPos pos, int reach, int dyMin, int dyMax) {
        return Math.abs(pos.getX() - origin.getX()) <= reach
            && Math.abs(pos.getZ() - origin.getZ()) <= reach
            && pos.getY() >= origin.getY() + dyMin
            && pos.getY() <= origin.getY() + dyMax;
    }
}
