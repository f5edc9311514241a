package org.dalnozo.ai.path;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

import org.dalnozo.ai.MiningUtil;
import org.dalnozo.entity.OtherPlayerEntity;

/**
 * A* over block cells. Nodes are the cells the bot's FEET occupy; moves describe a concrete
 * sequence of break/walk/place/pillar/dig-down actions, so the resulting {@link PathPlan}
 * can be executed by simple cursor-following behaviors.
 *
 * <p>The heuristic is the Euclidean distance to the goal times {@code COST_WALK}.
 */
public final class PathPlanner {

    // Movement costs (in pseudo-ticks; only relative values matter)
    private static final int COST_WALK = 5;      // per block moved at walking speed
    private static final int COST_STEP_UP = 10;  // jumping up one block
    private static final int COST_PER_FALL = 3;  // per block descended
    private static final int COST_PLACE = 20;    // placing a block to bridge a gap
    private static final int COST_PILLAR = 10;   // extra cost of the jump action per pillar block

    /**
     * Compared against raw break ticks, so 400 is 20 seconds at 20 ticks per second.
     */
    private static final int MAX_BREAK_COST = 400; // ~20s of mining — slower blocks are treated as walls

    private static final int MAX_FALL = 3;

    /**
     * Counts only nodes actually expanded, not nodes offered.
     */
    private static final int DEFAULT_BUDGET = 3000; // node expansions per search
    private static final int MAX_RANGE = 96;        // search radius from the start
    /**
     * Measured in blocks; it is multiplied by COST_WALK to compare heuristic values, 15 units
     * here.
     */
    private static final int MIN_PROGRESS = 3;  // partial plan must get this much closer to count

    private final ServerLevel level;
    private final OtherPlayerEntity entity;
    private final boolean allowBreak;
    private final boolean allowPlace;
    /**
     * Set by each plan call. While it is null, withinSearchRange rejects every node.
     */
    private BlockPos searchOrigin;

    /**
     * @param allowBreak may dig through blocks
     * @param allowPlace may bridge and pillar
     */
    public PathPlanner(ServerLevel level, OtherPlayerEntity entity, boolean allowBreak, boolean allowPlace) {
        this.level = level;
        this.entity = entity;
        this.allowBreak = allowBreak;
        this.allowPlace = allowPlace;
    }

    // ── A* search ─────────────────────────────────────────────────────────────────

    private static final class Node implements Comparable<Node> {
        final BlockPos feet;
        int g;
        final int h;
        Node parent;
        PathStep step;      // the action that produced this node from parent
        int placesUsed;     // number of place-steps on the path to this node (inventory budget)
        boolean closed;

        Node(BlockPos feet, int g, int h) {
            this.feet = feet;
            this.g = g;
            this.h = h;
        }

        int f() {
            return g + h;
        }

        @Override
        public int compareTo(Node o) {
            return Integer.compare(f(), o.f());
        }
    }

    // Euclidean distance scaled by the walking cost.
    private int heuristic(BlockPos from, BlockPos goal) {
        // Truncated to int; an offset of (3, 4, 0) gives 5 blocks × 5 = 25.
        return (int) (COST_WALK * Math.sqrt(from.distSqr(goal)));
    }

    /**
     * Plans a path from {@code start} to within {@code acceptDistSq} of {@code goal} (distance
     * squared). If the full path cannot be found within budget, returns a partial path toward
     * the closest explored node when it makes enough progress, otherwise {@link PathPlan#FAILED}.
     */
    public PathPlan plan(BlockPos start, BlockPos goal, double acceptDistSq) {
        return plan(start, goal, acceptDistSq, DEFAULT_BUDGET);
    }

    public PathPlan plan(BlockPos start, BlockPos goal, double acceptDistSq, int budget) {
        this.searchOrigin = start.immutable();
        // Snapshot of ordinary filler only, taken once per search; emergency planks are not
        // counted.
        int fillerBudget = allowPlace ? MiningUtil.countFillers(entity) : 0;

        Map<Long, Node> nodes = new HashMap<>();
        PriorityQueue<Node> open = new PriorityQueue<>();
        Node startNode = new Node(start.immutable(), 0, heuristic(start, goal));
        nodes.put(start.asLong(), startNode);
        open.add(startNode);

        Node best = startNode;
        int expansions = 0;

        while (!open.isEmpty() && expansions < budget) {
            Node current = open.poll();
            // offer() re-adds improved nodes instead of reordering the queue, so stale duplicate
            // entries are skipped here.
            if (current.closed) continue;
            current.closed = true;
            expansions++;

            // The goal is tested when a node is polled, not when it is offered. A node outside
            // MAX_RANGE can therefore still end the search.
            if (current.feet.distSqr(goal) <= acceptDistSq) {
                return new PathPlan(reconstruct(current), true);
            }
            // "Best" means closest to the goal by heuristic, whatever it cost to reach.
            if (current.h < best.h) best = current;

            expandNode(current, goal, fillerBudget, nodes, open);
        }

        // Budget exhausted with no full path: accept a partial plan only if it gets meaningfully closer.
        if (best != startNode && best.h <= startNode.h - MIN_PROGRESS * COST_WALK) {
            return new PathPlan(reconstruct(best), false);
        }
        return PathPlan.FAILED;
    }

