/*
 * Integration tests that each start a TestServer in a temporary directory, prepare an agent and
 * the blocks around it with the static helpers, then advance the server and assert on the agent's
 * bag, equipment, health and home and on the blocks it changed. Every test begins with agent,
 * which clears animals and the bag so that the only food is bread in the last main slot. Most
 * checks poll through tickUntil, which stops as soon as the condition holds, so a tick budget is
 * an upper bound rather than a fixed wait. A few tests instead tick a fixed count and then assert.
 */
package org.dalnozo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

import org.dalnozo.compat.MinecraftCompat;
import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.entity.Personality;
import org.dalnozo.entity.behavior.ShelterBlueprint;
import org.dalnozo.entity.behavior.ShelterBlueprint.SpotType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** D1–D7: an agent's own survival work, done by its brain as the server ticks. */
class SurvivalBasicsTest {

    /** A survivor with only 16 bread in its bag; the animals near spawn are removed so it does not hunt. */
    private static OtherPlayerEntity agent(TestServer t) {
        // Every Animal in the level is discarded before the agent appears, so there is no prey
        // near it.
        for (var e : t.level().getAllEntities()) if (e instanceof Animal) e.discard();
        OtherPlayerEntity a = t.summonAgent();
        a.forcePersonality(Personality.SURVIVOR);
        a.getInventory().clearContent();
        // Slot 35 is the last of the 36 main inventory slots; tests that want a different food
        // overwrite this same slot, which removes the bread.
        a.getInventory().setItem(35, new ItemStack(Items.BREAD, 16));
        return a;
    }

    private static int count(OtherPlayerEntity a, Item item) {
        // Adds the main-hand stack's count to countItems' result; every count assertion in this
        // class goes through this sum.
        return a.countItems(s -> s.is(item)) + (a.getMainHandItem().is(item) ? a.getMainHandItem().getCount() : 0);
    }

    private static boolean tickUntil(TestServer t, int max, BooleanSupplier done) {
        // The condition is checked before each single tick, so at most max ticks run, and none run
        // if it already holds; the final check reports whether it held when the loop stopped.
        for (int i = 0; i < max && !done.getAsBoolean(); i++) t.tick(1);
        return done.getAsBoolean();
    }

    /** Levels a 13x13 grass patch with open sky at (x, z) and returns the cell above its centre. */
    private static BlockPos flat(TestServer t, int x, int z) {
        ServerLevel l = t.level();
        // The heightmap value is the first y above the highest motion-blocking, non-leaf block, so
        // the returned cell is where an entity stands on the surface.
        int y = l.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        // Example with y = 64: dy −4…−2 becomes dirt at 60–62, dy −1 becomes grass at 63, and dy
        // 0…13 becomes air at 64–77, for x and z from −6 to +6 around the centre. Flag 3 updates
        // neighbours and sends the change to clients.
        for (int dx = -6; dx <= 6; dx++)
            for (int dz = -6; dz <= 6; dz++)
                for (int dy = -4; dy < 14; dy++)
                    l.setBlock(new BlockPos(x + dx, y + dy, z + dz), (dy < -1 ? Blocks.DIRT : dy == -1
                            ? Blocks.GRASS_BLOCK : Blocks.AIR).defaultBlockState(), 3);
        return new BlockPos(x, y, z);
    }

