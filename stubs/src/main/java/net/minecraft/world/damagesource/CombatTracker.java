// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.damagesource;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

/** Remembers recent damage to a living entity (cleared after 5 s without damage) for death messages. */
public class CombatTracker {
    public record Entry(DamageSource source, float damage, int time) {}
    private final List<Entry> entries = new ArrayList<>();
    private final LivingEntity mob;
    private int lastDamageTime;

    public CombatTracker(LivingEntity mob) { this.mob = mob; }

    public void recordDamage(DamageSource source, float damage) {
        recheckStatus();
        lastDamageTime = mob.tickCount;
        entries.add(new Entry(source, damage, mob.tickCount));
    }
    public Component getDeathMessage() {
        if (entries.isEmpty()) return Component.translatable("death.attack.generic", mob.getDisplayName());
        return entries.get(entries.size() - 1).source().getLocalizedDeathMessage(mob);
    }
    public void recheckStatus() { if (!entries.isEmpty() && mob.tickCount - lastDamageTime > (mob.isAlive() ? 100 : 300)) entries.clear(); }
}