    private List<PathStep> reconstruct(Node end) {
        Deque<PathStep> steps = new ArrayDeque<>();
        // The start node is the only node without a step, so the walk stops there. Steps come out
        // ordered from start to end.
        for (Node n = end; n.step != null; n = n.parent) {
            steps.addFirst(n.step);
        }
        return new ArrayList<>(steps);
    }

    private void expandNode(Node current, BlockPos goal, int fillerBudget, Map<Long, Node> nodes, PriorityQueue<Node> open) {
        BlockPos n = current.feet;
        // Don't expand nodes beyond the search range.
        if (!withinSearchRange(searchOrigin, n)) return;
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            expandHorizontal(current, dir, goal, fillerBudget, nodes, open);
            expandStepUp(current, dir, goal, nodes, open);
        }
        expandPillar(current, goal, fillerBudget, nodes, open);
        expandDigDown(current, goal, nodes, open);
    }

    static boolean withinSearchRange(BlockPos origin, BlockPos candidate) {
        return origin != null && origin.distSqr(candidate) <= (double) MAX_RANGE * MAX_RANGE;
    }

    private void expandHorizontal(Node current, Direction dir, BlockPos goal, int fillerBudget,
                                  Map<Long, Node> nodes, PriorityQueue<Node> open) {
        BlockPos n = current.feet;
        BlockPos destFeet = n.relative(dir);
        List<BlockPos> breaks = new ArrayList<>(2);

        // The list is shared, so breaks are recorded feet first, then head.
        int clearCost = clearanceCost(destFeet, breaks);      // destination feet cell
        if (clearCost < 0) return;
        int headCost = clearanceCost(destFeet.above(), breaks); // destination head cell
        if (headCost < 0) return;
        int breakCost = clearCost + headCost;

        BlockPos ground = destFeet.below();
        if (MiningUtil.isStandable(level, ground)) {
            offer(current, destFeet, COST_WALK + breakCost,
                    new PathStep(destFeet, List.copyOf(breaks), null, PathStep.Type.WALK), current.placesUsed, goal, nodes, open);
        } else {
            // Gap: fall down to any standable support ≤ MAX_FALL blocks deep.
            for (int k = 1; k <= MAX_FALL; k++) {
                BlockPos through = destFeet.below(k);
                // k = 1 re-tests the ground cell, which already failed, so it only checks whether
                // the fall can start. A support found at k = 3 lands the bot at destFeet.below(2)
                // at an extra cost of 9.
                if (MiningUtil.isStandable(level, through)) {
                    // land on top of the support; falling counts as a walk transition
                    BlockPos landing = destFeet.below(k - 1);
                    offer(current, landing, COST_WALK + breakCost + COST_PER_FALL * k,
                            new PathStep(landing, List.copyOf(breaks), null, PathStep.Type.WALK), current.placesUsed, goal, nodes, open);
                    break;
                }
                if (!MiningUtil.isPassable(level, through)) break; // fall blocked by a non-standable obstacle
            }
            // Or bridge the gap by placing a filler block under the destination.
            if (allowPlace && current.placesUsed < fillerBudget && level.getBlockState(ground).canBeReplaced()
                    && !entity.isProtectedByOtherShelter(ground)) {
                offer(current, destFeet, COST_WALK + breakCost + COST_PLACE,
                        new PathStep(destFeet, List.copyOf(breaks), ground, PathStep.Type.WALK), current.placesUsed + 1,
                        goal, nodes, open);
            }
        }
    }

    private void expandStepUp(Node current, Direction dir, BlockPos goal, Map<Long, Node> nodes, PriorityQueue<Node> open) {
        BlockPos n = current.feet;
        BlockPos support = n.relative(dir);
        // The support block is never broken; stepping up needs an existing standable block.
        if (!MiningUtil.isStandable(level, support)) return;
        BlockPos destFeet = support.above();
        List<BlockPos> breaks = new ArrayList<>(3);

        // The cell above the current head must be clear for the jump arc. Breaks are listed as
        // jump room, then feet, then head.
        int jumpRoom = clearanceCost(n.above(2), breaks); // head room for the jump arc
        if (jumpRoom < 0) return;
        int feetCost = clearanceCost(destFeet, breaks);
        if (feetCost < 0) return;
        int headCost = clearanceCost(destFeet.above(), breaks);
        if (headCost < 0) return;
        // No COST_WALK here; COST_STEP_UP covers the whole move.
        offer(current, destFeet, COST_STEP_UP + jumpRoom + feetCost + headCost,
                new PathStep(destFeet, List.copyOf(breaks), null, PathStep.Type.WALK), current.placesUsed, goal, nodes, open);
    }

    private void expandPillar(Node current, BlockPos goal, int fillerBudget, Map<Long, Node> nodes, PriorityQueue<Node> open) {
        if (!allowPlace || current.placesUsed >= fillerBudget) return;
        BlockPos n = current.feet;
        if (!MiningUtil.isStandable(level, n.below())) return; // cannot build from midair
        // The block is placed into the current feet cell, so that cell must be replaceable.
        if (!level.getBlockState(n).canBeReplaced()
                || entity.isProtectedByOtherShelter(n)) return; // feet cell occupied or protected
        List<BlockPos> breaks = new ArrayList<>(1);
        // After rising, the head occupies the cell two above the old feet.
        int ceiling = clearanceCost(n.above(2), breaks); // room for head after the pillar rises
        if (ceiling < 0) return;
        BlockPos destFeet = n.above();
        offer(current, destFeet, COST_PLACE + COST_PILLAR + ceiling,
                new PathStep(destFeet, List.copyOf(breaks), n, PathStep.Type.PILLAR), current.placesUsed + 1, goal, nodes, open);
    }

    private void expandDigDown(Node current, BlockPos goal, Map<Long, Node> nodes, PriorityQueue<Node> open) {
        if (!allowBreak) return;
        BlockPos n = current.feet;
        BlockPos below = n.below();
        // Only dig down when there is a standable block to land on two below.
        if (!MiningUtil.isStandable(level, n.below(2))) return;
        // breakCost is used directly, so the cell below is always listed as a break even if it is
        // already passable.
        int cost = breakCost(below);
        if (cost < 0) return;
        offer(current, below, COST_WALK + cost,
                new PathStep(below, List.of(below), null, PathStep.Type.DIG_DOWN), current.placesUsed, goal, nodes, open);
    }

    /**
     * Cost to make {@code pos} passable: 0 if already passable, else the mining ticks if the
     * block is safe and (fast) enough to break, else -1 (blocked). Breakable blocks are recorded.
     */
    private int clearanceCost(BlockPos pos, List<BlockPos> breaks) {
        // A passable cell costs nothing even when breaking is disabled.
        if (MiningUtil.isPassable(level, pos)) return 0;
        int cost = breakCost(pos);
        if (cost < 0) return -1;
        breaks.add(pos.immutable());
        return cost;
    }

    /** Mining ticks to open {@code pos}, or -1 if it may not be touched (fluids, protection, too slow). */
    private int breakCost(BlockPos pos) {
        // With breaking disabled, every non-passable cell blocks the move.
        if (!allowBreak) return -1;
        BlockState state = level.getBlockState(pos);
        if (!state.getFluidState().isEmpty()) return -1;            // never open into fluids
        if (MiningUtil.isDangerousToBreak(level, pos)) return -1;   // never breach a fluid wall
        if (entity.isProtectedByOtherShelter(pos)) return -1;       // claims are sacred
        // Estimated with the fastest tool anywhere in the inventory, not only the one in hand.
        int ticks = MiningUtil.bestBreakTicks(entity, state, level, pos);
        if (ticks == MiningUtil.UNBREAKABLE || ticks > MAX_BREAK_COST) return -1;
        return ticks;
    }

    private void offer(Node from, BlockPos feet, int moveCost, PathStep step,
                       int placesUsed, BlockPos goal, Map<Long, Node> nodes, PriorityQueue<Node> open) {
        int g = from.g + moveCost;
        long key = feet.asLong();
        Node existing = nodes.get(key);
        // Equal cost keeps the existing path, so the first path found wins ties.
        if (existing != null && existing.g <= g) return; // not an improvement
        // The heuristic is computed once per node, since the goal is fixed for the whole search.
        Node node = (existing != null) ? existing : new Node(feet.immutable(), g, heuristic(feet, goal));
        node.g = g;
        node.parent = from;
        node.step = step;
        node.placesUsed = placesUsed;
        // The older queue entry stays behind and is skipped when polled.
        node.closed = false; // re-open if it was closed with a worse g
        nodes.put(key, node);
        open.add(node);
    }
}
