// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.level.pathfinder;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/** Classifies cells for the path finder; holds the door/float flags. */
public abstract class NodeEvaluator {
    protected Mob mob;
    protected Level level;
    protected boolean canPassDoors;
    protected boolean canOpenDoors;
    protected boolean canFloat;
    protected final Long2ObjectMap<Node> nodes = new Long2ObjectOpenHashMap<>();

    public void prepare(Level level, Mob mob) {
        this.level = level;
        this.mob = mob;
        this.nodes.clear();
    }

    protected static long key(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (long) (y & 0xFFF);
    }

    /** The one node object of a cell in the current search. */
    protected Node getNode(int x, int y, int z) {
        return nodes.computeIfAbsent(key(x, y, z), k -> new Node(x, y, z));
    }

    public void done() {
        this.level = null;
        this.mob = null;
        this.nodes.clear();
    }

    /** The cell the walk starts from. */
    public abstract Node getStart();

    /** Adds the cells reachable in one move from node; returns how many. */
    public abstract int getNeighbors(Node[] neighbors, Node node);

    public void setCanPassDoors(boolean canPassDoors) {
        this.canPassDoors = canPassDoors;
    }

    public void setCanOpenDoors(boolean canOpenDoors) {
        this.canOpenDoors = canOpenDoors;
    }

    public void setCanFloat(boolean canFloat) {
        this.canFloat = canFloat;
    }
}
