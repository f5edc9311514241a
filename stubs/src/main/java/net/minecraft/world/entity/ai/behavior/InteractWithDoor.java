// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.entity.ai.behavior;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;

/**
 * Opens closed wooden doors on the previous and next node of the current PATH, remembers them in
 * DOORS_TO_CLOSE and closes them again once the walker is more than two blocks away.
 */
public class InteractWithDoor {
    private InteractWithDoor() {
    }

    public static BehaviorControl<LivingEntity> create() {
        return OneShot.of("InteractWithDoor", (level, entity, time) -> {
            Brain<?> brain = entity.getBrain();
            if (!brain.checkMemory(MemoryModuleType.PATH, MemoryStatus.VALUE_PRESENT)
                    || !brain.checkMemory(MemoryModuleType.DOORS_TO_CLOSE, MemoryStatus.REGISTERED)) return false;
            Path path = brain.getMemory(MemoryModuleType.PATH).get();
            Set<GlobalPos> doors = new HashSet<>(brain.getMemory(MemoryModuleType.DOORS_TO_CLOSE).orElse(Set.of()));
            if (!path.notStarted() && !path.isDone()) {
                for (Node node : new Node[] {path.getPreviousNode(), path.getNextNode()}) {
                    if (node == null) continue;
                    BlockPos pos = node.asBlockPos();
                    for (BlockPos p : new BlockPos[] {pos, pos.above()}) {
                        BlockState state = level.getBlockState(p);
                        if (isWoodenDoor(state) && !state.getValue(DoorBlock.OPEN)) {
                            setOpen(level, p, state, true);
                        }
                        if (isWoodenDoor(state)) doors.add(GlobalPos.of(level.dimension(), lower(p, state)));
                    }
                }
            }
            closeDoorsPassed(level, entity, path, doors);
            brain.setMemory(MemoryModuleType.DOORS_TO_CLOSE, doors);
            return true;
        });
    }

    private static void closeDoorsPassed(ServerLevel level, LivingEntity entity, Path path, Set<GlobalPos> doors) {
        Node prev = path.getPreviousNode();
        Node next = path.isDone() ? null : path.getNextNode();
        Iterator<GlobalPos> it = doors.iterator();
        while (it.hasNext()) {
            GlobalPos door = it.next();
            BlockPos pos = door.pos();
            if (!door.dimension().equals(level.dimension())) continue;
            // Vanilla also leaves a door open while another nearby mob is about to pass through
            // it; this stub closes it without that check.
            if (isOn(prev, pos) || isOn(next, pos)) continue;
            if (pos.closerToCenterThan(entity.position(), 2.0)) continue;
            BlockState state = level.getBlockState(pos);
            if (isWoodenDoor(state)) {
                if (state.getValue(DoorBlock.OPEN)) setOpen(level, pos, state, false);
            }
            it.remove();
        }
    }

    private static boolean isOn(Node node, BlockPos door) {
        return node != null && node.x == door.getX() && node.z == door.getZ() && Math.abs(node.y - door.getY()) <= 1;
    }

    /**
     * Any DoorBlock passes here, iron doors included, whereas vanilla's wooden-door test also
     * requires the door type to be openable by hand.
     */
    private static boolean isWoodenDoor(BlockState state) {
        return state.getBlock() instanceof DoorBlock;
    }

    private static BlockPos lower(BlockPos pos, BlockState state) {
        return state.getValue(DoorBlock.HALF) == DoubleBlockHalf.UPPER ? pos.below() : pos;
    }

    static void setOpen(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        BlockPos base = lower(pos, state);
        for (BlockPos p : new BlockPos[] {base, base.above()}) {
            BlockState s = level.getBlockState(p);
            // Both halves are written directly with flag 10, with no sound or game event, unlike
            // vanilla DoorBlock.setOpen, which also plays the door sound and emits a block open or
            // close game event.
            if (s.getBlock() instanceof DoorBlock) level.setBlock(p, s.setValue(DoorBlock.OPEN, open), 10);
        }
    }
}
