package org.dalnozo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.entity.Personality;
import org.dalnozo.entity.behavior.ShelterBlueprint;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** D1–D7: an agent's own survival work, done by its brain as the server ticks. */
class SurvivalBasicsTest {

    /** A survivor with only 16 bread in its bag; the animals near spawn are removed so it does not hunt. */
    private static OtherPlayerEntity agent(TestServer t) {
        for (var e : t.level().getAllEntities()) if (e instanceof Animal) e.discard();
        OtherPlayerEntity a = t.summonAgent();
        a.forcePersonality(Personality.SURVIVOR);
        a.getInventory().clearContent();
        a.getInventory().setItem(35, new ItemStack(Items.BREAD, 16));
        return a;
    }

    private static int count(OtherPlayerEntity a, Item item) {
        return a.countItems(s -> s.is(item)) + (a.getMainHandItem().is(item) ? a.getMainHandItem().getCount() : 0);
    }

    private static boolean tickUntil(TestServer t, int max, BooleanSupplier done) {
        for (int i = 0; i < max; i++) {
            if (done.getAsBoolean()) return true;
            t.tick(1);
        }
        return done.getAsBoolean();
    }

    /** Levels a 13x13 grass patch with open sky at (x, z) and returns the cell above its centre. */
    private static BlockPos flat(TestServer t, int x, int z) {
        ServerLevel l = t.level();
        int y = l.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        for (int dx = -6; dx <= 6; dx++)
            for (int dz = -6; dz <= 6; dz++)
                for (int dy = -4; dy < 14; dy++)
                    l.setBlock(new BlockPos(x + dx, y + dy, z + dz), (dy < -1 ? Blocks.DIRT : dy == -1
                            ? Blocks.GRASS_BLOCK : Blocks.AIR).defaultBlockState(), 3);
        return new BlockPos(x, y, z);
    }

    private static void setHome(OtherPlayerEntity a, BlockPos home) {
        a.getBrain().setMemory(MemoryModuleType.HOME, GlobalPos.of(a.level().dimension(), home));
        a.moveTo(home.getX() + 0.5, home.getY(), home.getZ() + 0.5, 0, 0);
    }

