/*
 * Hooks two game events on the server side. When graves are enabled and keepInventory is off, a
 * dying server player's UUID, name and block position are registered as a death site. When social
 * features are enabled, each server level's post-tick advances the settlement store obtained from
 * that level's server.
 */
package org.dalnozo.event;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.dalnozo.Config;
import org.dalnozo.social.DeathSites;
import org.dalnozo.social.Settlements;

/** Social-layer hooks: death-site registration and settlement ticking. */
@EventBusSubscriber(modid = "other_player", bus = EventBusSubscriber.Bus.GAME)
public final class SocialEvents {
    private SocialEvents() {}

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (!Config.gravesEnabled || !(event.getEntity() instanceof ServerPlayer sp)) return;
        ServerLevel level = sp.serverLevel();
        // Nothing is registered when the keepInventory rule is on.
        if (level.getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) return;
        DeathSites.register(level, sp.getUUID(), sp.getName().getString(), sp.blockPosition());
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (event.getLevel() instanceof ServerLevel level) {
            if (!Config.socialEnabled) return;
            // The store is looked up by server but ticked per level, so it is ticked once for each
            // server level each tick.
            Settlements.get(level.getServer()).tick(level);
        }
    }
}
