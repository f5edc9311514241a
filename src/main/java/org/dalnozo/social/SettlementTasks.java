package org.dalnozo.social;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

import org.dalnozo.Config;
import org.dalnozo.entity.GatherGoal;
import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.entity.Personality;
import org.dalnozo.entity.behavior.ClaimHomePosition;
import org.dalnozo.entity.behavior.SharedBlueprints;
import org.dalnozo.entity.behavior.ShelterBlueprint;
import org.dalnozo.entity.system.ResourcePlans;
import org.dalnozo.entity.system.ResourceType;
import org.dalnozo.entity.system.StorageNetwork;
import org.dalnozo.evo.MacroAction;
import org.slf4j.Logger;

/**
 * The settlement planner: a task board that turns each settlement's needs
 * into tasks its members claim, work on and complete.
 */
public final class SettlementTasks {
    private SettlementTasks() {}

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * A tracked resource: its item predicate, the gather goal for it, how
     * much a member carries home per trip and how much the settlement keeps
     * stocked.
     */
    public record Resource(String key, Predicate<ItemStack> item, GatherGoal goal,
            int perTrip, int keep) {}

    public static final Map<String, Resource> RESOURCES = Map.of(
            "planks", resource(ResourceType.PLANKS, 128, 64, 64),
            "stone", resource(ResourceType.STONE, 96, 64, 32),
            "coal", resource(ResourceType.COAL, 40, 24, 16),
            "iron", resource(ResourceType.IRON, 20, 12, 8));

    private static Resource resource(ResourceType type, int target, int perTrip, int keep) {
        // The target only sizes the gather goal. perTrip and keep are stored on the record as
        // given.
        return new Resource(type.id(), type.predicate(),
                ResourcePlans.settlementGoal(type, target), perTrip, keep);
    }

    /** A claim held this long without completing is taken back. */
    private static final long CLAIM_TIMEOUT = 12_000L;

    /** Most open tasks per settlement. */
    private static final int MAX_OPEN_TASKS = 6;

    /** The loaded, living members of a settlement. */
    public static List<OtherPlayerEntity> members(ServerLevel level,
                                                  Settlements.Settlement s) {
        List<OtherPlayerEntity> out = new ArrayList<>();
        for (UUID id : s.members) {
            // Unloaded and dead members are left out, so every count and plan covers only loaded,
            // living members.
            if (level.getEntity(id) instanceof OtherPlayerEntity e && e.isAlive()) {
                out.add(e);
            }
        }
        return out;
    }

    /**
     * How much of a resource a settlement has on hand: every member's home
     * storage (minus what they carry) plus the settlement's shared chests.
     */
    public static int countStored(ServerLevel level, Settlements.Settlement s,
                                  List<OtherPlayerEntity> members,
                                  Predicate<ItemStack> pred) {
        int total = 0;
        for (OtherPlayerEntity e : members) {
            // Clamped at zero so a member whose carried count exceeds their home-storage count
            // cannot pull the total down.
            total += Math.max(0, e.countInHomeStorage(pred) - e.countItems(pred));
        }
        for (BlockPos pos : SharedBlueprints.sharedChests(s)) {
            // Only plain chest block entities count. A missing or different block at a
            // shared-chest position adds nothing.
            if (level.getBlockEntity(pos) instanceof ChestBlockEntity chest) {
                for (int i = 0; i < chest.getContainerSize(); i++) {
                    ItemStack st = chest.getItem(i);
                    if (!st.isEmpty() && pred.test(st)) total += st.getCount();
                }
            }
        }
        return total;
    }

    /**
     * An accessible chest holding at least {@code min} of a resource within
     * {@code maxDist}, or null.
     */
    @Nullable
    public static BlockPos findStored(ServerLevel level, OtherPlayerEntity entity,
                                      Predicate<ItemStack> pred, int min, double maxDist) {
        StorageNetwork.Node node = StorageNetwork.accessible(level, entity)
                .findStored(pred, min, maxDist);
        return node == null ? null : node.pos();
    }