    /** Puts up the tier-0 hut of the blueprint at home: planks shell, a closed door and a bed. */
    private static void hut(TestServer t, BlockPos home) {
        ServerLevel l = t.level();
        Direction door = ShelterBlueprint.variant(home).door();
        for (ShelterBlueprint.Spot s : ShelterBlueprint.plan(home, 0)) {
            switch (s.type()) {
                case WALL, ROOF -> l.setBlock(s.pos(), Blocks.OAK_PLANKS.defaultBlockState(), 3);
                case DOOR -> {
                    var d = Blocks.OAK_DOOR.defaultBlockState().setValue(DoorBlock.FACING, door);
                    l.setBlock(s.pos(), d, 3);
                    l.setBlock(s.pos().above(), d.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER), 3);
                }
                case BED -> {
                    var b = Blocks.WHITE_BED.defaultBlockState().setValue(BedBlock.FACING, door.getOpposite());
                    l.setBlock(s.pos(), b, 3);
                    l.setBlock(s.pos().relative(door.getOpposite()), b.setValue(BedBlock.PART, BedPart.HEAD), 3);
                }
                default -> { }
            }
        }
    }

    @Test
    void claimsTheFlattestSiteAwayFromOtherHomes(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        OtherPlayerEntity first = agent(t);
        BlockPos origin = first.blockPosition();
        BlockPos pad = flat(t, origin.getX() - 16, origin.getZ() - 16);
        t.tick(5);
        assertEquals(pad, first.homePos().orElseThrow());

        OtherPlayerEntity second = agent(t);
        t.tick(5);
        BlockPos other = second.homePos().orElseThrow();
        assertTrue(Math.max(Math.abs(other.getX() - pad.getX()), Math.abs(other.getZ() - pad.getZ())) >= 12, other.toString());
    }

    @Test
    void chopsATreeAndPicksUpTheLogs(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        OtherPlayerEntity a = agent(t);
        BlockPos base = t.level().getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, a.blockPosition().east(2));
        for (int i = 0; i < 4; i++) t.level().setBlock(base.above(i), Blocks.OAK_LOG.defaultBlockState(), 3);
        AABB around = new AABB(base).inflate(8);
        boolean done = tickUntil(t, 1500, () -> {
            for (int i = 0; i < 4; i++) if (t.level().getBlockState(base.above(i)).is(BlockTags.LOGS)) return false;
            return t.level().getEntitiesOfClass(ItemEntity.class, around, e -> e.getItem().is(Items.OAK_LOG)).isEmpty();
        });
        System.out.println("D2 at " + t.level().getGameTime() + " inv logs " + count(a, Items.OAK_LOG) + " planks " + count(a, Items.OAK_PLANKS) + " sticks " + count(a, Items.STICK));
        assertTrue(done);
        assertTrue(count(a, Items.OAK_LOG) + count(a, Items.OAK_PLANKS) + count(a, Items.STICK) > 0);
    }

    @Test
    void logsBecomePlanksSticksTableAndPickaxe(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        OtherPlayerEntity a = agent(t);
        a.pauseGathering(100000);
        a.addItem(new ItemStack(Items.OAK_LOG, 4));
        t.tick(200);
        assertEquals(0, count(a, Items.OAK_LOG));
        assertTrue(count(a, Items.STICK) > 0);
        assertTrue(count(a, Items.WOODEN_PICKAXE) == 1);
    }

    @Test
    void planksSplitOverSlotsAreAllConsumed(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        OtherPlayerEntity a = agent(t);
        a.pauseGathering(100000);
        a.getInventory().setItem(0, new ItemStack(Items.OAK_PLANKS, 1));
        a.getInventory().setItem(1, new ItemStack(Items.OAK_PLANKS, 1));
        t.tick(2);
        assertEquals(4, count(a, Items.STICK));
        assertEquals(0, count(a, Items.OAK_PLANKS));

        a.getInventory().setItem(0, new ItemStack(Items.OAK_PLANKS, 1));
        a.getInventory().setItem(1, new ItemStack(Items.STICK, 8));
        a.getInventory().setItem(2, new ItemStack(Items.OAK_PLANKS, 3));
        t.tick(41);
        assertEquals(1, count(a, Items.CRAFTING_TABLE));
        assertEquals(0, count(a, Items.OAK_PLANKS));
    }

    @Test
    void buildsItsHutAtHome(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        OtherPlayerEntity a = agent(t);
        BlockPos home = flat(t, 40, 40);
        setHome(a, home);
        for (int i = 0; i < 3; i++) a.addItem(new ItemStack(Items.OAK_PLANKS, 64));
        boolean built = tickUntil(t, 4000, () -> ShelterBlueprint.isStructurallyComplete(t.level(), a, home));
        System.out.println("D4 at " + t.level().getGameTime() + " door " + a.hutHasDoor() + " planks " + count(a, Items.OAK_PLANKS));
        assertTrue(built);
    }

    @Test
    void smeltsRawIronInItsHomeFurnace(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        OtherPlayerEntity a = agent(t);
        BlockPos home = flat(t, 40, 40);
        setHome(a, home);
        t.level().setBlock(ShelterBlueprint.furnacePos(home), Blocks.FURNACE.defaultBlockState(), 3);
        a.addItem(new ItemStack(Items.RAW_IRON, 3));
        a.addItem(new ItemStack(Items.COAL, 1));
        boolean done = tickUntil(t, 1500, () -> count(a, Items.IRON_INGOT) == 3);
        System.out.println("D5 at " + t.level().getGameTime());
        assertTrue(done);
        assertEquals(0, count(a, Items.RAW_IRON));
    }

    @Test
    void eatsBreadWhenHurt(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        OtherPlayerEntity a = agent(t);
        a.setHealth(15f);
        t.tick(60);
        assertEquals(15, count(a, Items.BREAD));
        assertEquals(20f, a.getHealth());
    }

    @Test
    void sleepsInItsBedAtNightAndWakesByDay(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        OtherPlayerEntity a = agent(t);
        BlockPos home = flat(t, 40, 40);
        hut(t, home);
        setHome(a, home);
        t.tick(20);
        assertFalse(a.isSleeping());
        t.run("time set night");
        assertTrue(tickUntil(t, 400, a::isSleeping));
        System.out.println("D7 slept at " + t.level().getGameTime() + " " + a.blockPosition());
        t.run("time set day");
        assertTrue(tickUntil(t, 20, () -> !a.isSleeping()));
    }
}
