/*
 * Covers two kinds of agent behaviour. The first is what right-clicking an agent does, depending
 * on who clicks and what they hold: recruiting with food, healing, taking gifts, opening the
 * agent's inventory, toggling following, and trading surplus for emeralds. The second is
 * self-rescue: each of those tests builds a hazard with setBlock, places a survivor in it and
 * ticks the server until the agent has escaped. The click and lastMessage helpers let the tests
 * check both the interaction result and the chat line the player received.
 */
package org.dalnozo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;

import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.entity.Personality;
import org.dalnozo.registry.ModMemories;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** C4 right-click interactions and C7 self-rescue ticks. */
class InteractionAndRescueTest {

    private static ServerPlayer join(TestServer t, String name) {
        ServerPlayer p = new ServerPlayer(t.server, t.level(), name);
        t.server.getPlayerList().placeNewPlayer(p);
        return p;
    }

    private static InteractionResult click(ServerPlayer p, OtherPlayerEntity a, ItemStack held) {
        p.setItemInHand(InteractionHand.MAIN_HAND, held);
        return p.interactOn(a, InteractionHand.MAIN_HAND);
    }

    /**
     * Returns the text of the newest message the player received, and throws if it has received
     * none.
     */
    private static String lastMessage(ServerPlayer p) {
        var m = p.getReceivedMessages();
        return m.get(m.size() - 1).getString();
    }

    private static OtherPlayerEntity survivor(TestServer t) {
        OtherPlayerEntity a = t.summonAgent();
        a.forcePersonality(Personality.SURVIVOR);
        return a;
    }

    @Test
    void foodRecruitsThenTheOwnerGivesOpensTheBagAndTogglesFollowing(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        ServerPlayer p = join(t, "Player");
        OtherPlayerEntity a = survivor(t);
        String name = a.getGamertag();

        ItemStack bread = new ItemStack(Items.BREAD, 2);
        // The first loaf recruits the agent and is consumed, leaving one of the two.
        assertEquals(InteractionResult.CONSUME, click(p, a, bread));
        assertTrue(a.isOwnedBy(p));
        assertEquals(1, bread.getCount());
        assertEquals(name + " joined you as a companion", lastMessage(p));

        a.setHealth(10);
        // Once the agent is owned, the second loaf heals it from 10 to the expected 16 and empties
        // the stack.
        click(p, a, bread);
        assertEquals(16f, a.getHealth(), "the owner's food heals");
        assertTrue(bread.isEmpty());

        int coal = a.countItems(s -> s.is(Items.COAL));
        ItemStack gift = new ItemStack(Items.COAL, 5);
        assertEquals(InteractionResult.CONSUME, click(p, a, gift));
        assertTrue(gift.isEmpty());
        assertEquals(coal + 5, a.countItems(s -> s.is(Items.COAL)));

        // Sneaking with an empty hand opens a chest menu over the agent's own inventory and leaves
        // following switched on. Without sneaking, each empty-hand click toggles following and
        // sends a matching message.
        p.setShiftKeyDown(true);
        click(p, a, ItemStack.EMPTY);
        assertSame(a.getInventory(), ((ChestMenu) p.containerMenu).getContainer());
        assertTrue(a.isFollowing());
        p.closeContainer();

        p.setShiftKeyDown(false);
        click(p, a, ItemStack.EMPTY);
        assertFalse(a.isFollowing());
        assertEquals(name + " will stay and work here", lastMessage(p));
        click(p, a, ItemStack.EMPTY);
        assertTrue(a.isFollowing());
        assertEquals(name + " is now following you", lastMessage(p));
    }

