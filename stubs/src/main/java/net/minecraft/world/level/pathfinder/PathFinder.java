// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.level.pathfinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * A* over the evaluator's cells from the mob's cell toward the nearest target, within maxRange of
 * the start and at most maxVisitedNodes expanded cells. A target counts as reached within
 * accuracy (Manhattan); otherwise the path to the closest cell found is returned (canReach false).
 */
public class PathFinder {
    private final Node[] neighbors = new Node[32];
    private final int maxVisitedNodes;
    private final NodeEvaluator nodeEvaluator;

    public PathFinder(NodeEvaluator nodeEvaluator, int maxVisitedNodes) {
        this.nodeEvaluator = nodeEvaluator;
        this.maxVisitedNodes = maxVisitedNodes;
    }

    public Path findPath(Level level, Mob mob, Set<BlockPos> targets, float maxRange, int accuracy, float searchDepthMultiplier) {
        if (targets.isEmpty()) return null;
        nodeEvaluator.prepare(level, mob);
        try {
            Node start = nodeEvaluator.getStart();
            return start == null ? null : search(start, targets, maxRange, accuracy, (int) (maxVisitedNodes * searchDepthMultiplier));
        } finally {
            nodeEvaluator.done();
        }
    }

    private Path search(Node start, Set<BlockPos> targets, float maxRange, int accuracy, int maxVisited) {
        PriorityQueue<Node> open = new PriorityQueue<>((a, b) -> Float.compare(a.f, b.f));
        start.g = 0.0F;
        start.h = heuristic(start, targets) * 1.5F;
        start.f = start.h;
        start.heapIdx = 0;
        open.add(start);
        Node best = start;
        BlockPos reachedTarget = null;
        Node reached = null;
        int visited = 0;
        while (!open.isEmpty() && visited < maxVisited) {
            Node current = open.poll();
            if (current.closed) continue;
            current.closed = true;
            current.heapIdx = -1;
            visited++;
            for (BlockPos target : targets) {
                if (current.distanceManhattan(target) <= accuracy) {
                    reached = current;
                    reachedTarget = target;
                    // The first matching target ends the search here; the game marks every target
                    // within accuracy of this cell before stopping.
                    break;
                }
            }
            if (reached != null) break;
            if (current.h < best.h || current.h == best.h && current.g < best.g) best = current;
            if (current.distanceTo(start) >= maxRange) continue;
            int count = nodeEvaluator.getNeighbors(neighbors, current);
            for (int i = 0; i < count; i++) {
                Node next = neighbors[i];
                if (next.closed) continue;
                float step = current.distanceTo(next);
                float walked = current.walkedDistance + step;
                float g = current.g + step + next.costMalus;
                if (walked < maxRange && (!next.inOpenSet() || g < next.g)) {
                    next.walkedDistance = walked;
                    next.cameFrom = current;
                    next.g = g;
                    next.h = heuristic(next, targets) * 1.5F;
                    next.f = next.g + next.h;
                    next.heapIdx = 0;
                    open.add(next);
                }
            }
        }
        // Without a reached target, the game compares each target's nearest node by Manhattan
        // distance, then node count; here the single lowest-heuristic, then lowest-g node is used.
        Node end = reached != null ? reached : best;
        BlockPos target = reachedTarget != null ? reachedTarget : closest(end, targets);
        List<Node> nodes = new ArrayList<>();
        for (Node n = end; n != null; n = n.cameFrom) nodes.add(n);
        Collections.reverse(nodes);
        return new Path(nodes, target, reached != null);
    }

    private static float heuristic(Node node, Set<BlockPos> targets) {
        float min = Float.MAX_VALUE;
        for (BlockPos t : targets) min = Math.min(min, node.distanceTo(t));
        return min;
    }

    private static BlockPos closest(Node node, Set<BlockPos> targets) {
        BlockPos best = null;
        float min = Float.MAX_VALUE;
        for (BlockPos t : targets) {
            float d = node.distanceTo(t);
            if (d < min) {
                min = d;
                best = t;
            }
        }
        return best;
    }
}
