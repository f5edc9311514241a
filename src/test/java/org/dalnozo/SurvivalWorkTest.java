package org.dalnozo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.Heightmap;

import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.entity.Personality;
import org.dalnozo.entity.behavior.ShelterBlueprint;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SurvivalWorkTest {
    private static OtherPlayerEntity agent(TestServer t, BlockPos home) {
        OtherPlayerEntity a = t.summonAgent();
        a.getInventory().clearContent();
        if (home != null) a.getBrain().setMemory(MemoryModuleType.HOME, GlobalPos.of(t.level().dimension(), home));
        return a;
    }

    private static BlockPos surface(TestServer t, int x, int z) {
        return new BlockPos(x, t.level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
    }

    private static void buildHut(TestServer t, BlockPos home, boolean chest) {
        buildHut(t, home, chest, false);
    }

    private static void buildHut(TestServer t, BlockPos home, boolean chest, boolean bed) {
        var level = t.level();
        Direction door = ShelterBlueprint.variant(home).door();
        for (ShelterBlueprint.Spot s : ShelterBlueprint.plan(home, 0)) {
            BlockPos p = s.pos();
            switch (s.type()) {
                case CLEAR, DOORWAY -> level.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
                case FOUNDATION -> level.setBlock(p, Blocks.STONE.defaultBlockState(), 3);
                case WALL, ROOF -> level.setBlock(p, Blocks.OAK_PLANKS.defaultBlockState(), 3);
                case CHEST -> { if (chest) level.setBlock(p, Blocks.CHEST.defaultBlockState(), 3); }
                case DOOR -> {
                    BlockState d = Blocks.OAK_DOOR.defaultBlockState().setValue(DoorBlock.FACING, door);
                    level.setBlock(p, d, 3);
                    level.setBlock(p.above(), d.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER), 3);
                }
                case BED -> {
                    if (!bed) break;
                    BlockState b = Blocks.WHITE_BED.defaultBlockState().setValue(BedBlock.FACING, door.getOpposite());
                    level.setBlock(p, b, 3);
                    level.setBlock(p.relative(door.getOpposite()), b.setValue(BedBlock.PART, BedPart.HEAD), 3);
                }
                default -> { }
            }
        }
        BlockPos step = home.relative(door, ShelterBlueprint.variant(home).half() + 1);
        level.setBlock(step, Blocks.AIR.defaultBlockState(), 3);
        level.setBlock(step.above(), Blocks.AIR.defaultBlockState(), 3);
        level.setBlock(step.below(), Blocks.STONE.defaultBlockState(), 3);
    }

    @Test
    void holesUpAtNightWhenHurtWithoutASafeHut(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        BlockPos spot = surface(t, 6, 6);
        OtherPlayerEntity a = agent(t, surface(t, 13, 6));
        a.forcePersonality(Personality.SURVIVOR);
        a.moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5);
        a.setHealth(10);
        t.run("time set night");
        t.tick(100);
        assertEquals(spot.below(2), a.blockPosition());
        assertTrue(t.level().getBlockState(spot).isSolid(), "hole capped");

        t.run("time set day");
        t.tick(100);
        assertTrue(t.level().getBlockState(spot.below()).isSolid() && t.level().getBlockState(spot.below(2)).isSolid(), "climbed out and sealed the hole");
    }

    @Test
    void goesHomeInTheEveningAndHealsThere(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        BlockPos home = surface(t, 6, 6);
        buildHut(t, home, false);
        OtherPlayerEntity a = agent(t, home);
        a.forcePersonality(Personality.SURVIVOR);
        BlockPos start = surface(t, 6, 18);
        a.moveTo(start.getX() + 0.5, start.getY(), start.getZ() + 0.5);
        a.setHealth(12);
        t.run("time set 11200");
        for (int i = 0; i < 30; i++) { t.tick(20); System.out.println("T " + a.blockPosition() + " hp " + a.getHealth() + " act " + a.exclusiveActionLabel() + " " + a.combatResponseLabel() + " safe " + a.hutIsSafe() + " in " + a.isInsideSafeHut() + " home " + home); }
    }

    @Test
    void farms(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        var level = t.level();
        BlockPos home = surface(t, 6, 6);
        OtherPlayerEntity a = agent(t, home);
        a.forcePersonality(Personality.FARMER);
        a.moveTo(home.getX() + 0.5, home.getY(), home.getZ() + 0.5);
        BlockPos ripe = home.offset(6, 0, 0), bare = home.offset(6, 0, 1), grass = home.offset(6, 0, -1);
        for (BlockPos p : new BlockPos[] {ripe, bare, grass}) {
            level.setBlock(p.below(), (p == grass ? Blocks.GRASS_BLOCK : Blocks.FARMLAND).defaultBlockState(), 3);
            level.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
        }
        level.setBlock(ripe, ((CropBlock) Blocks.WHEAT).getStateForAge(7), 3);
        System.out.println("V " + ShelterBlueprint.variant(home));
        a.getInventory().addItem(new ItemStack(Items.WOODEN_HOE));
        a.getInventory().addItem(new ItemStack(Items.WHEAT_SEEDS, 3));
        a.getInventory().addItem(new ItemStack(Items.WHEAT, 2));
        a.getInventory().addItem(new ItemStack(Items.CRAFTING_TABLE));
        for (int i = 0; i < 40; i++) { t.tick(40); System.out.println("T " + a.blockPosition() + " act " + a.exclusiveActionLabel() + " " + a.combatResponseLabel() + " ripe " + level.getBlockState(ripe) + level.getBlockState(ripe.below()) + " bare " + level.getBlockState(bare) + " grass " + level.getBlockState(grass) + level.getBlockState(grass.below())+ " inv " + java.util.stream.IntStream.range(0, 8).mapToObj(j -> a.getInventory().getItem(j).toString()).toList()); }
    }

    @Test
    void plantsSaplings(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        var level = t.level();
        BlockPos home = surface(t, 6, 6);
        OtherPlayerEntity a = agent(t, home);
        a.forcePersonality(Personality.SURVIVOR);
        a.moveTo(home.getX() + 0.5, home.getY(), home.getZ() + 0.5);
        a.getInventory().addItem(new ItemStack(Items.OAK_SAPLING, 2));
        a.pauseGathering(1000);
        for (int i = 0; i < 20; i++) { t.tick(40); System.out.println("T " + a.blockPosition() + " act " + a.exclusiveActionLabel() + " " + a.combatResponseLabel() + " intent " + a.currentIntent() + " allows " + a.intentAllows(org.dalnozo.evo.MacroAction.PLANT) + " inv " + java.util.stream.IntStream.range(0, 4).mapToObj(j -> a.getInventory().getItem(j).toString()).toList()); }
    }

    @Test
    void picksUpItems(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        var level = t.level();
        BlockPos home = surface(t, -8, -6);
        OtherPlayerEntity a = agent(t, home);
        a.forcePersonality(Personality.SURVIVOR);
        a.moveTo(home.getX() + 0.5, home.getY(), home.getZ() + 0.5);
        a.pauseGathering(1000);
        BlockPos drop = surface(t, -8, 1);
        var item = new net.minecraft.world.entity.item.ItemEntity(level, drop.getX() + 0.5, drop.getY(), drop.getZ() + 0.5, new ItemStack(Items.IRON_INGOT, 3));
        level.addFreshEntity(item);
        for (int i = 0; i < 20; i++) { t.tick(10); System.out.println("T " + a.blockPosition() + " act " + a.exclusiveActionLabel() + " " + a.combatResponseLabel() + " item " + item.isRemoved() + item.position() + " wanted " + a.getBrain().getMemory(MemoryModuleType.NEAREST_VISIBLE_WANTED_ITEM) + " inv " + java.util.stream.IntStream.range(0, 4).mapToObj(j -> a.getInventory().getItem(j).toString()).toList()); }
    }

    @Test
    void banks(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        var level = t.level();
        BlockPos home = surface(t, 6, 6);
        buildHut(t, home, true);
        BlockPos chestPos = ShelterBlueprint.chestPositions(home, 0).get(0);
        var chest = (net.minecraft.world.level.block.entity.ChestBlockEntity) level.getBlockEntity(chestPos);
        chest.setItem(0, new ItemStack(Items.IRON_PICKAXE));
        OtherPlayerEntity a = agent(t, home);
        a.forcePersonality(Personality.SURVIVOR);
        a.moveTo(home.getX() + 0.5, home.getY(), home.getZ() + 0.5);
        a.getInventory().addItem(new ItemStack(Items.BREAD, 8));
        for (int i = 1; i < 31; i++) a.getInventory().setItem(i, new ItemStack(Items.COBBLESTONE, 64));
        for (int i = 0; i < 20; i++) { t.tick(20); System.out.println("T " + a.blockPosition() + " act " + a.exclusiveActionLabel() + " " + a.combatResponseLabel() + " cobble " + a.countItems(s -> s.is(Items.COBBLESTONE)) + " pick " + a.countItems(s -> s.is(Items.IRON_PICKAXE)) + " chest " + java.util.stream.IntStream.range(0, 4).mapToObj(j -> chest.getItem(j).toString()).toList()); }
        level.setBlock(chestPos, Blocks.AIR.defaultBlockState(), 3);
        for (int i = 1; i < 36; i++) a.getInventory().setItem(i, new ItemStack(Items.COBBLESTONE, 64));
        for (int i = 0; i < 10; i++) { t.tick(20); System.out.println("T " + a.blockPosition() + " act " + a.exclusiveActionLabel() + " " + a.combatResponseLabel() + " cobble " + a.countItems(s -> s.is(Items.COBBLESTONE)) + " ground " + level.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, a.getBoundingBox().inflate(8)).size()); }
    }

    @Test
    void mines(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        var level = t.level();
        BlockPos home = surface(t, 6, 6);
        buildHut(t, home, false, true);
        BlockPos start = surface(t, 26, 6);
        OtherPlayerEntity a = agent(t, home);
        a.forcePersonality(Personality.SURVIVOR);
        a.moveTo(start.getX() + 0.5, start.getY(), start.getZ() + 0.5);
        for (var item : List.of(Items.IRON_PICKAXE, Items.IRON_AXE, Items.IRON_SWORD, Items.IRON_HELMET, Items.IRON_CHESTPLATE,
                Items.IRON_LEGGINGS, Items.IRON_BOOTS, Items.SHIELD)) a.getInventory().addItem(new ItemStack(item));
        a.getInventory().addItem(new ItemStack(Items.BREAD, 12));
        a.getInventory().addItem(new ItemStack(Items.OAK_PLANKS, 64));
        a.getInventory().addItem(new ItemStack(Items.COBBLESTONE, 16));
        a.getInventory().addItem(new ItemStack(Items.COAL, 8));
        a.getInventory().addItem(new ItemStack(Items.TORCH, 12));
        for (int i = 0; i < 40; i++) { t.tick(40); System.out.println("T " + a.blockPosition() + " act " + a.exclusiveActionLabel() + " " + a.combatResponseLabel() + " goal " + a.goalLabel() + " g " + (a.getCurrentGatherGoal() == null ? null : a.getCurrentGatherGoal().id()) + " prep " + a.miningPreparationLabel() + " ug " + a.isUnderground() + " inv " + java.util.stream.IntStream.range(0, 16).mapToObj(j -> a.getInventory().getItem(j).toString()).toList()); }
    }
}
