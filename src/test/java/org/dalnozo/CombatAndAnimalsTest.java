package org.dalnozo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.entity.Personality;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** E1–E8: combat and animals, done by the agents' brains and combat controller as the server ticks. */
class CombatAndAnimalsTest {

    private static OtherPlayerEntity agent(TestServer t, Personality p, double dx) {
        for (var e : t.level().getAllEntities()) if (e instanceof Animal) e.discard();
        OtherPlayerEntity a = t.summonAgent();
        a.forcePersonality(p);
        a.getInventory().clearContent();
        for (EquipmentSlot s : EquipmentSlot.values()) a.setItemSlot(s, ItemStack.EMPTY);
        a.pauseGathering(100000);
        a.moveTo(a.getX() + dx, a.getY(), a.getZ());
        return a;
    }

    private static <T extends LivingEntity> T summon(TestServer t, String id, Class<T> type, double x, double y, double z) {
        t.run("summon minecraft:" + id + " " + x + " " + y + " " + z);
        T last = null;
        for (var e : t.level().getAllEntities()) if (type.isInstance(e)) last = type.cast(e);
        return last;
    }

    @Test
    void meleeWithBestWeapon(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        OtherPlayerEntity a = agent(t, Personality.GUARD, 0);
        a.getInventory().setItem(3, new ItemStack(Items.WOODEN_SWORD));
        a.getInventory().setItem(5, new ItemStack(Items.IRON_SWORD));
        Zombie z = summon(t, "zombie", Zombie.class, a.getX() + 3, a.getY(), a.getZ());
        for (int i = 0; i < 20; i++) {
            t.tick(10);
            System.out.println("T a " + a.position() + " hp " + a.getHealth() + " hand " + a.getMainHandItem() + " dmg " + a.getMainHandItem().getDamageValue()
                + " z " + z.position() + " hp " + z.getHealth() + " alive " + z.isAlive() + " resp " + a.combatResponseLabel() + " tgt " + a.combatTargetLabel());
        }
    }

    @Test
    void bow(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        OtherPlayerEntity a = agent(t, Personality.GUARD, 0);
        a.getInventory().setItem(3, new ItemStack(Items.BOW));
        a.getInventory().setItem(4, new ItemStack(Items.ARROW, 16));
        var z = summon(t, "skeleton", net.minecraft.world.entity.monster.Skeleton.class, a.getX() + 10, a.getY(), a.getZ());
        for (int i = 0; i < 20; i++) {
            t.tick(10);
            System.out.println("T a " + a.position() + " hp " + a.getHealth() + " hand " + a.getMainHandItem() + " arrows " + a.countItems(s -> s.is(Items.ARROW))
                + " z " + z.position() + " hp " + z.getHealth() + " alive " + z.isAlive() + " resp " + a.combatResponseLabel() + " tgt " + a.combatTargetLabel());
        }
    }
}
