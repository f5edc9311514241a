/*
 * Tracks failed attempts per action and block target and decides when each may be retried. fail
 * grows the retry delay with each failure and marks a target abandoned on its third. progress
 * forgets a target once it succeeds. Each query first prunes entries whose forget time has passed.
 * All timing uses caller-supplied tick counts, and save and load persist the map in NBT.
 */
package org.dalnozo.entity.system;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/** Circuit breaker for concrete actions: repeated failures at a target back off and are eventually abandoned. */
public final class ActionAttemptTracker {
    private static final int ABANDON_AFTER = 3;
    /**
     * Abandoned targets wait this long. Entries are forgotten FORGET_TICKS after their retry time.
     */
    private static final long ABANDON_TICKS = 6_000;
    private static final long FORGET_TICKS = 12_000;

    public enum Action { NAVIGATE, BUILD, GATHER, RETURN_TO_SURFACE, WITHDRAW, DEPOSIT, SMELT }
    public record Decision(int failures, long retryAt, boolean abandoned, String reason) {}
    private record Key(Action action, BlockPos target) {}
    private static final class State { int failures; long retryAt; long forgetAt; String reason = ""; }
    private final Map<Key, State> states = new HashMap<>();

    public Decision fail(Action action, BlockPos target, long now, long baseCooldown, String reason) {
        prune(now);
        // Storing an immutable copy keeps the key stable if the caller later mutates a mutable
        // BlockPos.
        Key key = new Key(action, target.immutable());
        State state = states.computeIfAbsent(key, ignored -> new State());
        state.failures++;
        boolean abandoned = state.failures >= ABANDON_AFTER;
        // Delay doubles per failure and is capped at ABANDON_TICKS. With baseCooldown 100, the
        // first failure waits 100 ticks, the second 200 and the third 6000 (abandoned). A
        // baseCooldown of 5000 on the second failure gives 10000, capped to 6000.
        long delay = abandoned ? ABANDON_TICKS
            : Math.min(ABANDON_TICKS, Math.max(1, baseCooldown) << Math.min(4, state.failures - 1));
        state.retryAt = now + delay;
        // The entry outlives its retry time so the failure count persists, and it is then pruned.
        state.forgetAt = state.retryAt + FORGET_TICKS;
        state.reason = reason == null ? "" : reason;
        return new Decision(state.failures, state.retryAt, abandoned, state.reason);
    }

    public void progress(Action action, BlockPos target) {
        if (target != null) states.remove(new Key(action, target));
    }
    public void clear(Action action) { states.keySet().removeIf(key -> key.action == action); }
    public boolean isBlocked(Action action, BlockPos target, long now) {
        prune(now); State state = target == null ? null : states.get(new Key(action, target));
        // Blocked only until retryAt. After that the target is allowed again, but its failure
        // count remains until it is forgotten.
        return state != null && now < state.retryAt;
    }
    public int failures(Action action, BlockPos target, long now) {
        prune(now); State state = target == null ? null : states.get(new Key(action, target));
        return state == null ? 0 : state.failures;
    }
    public long retryAt(Action action, BlockPos target, long now) {
        // An unknown target reports now, meaning it may be retried immediately.
        prune(now); State state = target == null ? null : states.get(new Key(action, target)); return state == null ? now : state.retryAt;
    }
    public int size(long now) { prune(now); return states.size(); }

    /**
     * Only entries with a positive forget time expire.
     */
    private void prune(long now) { states.entrySet().removeIf(entry -> entry.getValue().forgetAt > 0 && now >= entry.getValue().forgetAt); }
    public CompoundTag save(long now) {
        prune(now); CompoundTag root = new CompoundTag(); ListTag entries = new ListTag();
        for (Map.Entry<Key, State> entry : states.entrySet()) {
            CompoundTag tag = new CompoundTag();
            // The position is stored as BlockPos's packed long and restored with BlockPos.of.
            tag.putString("Action", entry.getKey().action.name()); tag.putLong("Target", entry.getKey().target.asLong());
            tag.putInt("Failures", entry.getValue().failures); tag.putLong("RetryAt", entry.getValue().retryAt);
            tag.putLong("ForgetAt", entry.getValue().forgetAt); tag.putString("Reason", entry.getValue().reason);
            entries.add(tag);
        }
        root.put("Entries", entries); return root;
    }
    public void load(CompoundTag root) {
        states.clear(); ListTag entries = root.getList("Entries", Tag.TAG_COMPOUND);
        for (int i = 0; i < entries.size(); i++) {
            CompoundTag tag = entries.getCompound(i); Action action;
            // Entries whose action name no longer matches a constant are skipped rather than
            // failing the load.
            try { action = Action.valueOf(tag.getString("Action")); } catch (IllegalArgumentException ignored) { continue; }
            State state = new State(); state.failures = tag.getInt("Failures"); state.retryAt = tag.getLong("RetryAt");
            state.forgetAt = tag.getLong("ForgetAt"); state.reason = tag.getString("Reason");
            states.put(new Key(action, BlockPos.of(tag.getLong("Target"))), state);
        }
    }
}
