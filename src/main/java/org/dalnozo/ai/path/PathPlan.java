package org.dalnozo.ai.path;

import java.util.List;

/**
 * Result of an A* invocation produced by {@link PathPlanner}.
 *
 * An empty plan means no route, or no route making enough progress, was
 * found within the node budget.
 */
public record PathPlan(List<PathStep> steps, boolean reachedGoal) {
    /**
     * Shared failure value: no steps, goal not reached.
     */
    public static final PathPlan FAILED = new PathPlan(List.of(), false);

    /**
     * An empty plan with reachedGoal true means the start already lies within the accept distance.
     */
    public boolean isEmpty() {
        return steps.isEmpty();
    }
}
