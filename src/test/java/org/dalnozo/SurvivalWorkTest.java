/*
 * Integration tests in which each case shapes the world around surface cells at fixed x and z and
 * may build the blueprint's tier-0 hut with buildHut. Each then summons an agent through agent,
 * with a set personality, a HOME memory and a start position, and fills its bag with give. The
 * server is advanced mostly through tickUntil, which polls a condition each tick and reports
 * whether it held within the budget. The assertions then read the agent's state, blocks counted in
 * a box, chest contents and item entities lying nearby.
 */
package org.dalnozo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.Heightmap;

import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.entity.Personality;
import org.dalnozo.entity.behavior.ShelterBlueprint;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** D8–D14: an agent's survival work, done by its brain as the server ticks it. */
class SurvivalWorkTest {

    @Test
    void goesHomeInTheEveningAndHealsThere(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        // Home is the surface at (6, 6) and the agent starts 12 blocks south. buildHut with both
        // flags false still places the shell, foundation and door.
        BlockPos home = surface(t, 6, 6);
        buildHut(t, home, false, false);
        OtherPlayerEntity a = agent(t, home, Personality.SURVIVOR, surface(t, 6, 18));
        a.setHealth(12);
        t.run("time set 11200");
        assertTrue(tickUntil(t, 600, a::isInsideSafeHut), "went home");
        // Health must still be 12 on arrival, so healing is checked only once the agent is inside
        // the hut.
        assertEquals(12, a.getHealth());
        assertTrue(tickUntil(t, 300, () -> a.getHealth() > 12), "healed at home");
    }

    @Test
    void holesUpAtNightWhenHurtWithoutASafeHut(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        BlockPos spot = surface(t, 6, 6);
        // Home is 7 blocks east at (13, 6) and no hut is built there, so the agent, at 10 health,
        // has no safe hut when night falls.
        OtherPlayerEntity a = agent(t, surface(t, 13, 6), Personality.SURVIVOR, spot);
        a.setHealth(10);
        t.run("time set night");
        t.tick(100);
        // After 100 night ticks the agent must stand two below the surface cell it started on,
        // with that surface cell now solid above it.
        assertEquals(spot.below(2), a.blockPosition());
        assertTrue(t.level().getBlockState(spot).isSolid(), "hole capped");

        t.run("time set day");
        t.tick(100);
        // After 100 day ticks, both cells it stood in, one and two below the start, must be solid
        // again.
        assertTrue(t.level().getBlockState(spot.below()).isSolid() && t.level().getBlockState(spot.below(2)).isSolid(),
                "climbed out and sealed the hole");
    }

    @Test
    void farmsTillsPlantsHarvestsAndBakes(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        var level = t.level();
        BlockPos home = surface(t, 6, 6);
        OtherPlayerEntity a = agent(t, home, Personality.FARMER, home);
        // The crop cells lie 6 blocks east of home: ripe, bare one block south of it, and a third
        // one block north; each gets air above a soil block.
        BlockPos ripe = home.offset(6, 0, 0), bare = ripe.south();
        for (BlockPos p : List.of(ripe, bare, ripe.north())) {
            level.setBlock(p.below(), (p == ripe.north() ? Blocks.GRASS_BLOCK : Blocks.FARMLAND).defaultBlockState(), 3);
            level.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
        }
        // Age 7 is the last wheat age, so this crop can be harvested at once.
        level.setBlock(ripe, ((CropBlock) Blocks.WHEAT).getStateForAge(7), 3);
        // The 2 wheat given are one short of the 3 a bread takes, so the bread needs the harvest
        // of the ripe cell.
        give(a, Items.WOODEN_HOE, 1, Items.WHEAT_SEEDS, 3, Items.WHEAT, 2, Items.CRAFTING_TABLE, 1);

        // The test passes when bread is in the bag, wheat stands on both the ripe and the bare
        // cell, and more than 2 farmland blocks lie in the 13×5×13 box around home.
        assertTrue(tickUntil(t, 4000, () -> a.countItems(s -> s.is(Items.BREAD)) > 0
                && level.getBlockState(ripe).is(Blocks.WHEAT) && level.getBlockState(bare).is(Blocks.WHEAT)
                && count(t, home, 6, Blocks.FARMLAND) > 2), "harvested, baked, replanted and tilled");
    }

