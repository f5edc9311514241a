/*
 * Builds a fixed, ordered registry of named sensors in a static initializer, each reading one
 * aspect of an OtherPlayerEntity as a double. snapshot evaluates every sensor in registration
 * order into an array, so slot i of a snapshot belongs to idAt(i). Genome picks random sensors
 * through count and idAt, while conditions store and look up sensors by id string. Registration
 * order therefore fixes each sensor's index, and adding or reordering entries shifts indices but
 * not ids.
 */
package org.dalnozo.evo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.PickaxeItem;

import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.social.Settlements.Settlement;
import org.dalnozo.social.Settlements.Task;
import org.dalnozo.social.Settlements.TaskType;

/**
 * Projects an NPC's live world state into a normalized feature vector — the "sensor board".
 * Each sensor is a numeric reading scaled to ~[0,1]; boolean flags are 0/1. Condition leaves
 * compare a sensor against a threshold ("sensor S compared to threshold T").
 */
public final class Sensors {
    private Sensors() {}

    /**
     * Filled only by the static block below, and list position is the sensor's index.
     */
    private static final List<Sensor> LIST = new ArrayList<>();
    static {
        reg("night", e -> e.level().isDay() ? 0.0 : 1.0);
        // A non-positive max health reads as full health, 1.0, instead of dividing by zero.
        reg("health_frac", e -> e.getMaxHealth() > 0 ? e.getHealth() / e.getMaxHealth() : 1.0);
        reg("inventory_full", bool(OtherPlayerEntity::isInventoryFull));
        reg("has_gather_goal", e -> e.getCurrentGatherGoal() != null ? 1.0 : 0.0);
        reg("has_underground_goal", e -> e.getFirstUnsatisfiedUndergroundGoal() != null ? 1.0 : 0.0);
        reg("is_underground", bool(OtherPlayerEntity::isUnderground));
        reg("should_return_surface", bool(OtherPlayerEntity::shouldReturnToSurface));
        reg("wants_shelter", bool(OtherPlayerEntity::wantsToBuildShelter));
        reg("needs_shelter", bool(OtherPlayerEntity::needsShelter));
        reg("wants_sleep", bool(OtherPlayerEntity::wantsToSleep));
        reg("home_storage_full", bool(OtherPlayerEntity::isHomeStorageFull));
        // Scaled by 6 and capped at 1, e.g. 3 missing gives 0.5 and 9 missing gives 1.0.
        reg("missing_iron", e -> Math.min(1.0, e.missingIronForTools() / 6.0));
        // Reads the HOME memory from the entity's brain, whether or not the NPC also claims a
        // home.
        reg("has_home", e -> e.getBrain().getMemory(MemoryModuleType.HOME).isPresent() ? 1.0 : 0.0);
        reg("is_outmatched", bool(OtherPlayerEntity::isOutmatched));
        reg("has_weapon", bool(OtherPlayerEntity::hasUsableWeapon));
        reg("has_bow", bool(OtherPlayerEntity::hasBowAndArrows));
        reg("mining_cooldown", bool(OtherPlayerEntity::isMiningOnCooldown));
        // --- Role sensors ---
        reg("claims_home", bool(OtherPlayerEntity::claimsHome));
        reg("raids", bool(OtherPlayerEntity::raids));
        reg("trades", bool(OtherPlayerEntity::tradesGoods));
        reg("guards", bool(OtherPlayerEntity::guardsArea));
        reg("hostile", bool(OtherPlayerEntity::isHostile));
        // --- Farming sensors ---
        reg("has_saplings", e -> e.countItems(s -> s.is(ItemTags.SAPLINGS)) > 0 ? 1.0 : 0.0);
        reg("has_hoe", e -> e.countItems(s -> s.getItem() instanceof HoeItem) > 0 ? 1.0 : 0.0);
        reg("has_pickaxe", e -> e.countItems(s -> s.getItem() instanceof PickaxeItem) > 0 ? 1.0 : 0.0);
        // --- Settlement sensors ---
        reg("in_settlement", e -> e.settlementCenter() != null ? 1.0 : 0.0);
        reg("has_task", bool(OtherPlayerEntity::hasTask));
        // These three flags come from the shared settlement task list, not from the NPC's own
        // task.
        reg("task_build_open", e -> openTask(e, TaskType.BUILD));
        reg("task_stock_open", e -> openTask(e, TaskType.STOCK));
        reg("task_guard_open", e -> openTask(e, TaskType.GUARD));
        reg("home_first", bool(OtherPlayerEntity::homeFirstActive));
    }

    private static void reg(String id, ToDoubleFunction<OtherPlayerEntity> fn) {
        LIST.add(new Sensor(id, fn));
    }

    /**
     * Adapts a yes/no query to the 0/1 scale that condition thresholds expect.
     */
    private static ToDoubleFunction<OtherPlayerEntity> bool(Predicate<OtherPlayerEntity> p) {
        return e -> p.test(e) ? 1.0 : 0.0;
    }

    /** 1 if the settlement has a free (unclaimed) task of the given type, else 0. */
    private static double openTask(OtherPlayerEntity e, TaskType type) {
        // No settlement gives 0. Otherwise the first unclaimed task of that type returns 1 and the
        // scan stops.
        Settlement s = e.settlement();
        if (s == null) return 0.0;
        for (Task t : s.tasks) if (t.type == type && !t.isClaimed()) return 1.0;
        return 0.0;
    }

    public static int count() { return LIST.size(); }

    /**
     * Linear scan by exact id, returning -1 when no sensor has that id.
     */
    public static int indexOf(String id) {
        for (int i = 0; i < LIST.size(); i++) if (LIST.get(i).id().equals(id)) return i;
        return -1;
    }

    /**
     * An index outside 0..count()-1 throws IndexOutOfBoundsException from the list.
     */
    public static String idAt(int i) { return LIST.get(i).id(); }

    public static SensorSnapshot snapshot(OtherPlayerEntity e) {
        double[] v = new double[LIST.size()];
        // Every call runs all registered sensors afresh, so the returned values are fixed at
        // snapshot time.
        for (int i = 0; i < v.length; i++) v[i] = LIST.get(i).fn().applyAsDouble(e);
        return new SensorSnapshot(v);
    }
}