    @Test
    void otherPlayersTradeEmeraldsForTheSurplus(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        ServerPlayer owner = join(t, "Player"), q = join(t, "Stranger");
        OtherPlayerEntity a = survivor(t);
        click(owner, a, new ItemStack(Items.BREAD));
        // A stranger holding bread gets PASS while the agent has no surplus: no menu opens and the
        // owner keeps the companion.
        assertEquals(InteractionResult.PASS, click(q, a, new ItemStack(Items.BREAD)), "nothing to sell");
        assertNull(q.containerMenu);
        assertTrue(a.isOwnedBy(owner), "a stranger's food does not steal a companion");

        // Holding 80 cobblestone gives a single offer of 32 cobblestone for one emerald.
        a.getInventory().addItem(new ItemStack(Items.COBBLESTONE, 64));
        a.getInventory().addItem(new ItemStack(Items.COBBLESTONE, 16));
        assertEquals(InteractionResult.CONSUME, click(q, a, ItemStack.EMPTY));
        assertEquals(1, a.getOffers().size());
        var offer = a.getOffers().get(0);
        assertTrue(offer.getCostA().is(Items.EMERALD) && offer.getCostA().getCount() == 1);
        assertTrue(offer.getResult().is(Items.COBBLESTONE) && offer.getResult().getCount() == 32);

        MerchantMenu menu = (MerchantMenu) q.containerMenu;
        menu.setSelectionHint(0);
        menu.getSlot(0).set(new ItemStack(Items.EMERALD, 3));
        // Quick-moving the result slot (2) with three emeralds in payment slot 0 is expected to
        // complete one trade. The agent goes from 80 to 48 cobblestone and gains one emerald, and
        // the player's 36 main slots hold the 32 blocks.
        assertEquals(32, menu.quickMoveStack(q, 2).getCount());
        assertEquals(48, a.countItems(s -> s.is(Items.COBBLESTONE)));
        assertEquals(1, a.countItems(s -> s.is(Items.EMERALD)));
        int got = 0;
        for (int i = 0; i < 36; i++) if (q.getInventory().getItem(i).is(Items.COBBLESTONE)) got += q.getInventory().getItem(i).getCount();
        assertEquals(32, got);

        assertSame(q, a.getTradingPlayer());
        // Once the trading player is 20 blocks away, two ticks are enough for trading to end.
        q.moveTo(a.getX() + 20, a.getY(), a.getZ());
        t.tick(2);
        assertNull(a.getTradingPlayer(), "trading ends when the player walks away");

        OtherPlayerEntity raider = t.summonAgent();
        raider.forcePersonality(Personality.RAIDER);
        assertEquals(InteractionResult.PASS, click(q, raider, new ItemStack(Items.BREAD)));
        assertFalse(raider.isOwned());
    }

    private static BlockPos surface(ServerLevel level, int x, int z) {
        return level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
    }

    @Test
    void breaksTheBlockInItsHead(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        OtherPlayerEntity a = survivor(t);
        // Stone placed in the agent's head space must be gone after one tick.
        BlockPos head = a.blockPosition().above();
        t.level().setBlock(head, Blocks.STONE.defaultBlockState(), 3);
        t.tick(1);
        assertTrue(t.level().getBlockState(head).isAir());
    }

    @Test
    void climbsOutOfLava(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        ServerLevel level = t.level();
        OtherPlayerEntity a = survivor(t);
        BlockPos g = surface(level, a.getBlockX() + 8, a.getBlockZ());
        // Fills a 3×3 patch, two blocks deep, with lava just below the surface 8 blocks away, and
        // drops the agent into the lower layer.
        for (BlockPos q : BlockPos.betweenClosed(g.offset(-1, -2, -1), g.offset(1, -1, 1)))
            level.setBlock(q, Blocks.LAVA.defaultBlockState(), 3);
        a.moveTo(g.getX() + 0.5, g.getY() - 2, g.getZ() + 0.5);
        t.tick(2);
        assertTrue(a.isInLava());
        // The agent gets up to 100 ticks to leave the lava, plus 5 more, before the checks.
        for (int i = 0; i < 100 && a.isInLava(); i++) t.tick(1);
        t.tick(5);
        assertFalse(a.isInLava());
        assertTrue(a.isAlive());
        float hp = a.getHealth();
        // Health not falling over the next 45 ticks shows the agent is no longer burning.
        t.tick(45);
        assertTrue(a.getHealth() >= hp, "the fire was put out");
    }