    @Test
    void plantsSaplingsNearHome(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        BlockPos home = surface(t, 6, 6);
        OtherPlayerEntity a = agent(t, home, Personality.SURVIVOR, home);
        // food and a bed in the bag, and gathering paused: no hunting or wood-chopping to do first
        give(a, Items.OAK_SAPLING, 2, Items.BREAD, 8, Items.WHITE_BED, 1);
        a.pauseGathering(2000);
        assertTrue(tickUntil(t, 1500, () -> a.countItems(s -> s.is(Items.OAK_SAPLING)) == 0), "planted its saplings");
        // Both saplings must stand as blocks in the 17×5×17 box around home.
        assertEquals(2, count(t, home, 8, Blocks.OAK_SAPLING));
    }

    @Test
    void banksSurplusWithdrawsWhatItLacksAndDropsJunkWithNowhereToPutIt(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        var level = t.level();
        BlockPos home = surface(t, 6, 6);
        buildHut(t, home, true, false);
        BlockPos chestPos = ShelterBlueprint.chestPositions(home, 0).get(0);
        ChestBlockEntity chest = (ChestBlockEntity) level.getBlockEntity(chestPos);
        // The chest's first slot holds an iron pickaxe, which the agent does not have.
        chest.setItem(0, new ItemStack(Items.IRON_PICKAXE));
        OtherPlayerEntity a = agent(t, home, Personality.SURVIVOR, home);
        give(a, Items.BREAD, 8);
        // Slots 1–20 hold 20 × 64 = 1280 cobblestone, and slots 21–29 hold one flint each.
        for (int i = 1; i <= 20; i++) a.getInventory().setItem(i, new ItemStack(Items.COBBLESTONE, 64));
        for (int i = 21; i < 30; i++) a.getInventory().setItem(i, new ItemStack(Items.FLINT));

        // The agent must keep exactly 32 cobblestone and take the pickaxe. The chest then holds
        // the remaining 1280 − 32 = 1248 cobblestone and no pickaxe.
        assertTrue(tickUntil(t, 200, () -> a.countItems(s -> s.is(Items.IRON_PICKAXE)) == 1
                && a.countItems(s -> s.is(Items.COBBLESTONE)) == 32), "withdrew the pickaxe and banked the surplus");
        assertEquals(1280 - 32, count(chest, Items.COBBLESTONE));
        assertEquals(0, count(chest, Items.IRON_PICKAXE));

        // Second phase: every chest slot is full of dirt and all 36 bag slots hold 64 cobblestone,
        // 2304 in all, so the surplus cannot be banked.
        for (int i = 0; i < chest.getContainerSize(); i++) chest.setItem(i, new ItemStack(Items.DIRT, 64));
        for (int i = 0; i < 36; i++) a.getInventory().setItem(i, new ItemStack(Items.COBBLESTONE, 64));
        t.tick(100);
        // The bag must be back to 32 cobblestone, and dropped cobblestone must still lie within 8
        // blocks of the agent.
        assertEquals(32, a.countItems(s -> s.is(Items.COBBLESTONE)), "dropped the surplus and left it lying");
        assertFalse(level.getEntitiesOfClass(ItemEntity.class, a.getBoundingBox().inflate(8),
                e -> e.getItem().is(Items.COBBLESTONE)).isEmpty());
    }