    private static void standOn(OtherPlayerEntity a, BlockPos pos) {
        // The feet go at the block's y, and the +0.5 offsets centre the agent horizontally in the
        // cell; yaw and pitch are 0.
        a.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0, 0);
    }

    private static void setHome(OtherPlayerEntity a, BlockPos home) {
        // Writes HOME straight into the brain's memory in the agent's current dimension, then
        // moves the agent onto it.
        a.getBrain().setMemory(MemoryModuleType.HOME, GlobalPos.of(a.level().dimension(), home));
        standOn(a, home);
    }

    private static void door(TestServer t, BlockPos home) {
        // The door side comes from the blueprint variant for this home, and the door stands
        // effectiveHalf(home, 0) blocks out from the centre along that side.
        Direction side = ShelterBlueprint.variant(home).door();
        BlockPos pos = home.relative(side, ShelterBlueprint.effectiveHalf(home, 0));
        var d = Blocks.OAK_DOOR.defaultBlockState().setValue(DoorBlock.FACING, side);
        t.level().setBlock(pos, d, 3);
        // setBlock does not add a door's top half, so the upper half is placed separately with the
        // same facing.
        t.level().setBlock(pos.above(), d.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER), 3);
    }

    /** Puts up the tier-0 hut of the blueprint at home: planks shell and a bed, no door. */
    private static void hut(TestServer t, BlockPos home) {
        Direction door = ShelterBlueprint.variant(home).door();
        for (ShelterBlueprint.Spot s : ShelterBlueprint.plan(home, 0)) {
            // Other spot types are skipped, so doorway and clear spots keep whatever flat() or the
            // terrain left there.
            if (s.type() == SpotType.WALL || s.type() == SpotType.ROOF)
                t.level().setBlock(s.pos(), Blocks.OAK_PLANKS.defaultBlockState(), 3);
            if (s.type() == SpotType.BED) {
                // The bed's foot takes the BED spot and faces away from the door; its head goes
                // one block further from the door.
                var b = Blocks.WHITE_BED.defaultBlockState().setValue(BedBlock.FACING, door.getOpposite());
                t.level().setBlock(s.pos(), b, 3);
                t.level().setBlock(s.pos().relative(door.getOpposite()), b.setValue(BedBlock.PART, BedPart.HEAD), 3);
            }
        }
    }

    /** The agent's own choice of pickaxe, rated with the mod's tier levels (wood 0 … diamond 3). */
    private static int pickTier(OtherPlayerEntity a) {
        // An empty or non-tiered result gives −1, which no assertion here expects, so a missing
        // pickaxe fails the tier checks.
        return a.bestPickaxe().getItem() instanceof TieredItem p ? MinecraftCompat.tierLevel(p.getTier()) : -1;
    }

    @Test
    void claimsTheFlattestSiteAwayFromOtherHomes(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        OtherPlayerEntity first = agent(t);
        BlockPos origin = first.blockPosition();
        // The pad lies 16 blocks west and north of where the first agent appeared; 5 ticks later
        // its home must be exactly the pad's centre cell.
        BlockPos pad = flat(t, origin.getX() - 16, origin.getZ() - 16);
        t.tick(5);
        assertEquals(pad, first.homePos().orElseThrow());

        OtherPlayerEntity second = agent(t);
        t.tick(5);
        BlockPos other = second.homePos().orElseThrow();
        // The larger of the x and z gaps must be at least 12; for example, a home at pad + (5, 0,
        // 12) passes. The position is printed on failure.
        assertTrue(Math.max(Math.abs(other.getX() - pad.getX()), Math.abs(other.getZ() - pad.getZ())) >= 12, other.toString());
    }

    @Test
    void chopsATreeAndPicksUpTheLogs(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        OtherPlayerEntity a = agent(t);
        // Four logs stacked on the surface two blocks east form a trunk without leaves.
        BlockPos base = t.level().getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, a.blockPosition().east(2));
        for (int i = 0; i < 4; i++) t.level().setBlock(base.above(i), Blocks.OAK_LOG.defaultBlockState(), 3);
        AABB around = new AABB(base).inflate(8);
        // The test is done only when none of the four cells holds a log and no dropped oak log
        // lies within 8 blocks of the base, so logs left on the ground keep it waiting.
        assertTrue(tickUntil(t, 1500, () -> {
            for (int i = 0; i < 4; i++) if (t.level().getBlockState(base.above(i)).is(BlockTags.LOGS)) return false;
            return t.level().getEntitiesOfClass(ItemEntity.class, around, e -> e.getItem().is(Items.OAK_LOG)).isEmpty();
        }));
        // Four logs were placed, so at least four must now be in the agent's hand or bag.
        assertTrue(count(a, Items.OAK_LOG) >= 4);
    }

    @Test
    void logsBecomePlanksSticksTableAndPickaxe(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        OtherPlayerEntity a = agent(t);
        BlockPos pad = flat(t, 40, 40);
        standOn(a, pad);
        // Gathering is paused far beyond the 200 ticks run, so crafting from the four logs given
        // is the work under test.
        a.pauseGathering(100000);
        a.addItem(new ItemStack(Items.OAK_LOG, 4));
        t.tick(200);
        assertEquals(0, count(a, Items.OAK_LOG));
        assertTrue(count(a, Items.OAK_PLANKS) > 0);
        assertTrue(count(a, Items.STICK) > 0);
        assertEquals(1, count(a, Items.CRAFTING_TABLE));
        int placed = 0;
        // The placed table is searched for in the 13×3×13 box from one layer below the pad's
        // surface cell to one layer above it; exactly one must be found.
        for (BlockPos p : BlockPos.betweenClosed(pad.offset(-6, -1, -6), pad.offset(6, 1, 6)))
            if (t.level().getBlockState(p).is(Blocks.CRAFTING_TABLE)) placed++;
        assertEquals(1, placed);
        // Tier 0 means the pickaxe made from the logs is wooden.
        assertEquals(0, pickTier(a));
    }

    @Test
    void upgradesItsPickaxeTierByTierOnlyAtATable(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        OtherPlayerEntity a = agent(t);
        standOn(a, flat(t, 40, 40));
        a.pauseGathering(100000);
        a.addItem(new ItemStack(Items.WOODEN_PICKAXE));
        a.addItem(new ItemStack(Items.COBBLESTONE, 3));
        a.addItem(new ItemStack(Items.STICK, 8));
        // With no crafting table, 100 ticks pass with the wooden pickaxe kept and all 3
        // cobblestone unspent.
        t.tick(100);
        assertEquals(0, pickTier(a));
        assertEquals(3, count(a, Items.COBBLESTONE));

        // The table stands on the surface 7 blocks east; once the agent uses it, the 3 cobblestone
        // must become a stone pickaxe, tier 1.
        BlockPos table = t.level().getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, a.blockPosition().east(7));
        t.level().setBlock(table, Blocks.CRAFTING_TABLE.defaultBlockState(), 3);
        assertTrue(tickUntil(t, 400, () -> pickTier(a) == 1));
        assertEquals(0, count(a, Items.COBBLESTONE));
        // Iron, and later diamonds, are given only after the previous tier is reached, 3 at a
        // time, so each step must rise exactly one tier.
        a.addItem(new ItemStack(Items.IRON_INGOT, 3));
        assertTrue(tickUntil(t, 100, () -> pickTier(a) == 2));
        a.addItem(new ItemStack(Items.DIAMOND, 3));
        assertTrue(tickUntil(t, 100, () -> pickTier(a) == 3));

        // The diamond pickaxe is left 100 uses from breaking; with 3 more diamonds the agent must
        // craft a second one and keep both.
        a.bestPickaxe().setDamageValue(a.bestPickaxe().getMaxDamage() - 100);
        a.addItem(new ItemStack(Items.DIAMOND, 3));
        assertTrue(tickUntil(t, 100, () -> count(a, Items.DIAMOND_PICKAXE) == 2));
    }

    @Test
    void craftsArmourShieldBowTorchesChestFurnaceDoorAndBedAtATable(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        OtherPlayerEntity found = agent(t);
        // Agents are summoned, and the rejected ones discarded, until one wants both a bow and a
        // shield, which the checks below require.
        while (!found.wantsBow() || !found.wantsShield()) {
            found.discard();
            found = agent(t);
        }
        OtherPlayerEntity a = found;
        standOn(a, flat(t, 40, 40));
        a.pauseGathering(100000);
        t.level().setBlock(a.blockPosition().east(2), Blocks.CRAFTING_TABLE.defaultBlockState(), 3);
        for (Item i : new Item[] {Items.IRON_PICKAXE, Items.IRON_AXE, Items.IRON_SWORD}) a.addItem(new ItemStack(i));
        // The 25 ingots are 24 for an iron armour set (5 + 8 + 7 + 4) plus 1 for the shield. The 3
        // string make a bow, the coal makes torches, the 12 cobblestone cover a furnace's 8, the 3
        // wool make a bed, and the planks serve the chest, door, bed and sticks.
        a.addItem(new ItemStack(Items.IRON_INGOT, 25));
        a.addItem(new ItemStack(Items.OAK_PLANKS, 64));
        a.addItem(new ItemStack(Items.STRING, 3));
        a.addItem(new ItemStack(Items.COAL, 2));
        a.addItem(new ItemStack(Items.COBBLESTONE, 12));
        a.addItem(new ItemStack(Items.WHITE_WOOL, 3));
        // Only 3 ticks pass, so everything must be crafted and equipped at the table within them.
        t.tick(3);
        for (var slot : new EquipmentSlot[] {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET})
            assertTrue(a.getItemBySlot(slot).getItem() instanceof ArmorItem, slot.toString());
        // The shield must be worn in the off hand, not just carried.
        assertTrue(a.getOffhandItem().is(Items.SHIELD));
        for (Item i : new Item[] {Items.BOW, Items.TORCH, Items.CHEST, Items.FURNACE, Items.OAK_DOOR, Items.WHITE_BED})
            assertTrue(count(a, i) > 0, i.toString());
    }

    @Test
    void planksSplitOverSlotsAreAllConsumed(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        OtherPlayerEntity a = agent(t);
        a.pauseGathering(100000);
        // Two single planks in separate slots are the 2 that a stick recipe takes; 4 sticks and no
        // planks afterwards show that both slots were drawn from.
        a.getInventory().setItem(0, new ItemStack(Items.OAK_PLANKS, 1));
        a.getInventory().setItem(1, new ItemStack(Items.OAK_PLANKS, 1));
        t.tick(2);
        assertEquals(4, count(a, Items.STICK));
        assertEquals(0, count(a, Items.OAK_PLANKS));

        // Planks of 1 and 3 in slots 0 and 2, with sticks between them, total the 4 a crafting
        // table takes; after 41 ticks the table exists and no plank is left.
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
        // The agent gets 192 planks, three full stacks, and must finish the structure and its door
        // within 2000 ticks.
        for (int i = 0; i < 3; i++) a.addItem(new ItemStack(Items.OAK_PLANKS, 64));
        assertTrue(tickUntil(t, 2000, () -> ShelterBlueprint.isStructurallyComplete(t.level(), a, home) && a.hutHasDoor()));
    }

    @Test
    void enlargesItsHutWhenItsChestsAreFull(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        OtherPlayerEntity a = agent(t);
        BlockPos home = flat(t, 40, 40);
        hut(t, home);
        door(t, home);
        // The first chest position of the tier-0 plan gets a chest with 64 cobblestone in every
        // slot, so it has no free space.
        BlockPos chestPos = ShelterBlueprint.chestPositions(home, 0).get(0);
        t.level().setBlock(chestPos, Blocks.CHEST.defaultBlockState(), 3);
        ChestBlockEntity chest = (ChestBlockEntity) t.level().getBlockEntity(chestPos);
        for (int i = 0; i < chest.getContainerSize(); i++) chest.setItem(i, new ItemStack(Items.COBBLESTONE, 64));
        setHome(a, home);
        a.pauseGathering(100000);
        // Slots 0–29 of the bag hold dirt; with that and the full chest, the shelter must reach
        // tier 1 within 300 ticks.
        for (int i = 0; i < 30; i++) a.getInventory().setItem(i, new ItemStack(Items.DIRT, 64));
        assertTrue(tickUntil(t, 300, () -> a.getShelterTier() == 1));

        // The bag is then reset to an iron axe and 192 planks, and every WALL and CLEAR spot of
        // the tier-1 plan must be satisfied within 4000 ticks.
        a.getInventory().clearContent();
        a.addItem(new ItemStack(Items.IRON_AXE));
        for (int i = 0; i < 3; i++) a.addItem(new ItemStack(Items.OAK_PLANKS, 64));
        var walls = ShelterBlueprint.plan(home, 1).stream()
                .filter(p -> p.type() == SpotType.WALL || p.type() == SpotType.CLEAR).toList();
        assertTrue(tickUntil(t, 4000, () -> walls.stream().allMatch(p -> ShelterBlueprint.isSatisfied(t.level(), a, p))));
    }

    @Test
    void smeltsRawIronAndMeatInItsHomeFurnace(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        OtherPlayerEntity a = agent(t);
        BlockPos home = flat(t, 40, 40);
        setHome(a, home);
        // The furnace is placed at the blueprint's furnace position; the agent does not build it.
        t.level().setBlock(ShelterBlueprint.furnacePos(home), Blocks.FURNACE.defaultBlockState(), 3);
        a.addItem(new ItemStack(Items.RAW_IRON, 3));
        a.addItem(new ItemStack(Items.BEEF, 2));
        a.addItem(new ItemStack(Items.COAL, 1));
        // One coal smelts 8 items, enough for the 5 inputs given: 3 raw iron and 2 beef.
        assertTrue(tickUntil(t, 2000, () -> count(a, Items.IRON_INGOT) == 3 && count(a, Items.COOKED_BEEF) == 2));
        assertEquals(0, count(a, Items.RAW_IRON) + count(a, Items.BEEF));
    }

    @Test
    void fuelsInputLeftInItsFurnaceWithSparePlanks(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        OtherPlayerEntity a = agent(t);
        BlockPos home = flat(t, 40, 40);
        hut(t, home);
        door(t, home);
        setHome(a, home);
        BlockPos at = ShelterBlueprint.furnacePos(home);
        t.level().setBlock(at, Blocks.FURNACE.defaultBlockState(), 3);
        AbstractFurnaceBlockEntity furnace = (AbstractFurnaceBlockEntity) t.level().getBlockEntity(at);
        // Only the input slot 0 holds beef and the fuel slot stays empty, so cooking depends on
        // the agent adding fuel.
        furnace.setItem(0, new ItemStack(Items.BEEF));
        for (int i = 0; i < 3; i++) a.addItem(new ItemStack(Items.OAK_PLANKS, 64));
        // On failure, the message shows what is left in the input and fuel slots.
        assertTrue(tickUntil(t, 1000, () -> count(a, Items.COOKED_BEEF) == 1), "furnace " + furnace.getItem(0) + " / " + furnace.getItem(1));
        assertTrue(furnace.getItem(0).isEmpty());
    }

    @Test
    void eatsBreadWhenHurt(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        OtherPlayerEntity a = agent(t);
        // Health 15 of 20 means 5 points are missing.
        a.setHealth(15f);
        t.tick(60);
        // Exactly one of the 16 breads must be eaten in 60 ticks, with health full again.
        assertEquals(15, count(a, Items.BREAD));
        assertEquals(20f, a.getHealth());
    }

    @Test
    void eatsOnlyGoodFoodAndOnlyWhenTwoHealthAreMissing(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        OtherPlayerEntity a = agent(t);
        a.pauseGathering(100000);
        // Rotten flesh replaces the bread in slot 35, so it is the only food.
        a.getInventory().setItem(35, new ItemStack(Items.ROTTEN_FLESH, 4));
        a.setHealth(15f);
        t.tick(60);
        assertEquals(4, count(a, Items.ROTTEN_FLESH));
        assertEquals(15f, a.getHealth());

        a.addItem(new ItemStack(Items.BREAD, 2));
        // With 1 point missing no bread is eaten; at 2 missing, one of the 2 breads is eaten and
        // health returns to 20.
        a.setHealth(19f);
        t.tick(60);
        assertEquals(2, count(a, Items.BREAD));
        a.setHealth(18f);
        t.tick(60);
        assertEquals(1, count(a, Items.BREAD));
        assertEquals(20f, a.getHealth());

        a.getInventory().clearContent();
        // Raw mutton alone in the bag at 15 health: one of the 4 is eaten within 100 ticks, and
        // health ends at 17.
        a.getInventory().setItem(35, new ItemStack(Items.MUTTON, 4));
        a.setHealth(15f);
        t.tick(100);
        assertEquals(3, count(a, Items.MUTTON), "small raw meat is eaten when it is the only food");
        assertEquals(17f, a.getHealth());
    }

    @Test
    void sleepsInItsBedAtNightOnlyInASafeHutAndWakesByDay(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        OtherPlayerEntity a = agent(t);
        BlockPos home = flat(t, 40, 40);
        // The hut has planks and a bed but no door, and the agent must not fall asleep within 300
        // night ticks.
        hut(t, home);
        setHome(a, home);
        t.tick(20);
        t.run("time set night");
        assertFalse(tickUntil(t, 300, a::isSleeping));

        // Adding the door is the only change; the agent must then sleep within 300 ticks and wake
        // within 20 once it is day.
        door(t, home);
        assertTrue(tickUntil(t, 300, a::isSleeping));
        t.run("time set day");
        assertTrue(tickUntil(t, 20, () -> !a.isSleeping()));
    }
}