    /**
     * Recompute what the settlement still needs. Returns true if anything
     * on the board changed.
     */
    public static boolean plan(ServerLevel level, Settlements data,
                               Settlements.Settlement s) {
        List<OtherPlayerEntity> members = members(level, s);
        if (members.isEmpty()) {
            // With no member loaded, nothing is planned and no claims expire.
            return false;   // nobody loaded to plan for
        }
        long now = level.getGameTime();
        boolean changed = false;

        // Stale claims go back on the board: the holder is gone, moved on
        // to another task, or has held a non-guard task too long.
        for (Settlements.Task t : s.tasks) {
            if (!t.isClaimed()) continue;
            OtherPlayerEntity holder = level.getEntity(t.claimedBy)
                    instanceof OtherPlayerEntity e && e.isAlive() ? e : null;
            // A claim is dropped without touching the holder when the holder is gone or has
            // already switched tasks. On timeout the holder's task is cleared too, so they stop
            // working a task that is back on the board. GUARD claims never time out.
            if (holder == null || holder.getTaskId() != t.id) {
                t.claimedBy = null;
                changed = true;
            } else if (t.type != Settlements.TaskType.GUARD
                    && now - t.claimedAt > CLAIM_TIMEOUT) {
                holder.clearTask();
                t.claimedBy = null;
                changed = true;
            }
        }

        Predicate<BlockPos> protectedCells = protectedCells(level, s);
        // Iterates over a copy because complete() removes the task from s.tasks; removing while
        // looping over the live list would throw ConcurrentModificationException.
        for (Settlements.Task t : new ArrayList<>(s.tasks)) {
            boolean done = switch (t.type) {
                case STOCK -> {
                    Resource r = RESOURCES.get(t.what);
                    // An unknown resource key or a non-positive amount counts as done, so the task
                    // is cleared rather than left stuck.
                    yield r == null || t.amount <= 0
                            || countStored(level, s, members, r.item()) >= t.amount;
                }
                // A build whose structure is no longer sited is treated as done.
                case BUILD -> !s.structures.containsKey(t.what)
                        || SharedBlueprints.isComplete(level, s, t.what, protectedCells);
                case GUARD -> level.isDay();
                case HAUL -> {
                    // A haul is done once its chest is gone or empty.
                    if (!(level.getBlockEntity(t.origin) instanceof ChestBlockEntity c)
                            || c.isEmpty()) {
                        yield true;
                    }
                    // A chest inside a member's shelter is theirs again.
                    boolean reclaimed = false;
                    for (OtherPlayerEntity e : members) {
                        BlockPos h = e.homePos().orElse(null);
                        // A haul is also done when the chest falls inside some member's shelter.
                        if (h != null && ShelterBlueprint.isShelterBlock(h, t.origin)) {
                            reclaimed = true;
                            break;
                        }
                    }
                    yield reclaimed;
                }
            };
            if (done) {
                complete(level, s, t);
                changed = true;
            }
        }

        // Needs that spawn tasks: the shared-works chain (hall, field,
        // palisade, paths) unlocks once enough homes have their shelter.
        int homesTotal = 0, hutsDone = 0;
        boolean anyGuard = false;
        for (OtherPlayerEntity e : members) {
            if (e.hasHomeClaimed()) {
                homesTotal++;
                if (!e.needsShelter()) hutsDone++;
            }
            if (e.guardsArea()) anyGuard = true;
        }

        // Shelters need lumber: wood gets stocked while some are still
        // unbuilt.
        int planks = countStored(level, s, members, RESOURCES.get("planks").item());
        int hutsLeft = homesTotal - hutsDone;
        // Wood is stocked only once at least one shelter stands and some are still unbuilt. With 2
        // huts left the target is max(64, 96) = 96; with 1 left it is the floor of 64.
        if (hutsLeft > 0 && hutsDone > 0) {
            changed |= ensureStock(s, "planks", Math.max(64, 48 * hutsLeft), planks, now, 1);
        }

        // Needs at least two finished shelters and at least 60% of claimed homes, rounded up. With
        // 4 homes, ceil(2.4) = 3 huts are needed; with 2 homes, both. A settlement with a single
        // home never unlocks shared buildings.
        boolean shared = Config.sharedBuildingsEnabled && homesTotal > 0
                && hutsDone >= Math.max(2, (int) Math.ceil(0.6 * homesTotal));
        if (shared) {
            // Hall: the first free site near the settlement center.
            if (!s.structures.containsKey("hall")) {
                BlockPos site = ClaimHomePosition.findSite(level, s.center, claimedSites(level, s, members));
                if (site != null) {
                    // immutable() keeps a mutable position from changing the stored site later.
                    s.structures.put("hall", site.immutable());
                    changed = true;
                    NpcChat.announce(level.getServer(), s.displayName() + " is raising a hall at " + site.toShortString());
                    LOGGER.info("settlement {}: hall sited at {}", s.displayName(), site.toShortString());
                }
            }
            // Computed once per pass. The palisade, paths and extra stocks below all wait on it,
            // so they open one pass after the hall completes.
            boolean hallDone = structureComplete(level, s, "hall");
            if (s.structures.containsKey("hall") && !hallDone) {
                changed |= ensureBuild(s, "hall", now);
                changed |= ensureStock(s, "planks", 128, planks, now, 2);
            }

            // Field: once the hall is sited, a free site around the center.
            if (s.structures.containsKey("hall") && !s.structures.containsKey("field")) {
                BlockPos site = findSiteAround(level, s, members);
                if (site != null) {
                    s.structures.put("field", site.immutable());
                    changed = true;
                    LOGGER.info("settlement {}: field sited at {}", s.displayName(), site.toShortString());
                }
            }
            if (s.structures.containsKey("field") && !structureComplete(level, s, "field")) {
                changed |= ensureBuild(s, "field", now);
            }

            // Palisade: after the hall, ring out past every hut plus a margin.
            if (hallDone && !s.structures.containsKey("palisade")) {
                int radius = SharedBlueprints.PALISADE_MIN_RADIUS;
                for (BlockPos site : claimedSites(level, s, members)) {
                    int d = Math.max(Math.abs(site.getX() - s.center.getX()),
                            Math.abs(site.getZ() - s.center.getZ()));
                    // The margin past the farthest home is 3 + 2 + 4 = 9 blocks, measured as the
                    // larger of the x and z offsets. A home 10 blocks out on x and 4 on z gives
                    // 19. The floor is 14 and the line below the loop caps it at 40.
                    radius = Math.max(radius, d + 3 + 2 + 4);
                }
                radius = Math.min(SharedBlueprints.PALISADE_MAX_RADIUS, radius);
                s.structures.put("palisade", s.center.immutable());
                // The map holds only BlockPos values, so the radius is carried in the x
                // coordinate.
                s.structures.put("palisade.radius", new BlockPos(radius, 0, 0));
                changed = true;
                NpcChat.announce(level.getServer(), s.displayName() + " is walling itself in (radius " + radius + ")");
                LOGGER.info("settlement {}: palisade radius {}", s.displayName(), radius);
            }
            if (s.structures.containsKey("palisade") && !structureComplete(level, s, "palisade")) {
                changed |= ensureBuild(s, "palisade", now);
                changed |= ensureStock(s, "planks", 192, planks, now, 2);
            }

            // Paths: laid out around the center once the hall is up.
            if (hallDone && Config.sharedBuildingsEnabled && !s.structures.containsKey("paths")) {
                s.structures.put("paths", s.center.immutable());
                changed = true;
            }
            if (s.structures.containsKey("paths") && !structureComplete(level, s, "paths")) {
                changed |= ensureBuild(s, "paths", now);
            }

            // Build stocks: once the hall is up, stone, coal and iron get
            // stocked too.
            if (hallDone) {
                changed |= ensureStock(s, "stone", 128,
                        countStored(level, s, members, RESOURCES.get("stone").item()), now, 1);
                changed |= ensureStock(s, "coal", 32,
                        countStored(level, s, members, RESOURCES.get("coal").item()), now, 1);
                changed |= ensureStock(s, "iron", 16,
                        countStored(level, s, members, RESOURCES.get("iron").item()), now, 1);
            }
        }

        // One standing night-watch task at the banner while some member
        // guards the area.
        if (anyGuard && !level.isDay() && s.bannerPos != null
                && find(s, Settlements.TaskType.GUARD, "banner") == null) {
            Settlements.Task t = newTask(s, Settlements.TaskType.GUARD, "banner", now);
            t.origin = s.bannerPos;
            changed = true;
        }
        return changed;
    }