    @Test
    void minesAStaircaseTakesStoneAndOreAndClimbsBackAtNight(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        var level = t.level();
        BlockPos home = surface(t, 6, 6);
        buildHut(t, home, true, true);
        // The start is the surface at (26, 6), 20 blocks east of home; iron ore sits 3 east, 3
        // down and 1 south of it.
        BlockPos start = surface(t, 26, 6);
        level.setBlock(start.offset(3, -3, 1), Blocks.IRON_ORE.defaultBlockState(), 3);
        OtherPlayerEntity a = agent(t, home, Personality.SURVIVOR, start);
        giveMiningKit(a);

        // The test waits until a mine bottom is recorded; its first value must be one below the
        // start's y.
        assertTrue(tickUntil(t, 400, () -> a.mineBottom() != null));
        assertEquals(start.getY() - 1, a.mineBottom().getY(), "the first step is taken on its tread");
        assertTrue(tickUntil(t, 4000, () -> a.isUnderground() && a.getBlockY() <= start.getY() - 10), "dug down");
        // Air at +1 east on the start level, +2 east one down, and +3 east two down shows one step
        // down per block eastward, away from home at x = 6.
        assertTrue(level.getBlockState(start.offset(1, 0, 0)).isAir() && level.getBlockState(start.offset(2, -1, 0)).isAir()
                && level.getBlockState(start.offset(3, -2, 0)).isAir(), "a staircase heading away from home");
        // The kit brought 16 cobblestone, so more than 16 means dug stone was kept.
        assertTrue(a.countItems(s -> s.is(Items.COBBLESTONE)) > 16, "took the stone");
        assertTrue(a.countItems(s -> s.is(Items.RAW_IRON)) > 0, "took the ore it found");

        t.run("time set night");
        assertTrue(tickUntil(t, 1500, a::isInsideSafeHut), "climbed back up and went home");
    }

    @Test
    void walksOutFromHomeToDigAfterAReturnToItsMineWasCutShort(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        BlockPos home = surface(t, 6, 6);
        buildHut(t, home, true, true);
        // The known mine's entrance is the surface at (90, 6), and its bottom lies 12 down and 12
        // east of it; the agent starts at (46, 6).
        BlockPos mine = surface(t, 90, 6), bottom = mine.below(12).east(12);
        for (var e : t.level().getAllEntities()) if (e instanceof Animal) e.discard();
        OtherPlayerEntity a = agent(t, home, Personality.SURVIVOR, surface(t, 46, 6));
        giveMiningKit(a);
        // its known mine lies 44 blocks from here and 84 from home, beyond the 48 it goes back from
        a.setMineEntrance(mine, Direction.EAST);
        a.setMineBottom(bottom, Direction.EAST);
        // Within 600 ticks the label of the agent's exclusive action must name DigStaircase.
        assertTrue(tickUntil(t, 600, () -> a.exclusiveActionLabel().contains("DigStaircase")), "heads back to its mine");
        t.run("time set 11200");
        // Setting the clock to 11200 must end that action within 100 ticks.
        assertTrue(tickUntil(t, 100, () -> !a.exclusiveActionLabel().contains("DigStaircase")), "evening cuts it short");
        // Moved home, 84 blocks from the recorded mine, the agent must show a mine bottom other
        // than the stored one within 1000 day ticks.
        a.moveTo(home.getX() + 0.5, home.getY(), home.getZ() + 0.5);
        t.run("time set day");
        assertTrue(tickUntil(t, 1000, () -> !bottom.equals(a.mineBottom())), "walked out and dug a new staircase");
    }

