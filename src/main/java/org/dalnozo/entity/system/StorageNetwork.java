/*
 * Builds an ordered list of the chests an agent can reach, each tagged with the scope that first
 * added it, and answers capacity, deposit-target and stock queries over that list. The factory
 * methods gather positions into an insertion-ordered map, and the first scope given to a position
 * wins. Resolve then keeps only positions whose block entity is a chest. Deposit lookups return
 * the first eligible node in list order, while findStored picks the nearest one. The static
 * helpers count, capacityFor and insert work on any Container.
 */
package org.dalnozo.entity.system;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.entity.behavior.ShelterBlueprint;

/** A view over every chest an agent may deposit into or fetch from. */
public final class StorageNetwork {
    public enum Scope { PERSONAL, SHARED, MEMBER }

    public record Node(BlockPos pos, Container container, Scope scope) {}

    private final OtherPlayerEntity owner;
    /**
     * Order is priority: findDepositTarget walks it front to back, so earlier nodes receive
     * deposits first.
     */
    private final List<Node> nodes;

    private StorageNetwork(OtherPlayerEntity owner, List<Node> nodes) {
        this.owner = owner;
        this.nodes = List.copyOf(nodes);
    }

    /**
     * Shared chests come before home chests when the agent is stocking a resource or communal,
     * after them otherwise; communal agents also get the chests of other settlement homes last.
     */
    public static StorageNetwork accessible(ServerLevel level, OtherPlayerEntity owner) {
        // Together with putIfAbsent, this makes a position listed by two sources keep the scope it
        // was first added with. A home chest that is also shared stays SHARED for a communal agent
        // and PERSONAL otherwise.
        Map<BlockPos, Scope> positions = new LinkedHashMap<>();
        BlockPos home = owner.homePos().orElse(null);
        // Stocking a resource counts as communal for ordering only; member chests below need
        // isCommunal itself.
        boolean communal = owner.stockingResource() != null || owner.isCommunal();
        if (communal) addShared(positions, owner);
        addPersonal(positions, owner, home);
        if (!communal) addShared(positions, owner);
        if (owner.isCommunal()) {
            for (BlockPos member : owner.settlementHomes(level)) {
                // Member homes use the tier-2 chest layout whatever their real tier is; the
                // agent's own home was already added with its own tier.
                if (member.equals(home)) continue;
                for (BlockPos pos : ShelterBlueprint.chestPositions(member, 2))
                    positions.putIfAbsent(pos.immutable(), Scope.MEMBER);
            }
        }
        return resolve(level, owner, positions);
    }

    public static StorageNetwork personal(ServerLevel level, OtherPlayerEntity owner) {
        Map<BlockPos, Scope> positions = new LinkedHashMap<>();
        addPersonal(positions, owner, owner.homePos().orElse(null));
        return resolve(level, owner, positions);
    }

    private static void addPersonal(Map<BlockPos, Scope> out, OtherPlayerEntity owner, BlockPos home) {
        // With no home, the agent has no personal chests, and an empty personal network has
        // exists() false.
        if (home == null) return;
        for (BlockPos pos : ShelterBlueprint.chestPositions(home, owner.getShelterTier()))
            out.putIfAbsent(pos.immutable(), Scope.PERSONAL);
    }

    private static void addShared(Map<BlockPos, Scope> out, OtherPlayerEntity owner) {
        for (BlockPos pos : owner.sharedChests()) out.putIfAbsent(pos.immutable(), Scope.SHARED);
    }

    /** Positions that don't hold a chest are skipped. */
    private static StorageNetwork resolve(ServerLevel level, OtherPlayerEntity owner,
                                          Map<BlockPos, Scope> positions) {
        List<Node> nodes = new ArrayList<>();
        for (var e : positions.entrySet()) {
            // Only ChestBlockEntity qualifies, so other containers at a listed position are
            // dropped along with empty positions.
            if (!(level.getBlockEntity(e.getKey()) instanceof ChestBlockEntity chest)) continue;
            nodes.add(new Node(e.getKey(), chest, e.getValue()));
        }
        return new StorageNetwork(owner, nodes);
    }

    public List<Node> nodes() { return nodes; }
    public boolean exists() { return !nodes.isEmpty(); }

    public boolean hasAnyCapacity() {
        for (Node node : nodes) {
            Container chest = node.container();
            for (int i = 0; i < chest.getContainerSize(); i++) {
                ItemStack stack = chest.getItem(i);
                // A partly filled slot counts even when it holds a different item, so this reports
                // room for something, not for a given item.
                if (stack.isEmpty() || stack.getCount() < stack.getMaxStackSize()) return true;
            }
        }
        return false;
    }