    /**
     * A free site for the shared field: first near the center, then at a
     * ring of offsets around it.
     */
    @Nullable
    private static BlockPos findSiteAround(ServerLevel level, Settlements.Settlement s,
                                           List<OtherPlayerEntity> members) {
        List<BlockPos> claimed = claimedSites(level, s, members);
        BlockPos site = ClaimHomePosition.findSite(level, s.center, claimed);
        if (site != null) return site;
        // These are eight fallback origins, 28 blocks out on the axes and diagonals. Each one is
        // first dropped onto the surface so findSite starts from ground level.
        for (int[] d : new int[][]{{28, 0}, {-28, 0}, {0, 28}, {0, -28}, {28, 28}, {-28, -28}, {28, -28}, {-28, 28}}) {
            BlockPos origin = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    s.center.offset(d[0], 0, d[1]));
            site = ClaimHomePosition.findSite(level, origin, claimed);
            if (site != null) return site;
        }
        return null;
    }

    /**
     * Everything that already has a site: homes of members and of others
     * nearby, plus the halls and fields of this and nearby settlements.
     */
    private static List<BlockPos> claimedSites(ServerLevel level, Settlements.Settlement s,
                                               List<OtherPlayerEntity> members) {
        List<BlockPos> claimed = new ArrayList<>();
        for (OtherPlayerEntity e : members) {
            e.homePos().ifPresent(claimed::add);
        }
        for (OtherPlayerEntity e : level.getEntitiesOfClass(OtherPlayerEntity.class,
                new AABB(s.center).inflate(64))) {
            e.homePos().ifPresent(h -> {
                if (!claimed.contains(h)) claimed.add(h);
            });
        }
        for (Settlements.Settlement other : Settlements.get(level.getServer()).all()) {
            // && binds tighter than ||, so this skips settlements in another dimension, or other
            // settlements whose center is more than 160 blocks away; s itself is always kept when
            // it shares the dimension.
            if (!other.dimension.equals(s.dimension)
                    || other != s && other.center.distSqr(s.center) > 160 * 160d) continue;
            for (Map.Entry<String, BlockPos> e : other.structures.entrySet()) {
                if (e.getKey().equals("hall") || e.getKey().equals("field")) {
                    claimed.add(e.getValue());
                }
            }
        }
        return claimed;
    }

    /**
     * Open a restock task for a resource while the stock is below
     * {@code amount}, keeping at most {@code parallel} of them open.
     */
    private static boolean ensureStock(Settlements.Settlement s, String key, int amount,
                                       int have, long now, int parallel) {
        int open = 0;
        for (Settlements.Task t : s.tasks) {
            if (t.type == Settlements.TaskType.STOCK && t.what.equals(key)) open++;
        }
        if (open >= parallel) return false;
        // MAX_OPEN_TASKS counts every task on the board, claimed or not. A later call for the same
        // key with a higher parallel value can add a second task with a different amount.
        if (have < amount && s.tasks.size() < MAX_OPEN_TASKS) {
            Settlements.Task t = newTask(s, Settlements.TaskType.STOCK, key, now);
            t.amount = amount;
            return true;
        }
        return false;
    }

    private static boolean ensureBuild(Settlements.Settlement s, String kind, long now) {
        // There is at most one build task per structure kind. Its origin is the stored site, which
        // for palisade and paths is the settlement center.
        if (find(s, Settlements.TaskType.BUILD, kind) != null) return false;
        if (s.tasks.size() >= MAX_OPEN_TASKS) return false;
        Settlements.Task t = newTask(s, Settlements.TaskType.BUILD, kind, now);
        t.origin = s.structures.get(kind);
        return true;
    }

    private static Settlements.Task newTask(Settlements.Settlement s, Settlements.TaskType type,
                                            String what, long now) {
        // Task ids come from the settlement counter and are never reused.
        Settlements.Task t = new Settlements.Task(s.nextTaskId++, type, what);
        t.createdAt = now;
        s.tasks.add(t);
        return t;
    }

    @Nullable
    private static Settlements.Task find(Settlements.Settlement s, Settlements.TaskType type,
                                         String what) {
        for (Settlements.Task t : s.tasks) {
            if (t.type == type && t.what.equals(what)) return t;
        }
        return null;
    }

    private static void complete(ServerLevel level, Settlements.Settlement s,
                                 Settlements.Task t) {
        s.tasks.remove(t);
        s.tasksCompleted++;
        OtherPlayerEntity holder = t.claimedBy != null
                && level.getEntity(t.claimedBy) instanceof OtherPlayerEntity e ? e : null;
        if (holder != null) {
            holder.onTaskCompleted(t);
            String line = switch (t.type) {
                case STOCK -> "store's got " + t.what + " now";
                case BUILD -> t.what + "'s done. not bad";
                case GUARD -> "quiet night";
                case HAUL -> "their stuff's in the store now";
            };
            NpcChat.say(level, holder, line);
        }
        // Completed builds are announced server-wide, whether or not anyone held the task.
        if (t.type == Settlements.TaskType.BUILD) {
            NpcChat.announce(level.getServer(), s.displayName() + " finished its " + t.what);
        }
        LOGGER.info("settlement {}: task #{} done ({})", s.displayName(), t.id, t.describe());
    }

    /**
     * Pick and claim the best-scoring open task for a member, or null if
     * none scores above zero.
     */
    @Nullable
    public static Settlements.Task claim(ServerLevel level, Settlements.Settlement s,
                                         OtherPlayerEntity entity) {
        Settlements.Task best = null;
        // Starting at 0 means only strictly positive scores can win. On equal scores the earlier
        // task on the board is kept.
        double bestScore = 0;
        for (Settlements.Task t : s.tasks) {
            if (t.isClaimed()) continue;
            double score = preference(entity.getPersonality(), t)
                    * intentFactor(entity, t);
            if (score <= 0) continue;
            // Guard tasks are skipped by day even though one may still be on the board.
            if ((t.type == Settlements.TaskType.GUARD && level.isDay())) continue;
            // Builds: the nearer site scores higher.
            if (t.type == Settlements.TaskType.BUILD && !t.origin.equals(BlockPos.ZERO)) {
                score -= Math.sqrt(t.origin.distSqr(entity.blockPosition())) / 96.0;
            }
            if (score > bestScore) {
                bestScore = score;
                best = t;
            }
        }
        if (best == null) return null;
        best.claimedBy = entity.getUUID();
        best.claimedAt = level.getGameTime();
        LOGGER.info("[#{}] claimed settlement task #{} ({})",
                entity.getId(), best.id, best.describe());
        return best;
    }

    /** Tendencies, graded: low = reluctant, high = keen (0 = forbidden). */
    private static double preference(Personality p, Settlements.Task t) {
        return switch (t.type) {
            case STOCK -> t.what.equals("planks")
                    ? switch (p) { case SURVIVOR, BUILDER -> 2; case HERMIT -> 0; default -> 1.5; }
                    : switch (p) { case MINER -> 4; case SURVIVOR -> 1.5; case HERMIT -> 0; case FARMER -> 0.5; default -> 1; };
            case BUILD -> t.what.equals("field")
                    ? switch (p) { case FARMER -> 4; case SURVIVOR, BUILDER -> 2; case HERMIT -> 0; default -> 1; }
                    : switch (p) { case BUILDER -> 4; case SURVIVOR -> 2; case MERCHANT -> 1.5; case HERMIT -> 0; default -> 1; };
            case GUARD -> switch (p) { case GUARD -> 5; case SURVIVOR -> 1; case HERMIT -> 0; default -> 0.5; };
            case HAUL -> switch (p) { case MERCHANT -> 4; case SURVIVOR, BUILDER -> 2; case HERMIT -> 0; default -> 1; };
        };
    }

    /** How far the member's current intent allows the task: 1.0 or 0.3. */
    private static double intentFactor(OtherPlayerEntity e, Settlements.Task t) {
        return switch (t.type) {
            case STOCK -> {
                Resource r = RESOURCES.get(t.what);
                // A resource with no entry is never penalised. Underground goals check the MINE
                // intent, all others GATHER.
                boolean ok = r == null || (r.goal().underground()
                        ? e.intentAllows(MacroAction.MINE)
                        : e.intentAllows(MacroAction.GATHER));
                yield ok ? 1.0 : 0.3;
            }
            case BUILD -> e.intentAllows(MacroAction.BUILD) ? 1.0 : 0.3;
            // Guard and haul tasks ignore intent.
            case GUARD, HAUL -> 1.0;
        };
    }

    /** Claim chatter in the member's voice. */
    public static String claimLine(Settlements.Task t) {
        return switch (t.type) {
            case STOCK -> switch (t.what) {
                case "planks" -> "on it, getting wood";
                case "stone" -> "going for stone, back later";
                case "coal" -> "we need coal. brb";
                default -> "I'll get the " + t.what;
            };
            case BUILD -> switch (t.what) {
                case "hall" -> "I'll start on the hall";
                case "field" -> "gonna get a field going";
                case "palisade" -> "walls. we need walls";
                case "paths" -> "paths. this place looks like a field";
                default -> "building the " + t.what;
            };
            case GUARD -> "I'll keep watch tonight";
            case HAUL -> "I'll clear out their chest. shame";
        };
    }

    /** Idempotent: one haul task per chest. */
    public static void addHaul(ServerLevel level, Settlements.Settlement s, BlockPos chest) {
        for (Settlements.Task t : s.tasks) {
            // Haul tasks are keyed by chest position, so repeated calls for the same chest add
            // nothing.
            if (t.type == Settlements.TaskType.HAUL && t.origin.equals(chest)) return;
        }
        Settlements.Task t = newTask(s, Settlements.TaskType.HAUL, "chest", level.getGameTime());
        t.origin = chest.immutable();
        // Marked dirty here because this runs outside plan(), whose caller acts on the returned
        // change flag.
        Settlements.get(level.getServer()).setDirty();
        LOGGER.info("settlement {}: haul task for chest at {}", s.displayName(), chest.toShortString());
    }

    /**
     * Cells to leave alone: the settlement's structure cells and the
     * shelters of its members' homes.
     */
    public static Predicate<BlockPos> protectedCells(ServerLevel level, Settlements.Settlement s) {
        // The home list is captured when the predicate is built. Homes claimed later are not
        // covered by a predicate already handed out.
        List<BlockPos> homes = new ArrayList<>();
        for (OtherPlayerEntity e : SettlementTasks.members(level, s)) {
            e.homePos().ifPresent(homes::add);
        }
        return pos -> {
            if (SharedBlueprints.isStructureCell(s, pos)) return true;
            for (BlockPos home : homes) {
                if (ShelterBlueprint.isShelterBlock(home, pos)) return true;
            }
            return false;
        };
    }

    /** Whether a shared structure is sited and complete. */
    public static boolean structureComplete(ServerLevel level, Settlements.Settlement s, String kind) {
        // The protected-cell predicate is rebuilt on every call, including a fresh member lookup.
        return s.structures.containsKey(kind) && SharedBlueprints.isComplete(level, s, kind, protectedCells(level, s));
    }
}
