/*
 * Plans how to reach a requested count of an item by working backward through world sources and
 * recipes, and returns ordered, merged action steps. resolve seeds a State ledger from the stock
 * function and calls ensureAvailable. That method tries the item's source and each of its recipes
 * on separate ledger copies and keeps the cheapest branch that succeeds. ensureAnyAvailable does
 * the same across an ingredient's alternatives and, for recipe inputs, takes the used amount off
 * the ledger. A shared path set and a depth count stop cycles and runaway recursion, and
 * ingredient steps are appended before the step that needs them.
 */
package org.dalnozo.entity.system;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.ToIntFunction;

/**
 * Backward dependency resolver that chooses between world sources and recipes for an item and
 * produces an ordered list of coalesced action steps.
 *
 * <p>Alternatives are mutually exclusive and each candidate branch consumes planned counts on its own
 * scratch ledger; the cheapest successful branch is kept.</p>
 */
public final class DependencyResolver<K> {

    /**
     * Deepest nesting allowed; depth grows by one per ingredient or prerequisite level, and the
     * limit only fails an item that still has a shortfall.
     */
    private static final int MAX_DEPTH = 16;

    public enum Action { MINE, CHOP, GATHER, FARM, HUNT, CRAFT, SMELT }

    /**
     * Any one alternative, in the given count, satisfies the ingredient; the list is copied and
     * must be non-empty, and count must be at least 1.
     */
    public record Ingredient<K>(List<K> alternatives, int count) {
        public Ingredient { alternatives = List.copyOf(alternatives); if (alternatives.isEmpty()) throw new IllegalArgumentException("ingredient needs alternatives"); if (count < 1) throw new IllegalArgumentException("ingredient count must be positive"); }
    }

    /**
     * One batch yields outputCount of output; ingredient counts are per batch and are multiplied
     * by the batch count during resolution.
     */
    public record Recipe<K>(String id, K output, int outputCount, List<Ingredient<K>> ingredients, Action action) {
        public Recipe { ingredients = List.copyOf(ingredients); if (outputCount < 1) throw new IllegalArgumentException("outputCount must be positive"); if (action != Action.CRAFT && action != Action.SMELT) throw new IllegalArgumentException("recipes must craft or smelt"); }
    }

    /**
     * reusablePrerequisite may be null; when set it only has to be on hand and is never taken off
     * the ledger, while unitCost is charged per unit gathered.
     */
    public record Source<K>(String id, Action action, Ingredient<K> reusablePrerequisite, int unitCost) {
        public Source { if (action == Action.CRAFT || action == Action.SMELT) throw new IllegalArgumentException("a source must be a world action"); if (unitCost < 1) throw new IllegalArgumentException("unitCost must be positive"); }
    }

    /**
     * sourceFor may return null when there is no world source; recipesFor is iterated directly, so
     * it must return a list, possibly empty.
     */
    public interface Knowledge<K> {
        List<Recipe<K>> recipesFor(K item);
        Source<K> sourceFor(K item);
    }

    public record Step<K>(Action action, K item, int count, String via) {}
    /**
     * A failed plan has no steps, possible false and a problem text; alreadyOwned is the stock
     * reading taken before planning.
     */
    public record Plan<K>(K target, int requested, int alreadyOwned, List<Step<K>> steps, boolean possible, String problem) {
        public Plan { steps = List.copyOf(steps); }
        /**
         * Null when there are no steps, which covers every failed plan and a possible plan where
         * stock already covers the request.
         */
        public Step<K> nextStep() { return steps.isEmpty() ? null : steps.get(0); }
    }

    private final Knowledge<K> knowledge;
    private final ToIntFunction<K> stock;

    public DependencyResolver(Knowledge<K> knowledge, ToIntFunction<K> stock) { this.knowledge = knowledge; this.stock = stock; }

