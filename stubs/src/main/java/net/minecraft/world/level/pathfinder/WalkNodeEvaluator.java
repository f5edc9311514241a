// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.level.pathfinder;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Ground walking: a cell is walkable when the feet and head blocks are passable (air, plants,
 * water, open doors when passing doors, closed wooden doors when opening doors; never lava) and the
 * block below is solid. Moves go to the 8 neighbours: level, one step up (with headroom), or a drop
 * of up to 3 blocks.
 */
public class WalkNodeEvaluator extends NodeEvaluator {
    private static final int MAX_DROP = 3;
    private static final int[][] DIRS = {{0, 1}, {1, 0}, {0, -1}, {-1, 0}, {1, 1}, {1, -1}, {-1, 1}, {-1, -1}};
    private final Long2ObjectMap<PathType> types = new Long2ObjectOpenHashMap<>();

    @Override
    public void prepare(Level level, Mob mob) {
        super.prepare(level, mob);
        types.clear();
    }

    @Override
    public void done() {
        super.done();
        types.clear();
    }

    @Override
    public Node getStart() {
        BlockPos pos = mob.blockPosition();
        int x = pos.getX(), y = pos.getY(), z = pos.getZ();
        if (getType(x, y, z) == PathType.BLOCKED && passable(getType(x, y + 1, z))) y++;
        if (mob.isInWater() && canFloat) {
            while (getType(x, y + 1, z) == PathType.WATER && y < pos.getY() + 16) y++;
        }
        Node start = getNode(x, y, z);
        start.type = getType(x, y, z);
        return start;
    }

    @Override
    public int getNeighbors(Node[] out, Node node) {
        int count = 0;
        boolean[] straightOpen = new boolean[4];
        for (int i = 0; i < DIRS.length; i++) {
            int nx = node.x + DIRS[i][0], nz = node.z + DIRS[i][1];
            if (i >= 4) {
                int a = DIRS[i][0] == 1 ? 1 : 3, b = DIRS[i][1] == 1 ? 0 : 2;
                if (!straightOpen[a] || !straightOpen[b]) continue;
                if (!isStandable(nx, node.y, nz)) continue;
                out[count++] = accept(nx, node.y, nz);
                continue;
            }
            Node n = findAcceptedNode(node, nx, nz);
            straightOpen[i] = n != null && n.y == node.y && passable(getType(nx, node.y, nz)) && passable(getType(nx, node.y + 1, nz));
            if (n != null) out[count++] = n;
        }
        return count;
    }

    private Node findAcceptedNode(Node from, int x, int z) {
        int y = from.y;
        if (isStandable(x, y, z)) return accept(x, y, z);
        if (isStandable(x, y + 1, z) && passable(getType(from.x, y + 2, from.z))) return accept(x, y + 1, z);
        if (passable(getType(x, y, z)) && passable(getType(x, y + 1, z))) {
            for (int d = 1; d <= MAX_DROP + (canFloat ? 8 : 0); d++) {
                if (isStandable(x, y - d, z)) {
                    if (d > MAX_DROP && getType(x, y - d, z) != PathType.WATER) return null;
                    return accept(x, y - d, z);
                }
                if (!passable(getType(x, y - d, z))) return null;
            }
        }
        return null;
    }

    private Node accept(int x, int y, int z) {
        Node n = getNode(x, y, z);
        n.type = getType(x, y, z);
        n.costMalus = Math.max(n.type.getMalus(), 0.0F);
        return n;
    }

    /** Feet and head passable, and solid ground below (or floating on water). */
    public boolean isStandable(int x, int y, int z) {
        PathType feet = getType(x, y, z);
        if (!passable(feet) || !passable(getType(x, y + 1, z))) return false;
        PathType below = getType(x, y - 1, z);
        if (below == PathType.BLOCKED) return true;
        return canFloat && feet == PathType.WATER;
    }

    private boolean passable(PathType type) {
        return switch (type) {
            case OPEN, WATER -> true;
            case DOOR_OPEN -> canPassDoors;
            case DOOR_WOOD_CLOSED -> canOpenDoors;
            default -> false;
        };
    }

    private PathType getType(int x, int y, int z) {
        long k = key(x, y, z);
        PathType t = types.get(k);
        if (t == null) {
            t = getPathType(level, new BlockPos(x, y, z));
            types.put(k, t);
        }
        return t;
    }

    /** The type of one block: lava, door (open, wooden closed, iron closed), water, open or blocked. */
    public static PathType getPathType(BlockGetter level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.getFluidState().is(FluidTags.LAVA)) return PathType.LAVA;
        if (state.getBlock() instanceof DoorBlock) {
            if (state.getValue(DoorBlock.OPEN)) return PathType.DOOR_OPEN;
            return PathType.DOOR_WOOD_CLOSED;
        }
        if (state.isAir()) return PathType.OPEN;
        if (!state.getFluidState().isEmpty()) return PathType.WATER;
        return state.getCollisionShape(level, pos).isEmpty() ? PathType.OPEN : PathType.BLOCKED;
    }

    /** WALKABLE when a ground mob can stand at pos, else the type of the block there. */
    public static PathType getPathTypeStatic(Mob mob, BlockPos pos) {
        WalkNodeEvaluator evaluator = new WalkNodeEvaluator();
        evaluator.prepare(mob.level(), mob);
        PathType type = evaluator.isStandable(pos.getX(), pos.getY(), pos.getZ())
                ? PathType.WALKABLE : evaluator.getType(pos.getX(), pos.getY(), pos.getZ());
        evaluator.done();
        return type;
    }
}
