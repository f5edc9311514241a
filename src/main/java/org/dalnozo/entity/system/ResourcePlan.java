/*
 * Pairs a resource category with its stage, its position in the gathering order and the goal that
 * fulfils it.
 */
package org.dalnozo.entity.system;

import org.dalnozo.entity.GatherGoal;

public record ResourcePlan(ResourceType resource,
                           ResourcePlan.Stage stage,
                           int order,
                           GatherGoal goal) {
    public enum Stage {
        CORE,
        OPTIONAL,
        SETTLEMENT,
        STOCKPILE
    }
}