    /**
     * Reading owned through the fresh state also caches the target's count in the ledger that
     * ensureAvailable starts from.
     */
    public Plan<K> resolve(K target, int requested) {
        if (requested < 1) throw new IllegalArgumentException("requested must be positive");
        State<K> state = new State<>(stock);
        int owned = state.available(target);
        Result<K> result = ensureAvailable(state, target, requested, new HashSet<>(), 0);
        if (!result.ok) return new Plan<>(target, requested, owned, List.of(), false, result.problem == null ? "no viable dependency path" : result.problem);
        return new Plan<>(target, requested, owned, result.state.steps, true, null);
    }

    /**
     * Makes the ledger hold at least desired of item and returns the ledger of the cheapest
     * working branch, or the first failure seen if none works; when enough is already on hand the
     * given state itself is returned.
     */
    private Result<K> ensureAvailable(State<K> state, K item, int desired, Set<K> path, int depth) {
        int shortfall = desired - state.available(item);
        if (shortfall <= 0) return Result.ok(state);
        if (depth >= MAX_DEPTH) return Result.fail("dependency depth exceeded at " + item);
        // path holds the items being resolved on the current branch, so re-entering one is a
        // cycle; finally removes the item so sibling branches may use it again.
        if (!path.add(item)) return Result.fail("recipe cycle at " + item);
        try {
            Result<K> best = null;
            Source<K> source = knowledge.sourceFor(item);
            if (source != null) {
                // Each branch works on its own copy, so a failed or losing branch leaves the
                // caller's ledger untouched.
                State<K> candidate = state.copy();
                boolean viable = true;
                if (source.reusablePrerequisite() != null) {
                    // consume is false: the prerequisite must exist but is kept, so later steps
                    // can reuse it.
                    Result<K> prerequisite = ensureAnyAvailable(candidate, source.reusablePrerequisite(), path, depth + 1, false);
                    if (!prerequisite.ok) { best = prerequisite; viable = false; } else candidate = prerequisite.state;
                }
                if (viable) {
                    candidate.addStep(source.action(), item, shortfall, source.id(), source.unitCost() * shortfall);
                    candidate.add(item, shortfall);
                    // Can fail if resolving the prerequisite used up some of this item, in which
                    // case this branch leaves best unchanged.
                    if (candidate.available(item) >= desired) best = Result.ok(candidate);
                }
            }
            for (Recipe<K> recipe : knowledge.recipesFor(item)) {
                // Recipes start from the original state, not the source branch's ledger, so
                // branches stay independent.
                State<K> candidate = state.copy();
                // Ceiling division: a shortfall of 5 with outputCount 4 gives (5+3)/4 = 2 batches,
                // producing 8.
                int batches = (shortfall + recipe.outputCount() - 1) / recipe.outputCount();
                boolean viable = true;
                String problem = null;
                for (Ingredient<K> ingredient : recipe.ingredients()) {
                    int count = ingredient.count() * batches;
                    // Each ingredient is resolved on the ledger left by the previous one, so
                    // earlier production and consumption are visible to later ingredients.
                    Result<K> supplied = ensureAnyAvailable(candidate, new Ingredient<>(ingredient.alternatives(), count), path, depth + 1, true);
                    if (!supplied.ok) { viable = false; problem = supplied.problem; break; }
                    candidate = supplied.state;
                }
                // Only the first failure message is kept; a later success still replaces it.
                if (!viable) { if (best == null) best = Result.fail(problem); continue; }
                int produced = batches * recipe.outputCount();
                candidate.add(item, produced);
                // Spending ingredients may have eaten into this very item; if the output does not
                // make up for it the recipe cannot help.
                if (candidate.available(item) < desired) {
                    if (best == null) best = Result.fail("non-productive recipe cycle at " + item);
                    continue;
                }
                // Recipe cost is a fixed 2 per craft batch or 4 per smelt batch, so 2 smelt
                // batches cost 8, compared against a source's unitCost times units.
                candidate.addStep(recipe.action(), item, produced, recipe.id(), batches * (recipe.action() == Action.SMELT ? 4 : 2));
                Result<K> result = Result.ok(candidate);
                // Only a strictly lower cost wins, so on a tie the source, then the earlier
                // recipe, is kept.
                if (best == null || !best.ok || candidate.cost < best.state.cost) best = result;
            }
            return best == null ? Result.fail("no recipe or source for " + item) : best;
        } finally {
            path.remove(item);
        }
    }