    public boolean hasCapacityFor(ItemStack incoming) {
        return findDepositTarget(incoming) != null;
    }

    public @Nullable Node findDepositTarget(ItemStack incoming) {
        for (Node node : nodes) {
            // Nodes the tracker has blocked for DEPOSIT are passed over even when they have room.
            if (!owner.isActionBlocked(ActionAttemptTracker.Action.DEPOSIT, node.pos())
                    && capacityFor(node.container(), incoming) > 0) return node;
        }
        return null;
    }

    /** First unblocked node with room for at least one of the surplus stacks. */
    public @Nullable Node findDepositTarget(List<InventoryPolicy.Surplus> surplus) {
        for (Node node : nodes) {
            if (!owner.isActionBlocked(ActionAttemptTracker.Action.DEPOSIT, node.pos()) && surplus.stream()
                    .anyMatch(s -> capacityFor(node.container(), s.copy()) > 0)) return node;
        }
        return null;
    }

    public @Nullable Node findStored(Predicate<ItemStack> matches, int amount, double searchRange) {
        return findStored(matches, amount, searchRange, null);
    }

    /** Nearest source holding the requested amount inside searchRange. */
    public @Nullable Node findStored(Predicate<ItemStack> matches, int amount, double searchRange,
                                      ActionAttemptTracker.Action action) {
        Node best = null;
        // Distances are compared squared, so a range of 16 gives a bound of 256. A qualifying node
        // at 100 then tightens the bound to 100, and a later node at exactly 100 replaces it.
        double bestDist = searchRange * searchRange;
        for (Node node : nodes) {
            // A null action skips the blocked check entirely.
            if (action != null && owner.isActionBlocked(action, node.pos())) continue;
            double d = node.pos().distSqr(owner.blockPosition());
            if (d > bestDist) continue;
            // The whole amount must sit in this one chest; stock split across chests does not
            // qualify.
            if (count(node.container(), matches) >= amount) {
                best = node;
                bestDist = d;
            }
        }
        return best;
    }

    public int count(Predicate<ItemStack> matches) {
        int total = 0;
        for (Node node : nodes) total += count(node.container(), matches);
        return total;
    }

    public static int count(Container container, Predicate<ItemStack> matches) {
        int total = 0;
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.getItem(i);
            if (!stack.isEmpty() && matches.test(stack)) total += stack.getCount();
        }
        return total;
    }

    public static int capacityFor(Container container, ItemStack incoming) {
        // An empty incoming stack yields 0, so hasCapacityFor is false for it.
        if (incoming.isEmpty()) return 0;
        int capacity = 0;
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack slot = container.getItem(i);
            if (slot.isEmpty()) {
                capacity += incoming.getMaxStackSize();
            } else if (ItemStack.isSameItemSameComponents(slot, incoming)) {
                // Room in a matching slot is the smaller of the item and container limits minus
                // the count, clamped at 0. A 64-limit slot holding 50 gives 14.
                capacity += Math.max(0, Math.min(slot.getMaxStackSize(),
                        container.getMaxStackSize()) - slot.getCount());
            }
        }
        return capacity;
    }

    public static int insert(Container container, ItemStack incoming) {
        if (incoming.isEmpty()) return 0;
        int before = incoming.getCount();
        // Matching stacks are topped up first and empty slots filled second, and incoming is
        // shrunk in place. For 100 items with one matching slot at 50 and the rest empty, 14 go to
        // that slot and then 64 and 22 go to new slots, so it returns 100.
        for (int i = 0; i < container.getContainerSize() && !incoming.isEmpty(); i++) {
            ItemStack slot = container.getItem(i);
            if (slot.isEmpty() || !ItemStack.isSameItemSameComponents(slot, incoming)) continue;
            int limit = Math.min(slot.getMaxStackSize(), container.getMaxStackSize());
            int move = Math.min(limit - slot.getCount(), incoming.getCount());
            if (move > 0) {
                slot.grow(move);
                incoming.shrink(move);
            }
        }
        for (int i = 0; i < container.getContainerSize() && !incoming.isEmpty(); i++) {
            if (!container.getItem(i).isEmpty()) continue;
            int move = Math.min(incoming.getCount(),
                    Math.min(incoming.getMaxStackSize(), container.getMaxStackSize()));
            container.setItem(i, incoming.copyWithCount(move));
            incoming.shrink(move);
        }
        // Called even when nothing moved.
        container.setChanged();
        return before - incoming.getCount();
    }
}