    @Test
    void picksUpWantedItemsLyingNear(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        BlockPos home = surface(t, -3, -29);
        OtherPlayerEntity a = agent(t, home, Personality.SURVIVOR, home);
        give(a, Items.BREAD, 8, Items.WHITE_BED, 1);
        a.pauseGathering(2000);
        // dropped in its sight while it idles, so its next choice is between the item and another stroll
        assertTrue(tickUntil(t, 600, () -> a.exclusiveActionLabel().contains("DoNothing")));
        // level, open ground around it, so the item neither rolls away nor hides
        BlockPos at = a.blockPosition();
        // Clears an 11×5×11 box: stone on the layer under the agent's feet, and air from its feet
        // up 3 blocks, so surface() inside it returns the agent's own y.
        for (BlockPos q : BlockPos.betweenClosed(at.offset(-5, -1, -5), at.offset(5, 3, 5)))
            t.level().setBlock(q, (q.getY() < at.getY() ? Blocks.STONE : Blocks.AIR).defaultBlockState(), 3);
        ItemEntity item = null;
        // An ingot is dropped 3 blocks out in each horizontal direction in turn; the first one the
        // agent can see is kept, and each unseen one is discarded before the next is tried.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            item = drop(t, surface(t, a.getBlockX() + 3 * d.getStepX(), a.getBlockZ() + 3 * d.getStepZ()), Items.IRON_INGOT);
            if (a.hasLineOfSight(item)) break;
            item.discard();
        }
        ItemEntity dropped = item;
        // The kept drop must vanish within 300 ticks, leaving exactly one ingot in the bag.
        assertTrue(tickUntil(t, 300, dropped::isRemoved), "went for it");
        assertEquals(1, a.countItems(s -> s.is(Items.IRON_INGOT)));
    }

    @Test
    void banksOnlyWhenNearlyFullAndLeavesGearItCannotUse(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        var level = t.level();
        BlockPos home = surface(t, 6, 6);
        buildHut(t, home, true, false);
        // The chest comes from buildHut, freshly placed, so it starts empty.
        ChestBlockEntity chest = (ChestBlockEntity) level.getBlockEntity(ShelterBlueprint.chestPositions(home, 0).get(0));
        OtherPlayerEntity a = agent(t, home, Personality.SURVIVOR, home);
        give(a, Items.BREAD, 8, Items.WHITE_WOOL, 3);
        // The 19 cobblestone stacks in slots 2–20, plus the bread and wool, leave the 36-slot bag
        // with free slots.
        for (int i = 2; i <= 20; i++) a.getInventory().setItem(i, new ItemStack(Items.COBBLESTONE, 64));
        a.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.DIAMOND_HELMET));
        a.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.SHIELD));
        a.pauseGathering(1000);
        // The drops land one block from home on the side opposite the door.
        BlockPos near = home.relative(ShelterBlueprint.variant(home).door().getOpposite());
        ItemEntity helmet = drop(t, near, Items.IRON_HELMET), shield = drop(t, near, Items.SHIELD), ingot = drop(t, near, Items.IRON_INGOT);

        assertTrue(tickUntil(t, 400, ingot::isRemoved), "took what it can use");
        t.tick(100);
        // The iron helmet, worse than the worn diamond one, and the second shield must still lie
        // there after 100 more ticks.
        assertTrue(helmet.isAlive() && shield.isAlive(), "left worse armour and a second shield");
        assertTrue(a.getItemBySlot(EquipmentSlot.HEAD).is(Items.DIAMOND_HELMET));
        assertEquals(0, count(chest, Items.COBBLESTONE), "banks nothing while the bag has room");
    }

    private static OtherPlayerEntity agent(TestServer t, BlockPos home, Personality personality, BlockPos at) {
        OtherPlayerEntity a = t.summonAgent();
        a.getInventory().clearContent();
        a.forcePersonality(personality);
        // HOME is written straight into brain memory in the level's dimension; the agent is then
        // centred on the target block.
        a.getBrain().setMemory(MemoryModuleType.HOME, GlobalPos.of(t.level().dimension(), home));
        a.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        return a;
    }

    /** Every earlier resource goal met, so the next one (diamond) lies deep underground; the chest, furnace,
     *  shovel and hoe keep it from crafting away the stone it digs. */
    private static void giveMiningKit(OtherPlayerEntity a) {
        // The two separate 64-plank entries give 128 planks, since one stack holds at most 64.
        give(a, Items.IRON_PICKAXE, 1, Items.IRON_AXE, 1, Items.IRON_SWORD, 1, Items.IRON_HELMET, 1, Items.IRON_CHESTPLATE, 1,
                Items.IRON_LEGGINGS, 1, Items.IRON_BOOTS, 1, Items.SHIELD, 1, Items.BREAD, 12, Items.OAK_PLANKS, 64,
                Items.OAK_PLANKS, 64, Items.COBBLESTONE, 16, Items.COAL, 8, Items.TORCH, 16, Items.CHEST, 1, Items.FURNACE, 1,
                Items.IRON_SHOVEL, 1, Items.IRON_HOE, 1);
    }

    private static void give(OtherPlayerEntity a, Object... itemsAndCounts) {
        // Arguments must alternate Item and Integer; a different type in a position throws
        // ClassCastException, and an odd length fails on the missing last count.
        for (int i = 0; i < itemsAndCounts.length; i += 2)
            a.getInventory().addItem(new ItemStack((Item) itemsAndCounts[i], (Integer) itemsAndCounts[i + 1]));
    }

    private static ItemEntity drop(TestServer t, BlockPos at, Item item) {
        // One item is spawned at the block's horizontal centre and at the block's bottom height.
        ItemEntity e = new ItemEntity(t.level(), at.getX() + 0.5, at.getY(), at.getZ() + 0.5, new ItemStack(item));
        t.level().addFreshEntity(e);
        return e;
    }

    private static BlockPos surface(TestServer t, int x, int z) {
        // y is the first cell above the highest motion-blocking, non-leaf block, where an entity
        // would stand.
        return new BlockPos(x, t.level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
    }

    private static boolean tickUntil(TestServer t, int maxTicks, BooleanSupplier done) {
        // The condition is checked before each tick, so at most maxTicks ticks run, and none run
        // if it already holds.
        for (int i = 0; i < maxTicks && !done.getAsBoolean(); i++) t.tick(1);
        return done.getAsBoolean();
    }

    private static int count(ChestBlockEntity chest, Item item) {
        int n = 0;
        // Sums the counts over all slots; for example, 20 stacks of 64 read as 1280.
        for (int i = 0; i < chest.getContainerSize(); i++) if (chest.getItem(i).is(item)) n += chest.getItem(i).getCount();
        return n;
    }

    private static int count(TestServer t, BlockPos center, int r, Block block) {
        int n = 0;
        // The box spans r blocks each way horizontally and 2 blocks up and down, so r = 6 scans 13
        // × 5 × 13 = 845 cells.
        for (BlockPos p : BlockPos.betweenClosed(center.offset(-r, -2, -r), center.offset(r, 2, r)))
            if (t.level().getBlockState(p).is(block)) n++;
        return n;
    }

    /** The mod's hut plan for tier 0, built as its blueprint says, with a clear doorstep. */
    private static void buildHut(TestServer t, BlockPos home, boolean chest, boolean furnished) {
        var level = t.level();
        Direction door = ShelterBlueprint.variant(home).door();
        for (ShelterBlueprint.Spot s : ShelterBlueprint.plan(home, 0)) {
            BlockPos p = s.pos();
            // CLEAR and DOORWAY become air, FOUNDATION stone, WALL and ROOF planks, and DOOR
            // always an oak door facing the door side. The chest, table, furnace, torch and bed
            // are placed only when their flag is set.
            BlockState state = switch (s.type()) {
                case CLEAR, DOORWAY -> Blocks.AIR.defaultBlockState();
                case FOUNDATION -> Blocks.STONE.defaultBlockState();
                case WALL, ROOF -> Blocks.OAK_PLANKS.defaultBlockState();
                case CHEST -> chest ? Blocks.CHEST.defaultBlockState() : null;
                case TABLE -> furnished ? Blocks.CRAFTING_TABLE.defaultBlockState() : null;
                case FURNACE -> furnished ? Blocks.FURNACE.defaultBlockState() : null;
                case TORCH -> furnished ? Blocks.TORCH.defaultBlockState() : null;
                case BED -> furnished ? Blocks.WHITE_BED.defaultBlockState().setValue(BedBlock.FACING, door.getOpposite()) : null;
                case DOOR -> Blocks.OAK_DOOR.defaultBlockState().setValue(DoorBlock.FACING, door);
                default -> null;
            };
            // A null state leaves the spot as the level has it; this covers unlisted types and
            // furnishings turned off by a flag.
            if (state == null) continue;
            level.setBlock(p, state, 3);
            // setBlock places only the given state, so the door's upper half and the bed's head,
            // one block further from the door, are set here.
            if (s.type() == ShelterBlueprint.SpotType.DOOR)
                level.setBlock(p.above(), state.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER), 3);
            if (s.type() == ShelterBlueprint.SpotType.BED)
                level.setBlock(p.relative(door.getOpposite()), state.setValue(BedBlock.PART, BedPart.HEAD), 3);
        }
        // The doorstep lies one block beyond half() along the door direction: two air cells for
        // headroom, with stone under them to stand on.
        BlockPos step = home.relative(door, ShelterBlueprint.variant(home).half() + 1);
        level.setBlock(step, Blocks.AIR.defaultBlockState(), 3);
        level.setBlock(step.above(), Blocks.AIR.defaultBlockState(), 3);
        level.setBlock(step.below(), Blocks.STONE.defaultBlockState(), 3);
    }
}