    /**
     * Tries each alternative on its own ledger copy for the full count, keeping the cheapest
     * success with ties going to the earlier one; with consume set the count is then taken off the
     * ledger, which is how recipe inputs are spent.
     */
    private Result<K> ensureAnyAvailable(State<K> state, Ingredient<K> ingredient, Set<K> path, int depth, boolean consume) {
        Result<K> best = null;
        for (K alternative : ingredient.alternatives()) {
            State<K> candidate = state.copy();
            Result<K> supplied = ensureAvailable(candidate, alternative, ingredient.count(), path, depth);
            if (!supplied.ok) { if (best == null) best = supplied; continue; }
            candidate = supplied.state;
            // Keeps take from underflowing if the returned ledger holds less than the count.
            if (consume && candidate.available(alternative) < ingredient.count()) {
                if (best == null) best = Result.fail("ingredient ledger shortfall for " + alternative);
                continue;
            }
            if (consume) candidate.take(alternative, ingredient.count());
            Result<K> result = Result.ok(candidate);
            if (best == null || !best.ok || candidate.cost < best.state.cost) best = result;
        }
        return best == null ? Result.fail("empty alternative set") : best;
    }

    /**
     * ok results carry a ledger and no problem, failures a message and a null state, so callers
     * check ok before reading state.
     */
    private static final class Result<K> {
        final boolean ok;
        final State<K> state;
        final String problem;
        private Result(boolean ok, State<K> state, String problem) { this.ok = ok; this.state = state; this.problem = problem; }
        static <K> Result<K> ok(State<K> state) { return new Result<>(true, state, null); }
        static <K> Result<K> fail(String problem) { return new Result<>(false, null, problem); }
    }

    /**
     * remaining holds counts after planned production and consumption, steps the ordered actions,
     * cost their running total; copy duplicates the map and list so branches can diverge.
     */
    private static final class State<K> {
        final ToIntFunction<K> stock;
        final Map<K, Integer> remaining;
        final List<Step<K>> steps;
        int cost;
        State(ToIntFunction<K> stock) { this(stock, new HashMap<>(), new ArrayList<>(), 0); }
        private State(ToIntFunction<K> stock, Map<K, Integer> remaining, List<Step<K>> steps, int cost) { this.stock = stock; this.remaining = remaining; this.steps = steps; this.cost = cost; }
        State<K> copy() { return new State<>(stock, new HashMap<>(remaining), new ArrayList<>(steps), cost); }
        /**
         * Caches the stock reading, clamped at zero, the first time an item is seen; later reads
         * and copies use the ledger value, not live stock.
         */
        int available(K item) { return remaining.computeIfAbsent(item, key -> Math.max(0, stock.applyAsInt(key))); }
        void add(K item, int count) { remaining.put(item, available(item) + count); }
        void take(K item, int count) { int left = available(item) - count; if (left < 0) throw new IllegalStateException("dependency ledger underflow"); remaining.put(item, left); }
        /**
         * A step matching the last one in action, item and via is merged: CRAFT sticks of 4 then 8
         * via one recipe become one step of 12, and the cost is added either way.
         */
        void addStep(Action action, K item, int count, String via, int addedCost) {
            if (!steps.isEmpty()) {
                Step<K> last = steps.get(steps.size() - 1);
                if (last.action() == action && last.item().equals(item) && last.via().equals(via)) {
                    steps.set(steps.size() - 1, new Step<>(action, item, last.count() + count, via));
                    cost += addedCost;
                    return;
                }
            }
            steps.add(new Step<>(action, item, count, via));
            cost += addedCost;
        }
    }
}
