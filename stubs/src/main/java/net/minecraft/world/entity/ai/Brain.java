// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.entity.ai;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.BehaviorControl;
import net.minecraft.world.entity.ai.memory.ExpirableValue;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.ai.sensing.Sensor;
import net.minecraft.world.entity.ai.sensing.SensorType;
import net.minecraft.world.entity.schedule.Activity;

/**
 * Memories (with expiry), sensors and activities of a brain mob. Each tick: expired memories are
 * forgotten, sensors scan at their rate, stopped behaviours of the active activities (core + current)
 * are offered a start in priority order, then every running behaviour is ticked (or stopped).
 */
public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Optional<? extends ExpirableValue<?>>> memories = new LinkedHashMap<>();
    private final Map<SensorType<? extends Sensor<? super E>>, Sensor<? super E>> sensors = new LinkedHashMap<>();
    private final Map<Integer, Map<Activity, Set<BehaviorControl<? super E>>>> availableBehaviorsByPriority = new TreeMap<>();
    private final Map<Activity, Set<Pair<MemoryModuleType<?>, MemoryStatus>>> activityRequirements = new HashMap<>();
    private final Map<Activity, Set<MemoryModuleType<?>>> activityMemoriesToEraseWhenStopped = new HashMap<>();
    private Set<Activity> coreActivities = new HashSet<>();
    private final Set<Activity> activeActivities = new HashSet<>();
    private Activity defaultActivity = Activity.IDLE;

    public static <E extends LivingEntity> Provider<E> provider(Collection<? extends MemoryModuleType<?>> memoryTypes,
            Collection<? extends SensorType<? extends Sensor<? super E>>> sensorTypes) {
        return new Provider<>(memoryTypes, sensorTypes);
    }

    public Brain(Collection<? extends MemoryModuleType<?>> memoryTypes,
                 Collection<? extends SensorType<? extends Sensor<? super E>>> sensorTypes) {
        for (MemoryModuleType<?> type : memoryTypes) memories.put(type, Optional.empty());
        for (SensorType<? extends Sensor<? super E>> type : sensorTypes) sensors.put(type, type.create());
        for (Sensor<? super E> sensor : sensors.values()) {
            for (MemoryModuleType<?> type : sensor.requires()) memories.put(type, Optional.empty());
        }
    }

    // ---- memories ----

    public boolean hasMemoryValue(MemoryModuleType<?> type) {
        return checkMemory(type, MemoryStatus.VALUE_PRESENT);
    }

    public <U> void eraseMemory(MemoryModuleType<U> type) {
        setMemory(type, Optional.empty());
    }

    public <U> void setMemory(MemoryModuleType<U> type, U value) {
        setMemory(type, Optional.ofNullable(value));
    }

    public <U> void setMemoryWithExpiry(MemoryModuleType<U> type, U value, long timeToLive) {
        setMemoryInternal(type, Optional.of(ExpirableValue.of(value, timeToLive)));
    }

    public <U> void setMemory(MemoryModuleType<U> type, Optional<? extends U> value) {
        setMemoryInternal(type, value.map(ExpirableValue::of));
    }

    <U> void setMemoryInternal(MemoryModuleType<U> type, Optional<? extends ExpirableValue<?>> value) {
        if (!memories.containsKey(type)) return;
        if (value.isPresent() && isEmptyCollection(value.get().getValue())) {
            memories.put(type, Optional.empty());
        } else {
            memories.put(type, value);
        }
    }

    @SuppressWarnings("unchecked")
    public <U> Optional<U> getMemory(MemoryModuleType<U> type) {
        Optional<? extends ExpirableValue<?>> value = memories.get(type);
        if (value == null) throw new IllegalStateException("Unregistered memory fetched: " + type);
        return value.map(v -> (U) v.getValue());
    }

    public boolean checkMemory(MemoryModuleType<?> type, MemoryStatus status) {
        Optional<? extends ExpirableValue<?>> value = memories.get(type);
        if (value == null) return false;
        return status == MemoryStatus.REGISTERED
                || status == MemoryStatus.VALUE_PRESENT && value.isPresent()
                || status == MemoryStatus.VALUE_ABSENT && value.isEmpty();
    }

    private static boolean isEmptyCollection(Object value) {
        return value instanceof Collection<?> c && c.isEmpty();
    }

    private void forgetOutdatedMemories() {
        for (Map.Entry<MemoryModuleType<?>, Optional<? extends ExpirableValue<?>>> e : new ArrayList<>(memories.entrySet())) {
            if (e.getValue().isPresent()) {
                ExpirableValue<?> v = e.getValue().get();
                if (v.hasExpired()) eraseMemory(e.getKey());
                v.tick();
            }
        }
    }

    // ---- activities ----

    public void setCoreActivities(Set<Activity> activities) {
        coreActivities = activities;
    }

    public void useDefaultActivity() {
        setActiveActivity(defaultActivity);
    }

    public void setActiveActivityIfPossible(Activity activity) {
        if (activityRequirementsAreMet(activity)) setActiveActivity(activity);
        else useDefaultActivity();
    }

    private void setActiveActivity(Activity activity) {
        if (!isActive(activity)) {
            eraseMemoriesForOtherActivitiesThan(activity);
            activeActivities.clear();
            activeActivities.addAll(coreActivities);
            activeActivities.add(activity);
        }
    }

    private void eraseMemoriesForOtherActivitiesThan(Activity activity) {
        for (Activity a : activeActivities) {
            if (a != activity) {
                Set<MemoryModuleType<?>> erase = activityMemoriesToEraseWhenStopped.get(a);
                if (erase != null) for (MemoryModuleType<?> type : erase) eraseMemory(type);
            }
        }
    }

    public void setActiveActivityToFirstValid(List<Activity> activities) {
        for (Activity a : activities) {
            if (activityRequirementsAreMet(a)) {
                setActiveActivity(a);
                break;
            }
        }
    }

    public void setDefaultActivity(Activity activity) {
        defaultActivity = activity;
    }

    public void addActivity(Activity activity, int priorityStart, ImmutableList<? extends BehaviorControl<? super E>> tasks) {
        addActivity(activity, createPriorityPairs(priorityStart, tasks));
    }

    public void addActivity(Activity activity, ImmutableList<? extends Pair<Integer, ? extends BehaviorControl<? super E>>> tasks) {
        addActivityAndRemoveMemoriesWhenStopped(activity, tasks, ImmutableSet.of(), new HashSet<>());
    }

    public void addActivityWithConditions(Activity activity,
            ImmutableList<? extends Pair<Integer, ? extends BehaviorControl<? super E>>> tasks,
            Set<Pair<MemoryModuleType<?>, MemoryStatus>> memoryStatuses) {
        addActivityAndRemoveMemoriesWhenStopped(activity, tasks, memoryStatuses, new HashSet<>());
    }

    public void addActivityAndRemoveMemoriesWhenStopped(Activity activity,
            ImmutableList<? extends Pair<Integer, ? extends BehaviorControl<? super E>>> tasks,
            Set<Pair<MemoryModuleType<?>, MemoryStatus>> memoryStatuses, Set<MemoryModuleType<?>> memoryTypes) {
        activityRequirements.put(activity, memoryStatuses);
        if (!memoryTypes.isEmpty()) activityMemoriesToEraseWhenStopped.put(activity, memoryTypes);
        for (Pair<Integer, ? extends BehaviorControl<? super E>> pair : tasks) {
            availableBehaviorsByPriority.computeIfAbsent(pair.getFirst(), k -> new LinkedHashMap<>())
                    .computeIfAbsent(activity, k -> new LinkedHashSet<>())
                    .add(pair.getSecond());
        }
    }

    public boolean isActive(Activity activity) {
        return activeActivities.contains(activity);
    }

    public boolean activityRequirementsAreMet(Activity activity) {
        Set<Pair<MemoryModuleType<?>, MemoryStatus>> requirements = activityRequirements.get(activity);
        if (requirements == null) return false;
        for (Pair<MemoryModuleType<?>, MemoryStatus> p : requirements) {
            if (!checkMemory(p.getFirst(), p.getSecond())) return false;
        }
        return true;
    }

    private ImmutableList<? extends Pair<Integer, ? extends BehaviorControl<? super E>>> createPriorityPairs(
            int priorityStart, ImmutableList<? extends BehaviorControl<? super E>> tasks) {
        int priority = priorityStart;
        ImmutableList.Builder<Pair<Integer, ? extends BehaviorControl<? super E>>> builder = ImmutableList.builder();
        for (BehaviorControl<? super E> task : tasks) builder.add(Pair.of(priority++, task));
        return builder.build();
    }

    // ---- behaviours ----

    public List<BehaviorControl<? super E>> getRunningBehaviors() {
        List<BehaviorControl<? super E>> running = new ArrayList<>();
        for (Map<Activity, Set<BehaviorControl<? super E>>> byActivity : availableBehaviorsByPriority.values()) {
            for (Set<BehaviorControl<? super E>> set : byActivity.values()) {
                for (BehaviorControl<? super E> b : set) if (b.getStatus() == Behavior.Status.RUNNING) running.add(b);
            }
        }
        return running;
    }

    public void tick(ServerLevel level, E entity) {
        forgetOutdatedMemories();
        tickSensors(level, entity);
        startEachNonRunningBehavior(level, entity);
        tickEachRunningBehavior(level, entity);
    }

    private void tickSensors(ServerLevel level, E entity) {
        for (Sensor<? super E> sensor : sensors.values()) sensor.tick(level, entity);
    }

    private void startEachNonRunningBehavior(ServerLevel level, E entity) {
        long time = level.getGameTime();
        for (Map<Activity, Set<BehaviorControl<? super E>>> byActivity : availableBehaviorsByPriority.values()) {
            for (Map.Entry<Activity, Set<BehaviorControl<? super E>>> e : byActivity.entrySet()) {
                if (!activeActivities.contains(e.getKey())) continue;
                for (BehaviorControl<? super E> b : e.getValue()) {
                    if (b.getStatus() == Behavior.Status.STOPPED) b.tryStart(level, entity, time);
                }
            }
        }
    }

    private void tickEachRunningBehavior(ServerLevel level, E entity) {
        long time = level.getGameTime();
        for (BehaviorControl<? super E> b : getRunningBehaviors()) b.tickOrStop(level, entity, time);
    }

    // ---- saving: {memories: {<memory id>: {value: <codec value>, ttl: <ticks, when expiring>}}} ----

    /** Writes the present memories whose type has a codec. */
    public <T> DataResult<T> serializeStart(DynamicOps<T> ops) {
        Map<T, T> saved = new LinkedHashMap<>();
        for (Map.Entry<MemoryModuleType<?>, Optional<? extends ExpirableValue<?>>> e : memories.entrySet()) {
            if (e.getValue().isEmpty()) continue;
            ResourceLocation key = BuiltInRegistries.MEMORY_MODULE_TYPE.getKey(e.getKey());
            if (key == null) continue;
            // An entry whose codec fails to encode is dropped without a trace, and the result
            // below is always a success; the game's brain codec carries such errors into the
            // returned DataResult.
            encodeMemory(ops, e.getKey(), e.getValue().get()).ifPresent(v -> saved.put(ops.createString(key.toString()), v));
        }
        Map<T, T> root = new LinkedHashMap<>();
        root.put(ops.createString("memories"), ops.createMap(saved));
        return DataResult.success(ops.createMap(root));
    }

    @SuppressWarnings("unchecked")
    private static <T, U> Optional<T> encodeMemory(DynamicOps<T> ops, MemoryModuleType<U> type, ExpirableValue<?> value) {
        if (type.getCodec().isEmpty()) return Optional.empty();
        Codec<U> codec = type.getCodec().get();
        return codec.encodeStart(ops, (U) value.getValue()).result().map(v -> {
            Map<T, T> entry = new LinkedHashMap<>();
            entry.put(ops.createString("value"), v);
            // Writes ttl as an int capped at Integer.MAX_VALUE; the game's memory codec stores it
            // as a long.
            if (value.canExpire()) entry.put(ops.createString("ttl"), ops.createInt((int) Math.min(Integer.MAX_VALUE, value.getTimeToLive())));
            return ops.createMap(entry);
        });
    }

    private <T> void readMemories(Dynamic<T> dynamic) {
        DynamicOps<T> ops = dynamic.getOps();
        Optional<T> saved = ops.get(dynamic.getValue(), "memories").result();
        if (saved.isEmpty()) return;
        for (MemoryModuleType<?> type : new ArrayList<>(memories.keySet())) {
            ResourceLocation key = BuiltInRegistries.MEMORY_MODULE_TYPE.getKey(type);
            if (key == null || type.getCodec().isEmpty()) continue;
            ops.get(saved.get(), key.toString()).result().ifPresent(entry -> readMemory(ops, type, entry));
        }
    }

    private <T, U> void readMemory(DynamicOps<T> ops, MemoryModuleType<U> type, T entry) {
        Optional<T> value = ops.get(entry, "value").result();
        if (value.isEmpty()) return;
        Optional<U> parsed = type.getCodec().get().parse(ops, value.get()).result();
        // An entry whose value fails to parse is skipped with no log, where the game logs the
        // parse error.
        if (parsed.isEmpty()) return;
        Optional<Long> ttl = ops.get(entry, "ttl").result().flatMap(t -> ops.getNumberValue(t).result()).map(Number::longValue);
        setMemoryInternal(type, Optional.of(ttl.isPresent() ? ExpirableValue.of(parsed.get(), ttl.get()) : ExpirableValue.of(parsed.get())));
    }

    public static final class Provider<E extends LivingEntity> {
        private final Collection<? extends MemoryModuleType<?>> memoryTypes;
        private final Collection<? extends SensorType<? extends Sensor<? super E>>> sensorTypes;

        Provider(Collection<? extends MemoryModuleType<?>> memoryTypes,
                 Collection<? extends SensorType<? extends Sensor<? super E>>> sensorTypes) {
            this.memoryTypes = memoryTypes;
            this.sensorTypes = sensorTypes;
        }

        /** A new brain holding the memories saved in ops (if any). */
        public Brain<E> makeBrain(Dynamic<?> ops) {
            Brain<E> brain = new Brain<>(memoryTypes, sensorTypes);
            // A null Dynamic gives a brain with no saved memories here; the game's makeBrain hands
            // its argument to a codec's parse, which fails on null.
            if (ops != null) brain.readMemories(ops);
            return brain;
        }
    }
}