    @Test
    void fillerUnderAFallingAgentBreaksTheFall(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        ServerLevel level = t.level();
        OtherPlayerEntity a = survivor(t), b = survivor(t);
        // Only agent a has cobblestone. Both agents fall 20 blocks, three blocks either side of
        // a's start, so b's damage shows the fall hurts and a's full health shows it was broken. A
        // spent block, 4 down to 3, shows how.
        a.getInventory().addItem(new ItemStack(Items.COBBLESTONE, 4));
        BlockPos ga = surface(level, a.getBlockX() + 3, a.getBlockZ()), gb = surface(level, a.getBlockX() - 3, a.getBlockZ());
        a.moveTo(ga.getX() + 0.5, ga.getY() + 20, ga.getZ() + 0.5);
        b.moveTo(gb.getX() + 0.5, gb.getY() + 20, gb.getZ() + 0.5);
        t.tick(80);
        assertEquals(a.getMaxHealth(), a.getHealth());
        assertTrue(b.getHealth() < b.getMaxHealth(), "no filler: the fall hurts");
        assertEquals(3, a.countItems(s -> s.is(Items.COBBLESTONE)));
    }

    @Test
    void digsUpThroughTheRoofWhenOutOfAirUnderWater(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        ServerLevel level = t.level();
        OtherPlayerEntity a = survivor(t);
        BlockPos g = surface(level, a.getBlockX() + 6, a.getBlockZ());
        // Water fills depths 2 to 4 under the surface, and depth 1 becomes a dirt roof, so the
        // agent starts at the bottom of the water with solid blocks above it.
        for (int dy = 2; dy <= 4; dy++) level.setBlock(g.below(dy), Blocks.WATER.defaultBlockState(), 3);
        BlockPos roof = g.below();
        level.setBlock(roof, Blocks.DIRT.defaultBlockState(), 3);
        a.moveTo(g.getX() + 0.5, g.getY() - 4, g.getZ() + 0.5);
        // The roof must be broken within 200 ticks. After that, 100 ticks of air must refill more
        // than 200 air supply, with no health lost.
        for (int i = 0; i < 200 && !level.getBlockState(roof).isAir(); i++) t.tick(1);
        assertTrue(level.getBlockState(roof).isAir());
        t.tick(100);
        assertTrue(a.getAirSupply() > 200 && a.getHealth() == a.getMaxHealth(), "air " + a.getAirSupply());
    }

    @Test
    void stuckWatchdogNudgesAnAgentThatCannotMove(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        OtherPlayerEntity a = survivor(t);
        // With zero movement speed and a log set as its gather target 10 blocks away, the agent
        // keeps a walk target but cannot move.
        a.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0);
        BlockPos log = surface(t.level(), a.getBlockX() + 10, a.getBlockZ());
        t.level().setBlock(log, Blocks.OAK_LOG.defaultBlockState(), 3);
        a.getBrain().setMemory(ModMemories.GATHER_TARGET.get(), log);
        double y0 = a.getY();
        int wanted = 0, hop = -1;
        for (int i = 0; i < 600 && hop < 0; i++) {
            t.tick(1);
            // hop takes the count of consecutive ticks with a walk target up to the tick before
            // the rise is seen, and the count is then updated for this tick. If no rise above 0.2
            // blocks happens within 600 ticks, hop stays -1 and the assertion fails. Requiring at
            // least 199 means the watchdog must not nudge the agent early.
            if (a.getY() > y0 + 0.2) hop = wanted;
            wanted = a.getBrain().hasMemoryValue(MemoryModuleType.WALK_TARGET) ? wanted + 1 : 0;
        }
        assertTrue(hop >= 199, "nudged after " + hop + " ticks of wanting to move");
    }
}
