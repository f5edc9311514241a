/*
 * Checks that loading the mod registers its entity type, spawn egg, spawn-egg tab entry, memory
 * type and base attributes, writes a config file whose edited values take effect on the next load,
 * and registers the entity renderer on a client load. Each test starts from its own JUnit
 * temporary directory. The config test rewrites the file and loads again, then restores the
 * defaults and loads once more in a finally block, so the static Config and EvolutionConfig values
 * that other tests read go back to their defaults.
 */
package org.dalnozo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.dalnozo.client.OtherPlayerRenderer;
import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.evo.EvolutionConfig;
import org.dalnozo.registry.ModEntities;
import org.dalnozo.registry.ModItems;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A1–A3: the mod loads through its neoforge.mods.toml, its config file and its client renderer. */
class LoadingTest {

    @Test
    void modRegistersEntityEggMemoryAndAttributes(@TempDir Path dir) {
        // Building the TestServer loads the mod, and its level is needed below to create an
        // entity.
        TestServer t = new TestServer(dir);
        // assertSame checks that the registry holds the very object the mod's holder returns, not
        // just an equal one.
        assertSame(ModEntities.OTHER_PLAYER.get(),
                BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.fromNamespaceAndPath("other_player", "other_player")));
        assertSame(ModItems.OTHER_PLAYER_SPAWN_EGG.get(),
                BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("other_player", "other_player_spawn_egg")));
        assertTrue(StandInLoader.creativeTabContents(CreativeModeTabs.SPAWN_EGGS).stream()
                .anyMatch(s -> s.is(ModItems.OTHER_PLAYER_SPAWN_EGG.get())));
        assertTrue(BuiltInRegistries.MEMORY_MODULE_TYPE.containsKey(
                ResourceLocation.fromNamespaceAndPath("other_player", "gather_target")));

        // Creating the entity from the registered type gives it the attribute set registered for
        // that type, so the base values below come from the mod's registration.
        OtherPlayerEntity agent = ModEntities.OTHER_PLAYER.get().create(t.level());
        assertEquals(20.0, agent.getAttribute(Attributes.MAX_HEALTH).getBaseValue());
        // Movement speed is compared with a tolerance because 0.30 has no exact double form.
        assertEquals(0.30, agent.getAttribute(Attributes.MOVEMENT_SPEED).getBaseValue(), 1e-9);
        assertEquals(1.0, agent.getAttribute(Attributes.ATTACK_DAMAGE).getBaseValue());
        assertEquals(32.0, agent.getAttribute(Attributes.FOLLOW_RANGE).getBaseValue());
    }

    @Test
    void configIsWrittenWithDefaultsAndEditedValuesApply(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("config/other_player-common.toml");
        // The first load writes the config file with its defaults, which are read back as text.
        new TestServer(dir);
        String defaults = Files.readString(file);
        assertTrue(defaults.contains("hostilesEnabled = true"), defaults);
        assertTrue(Config.personalityWeights[7] > 0);

        // The textual replace needs the exact default formatting "key = value"; if a default line
        // differs, the file stays unchanged and the checks below fail.
        Files.writeString(file, defaults.replace("hostilesEnabled = true", "hostilesEnabled = false")
                .replace("decisionIntervalTicks = 10", "decisionIntervalTicks = 37"));
        try {
            TestServer t = new TestServer(dir);
            // copyOfRange excludes its end, so this checks indices 7, 8 and 9; with hostiles off,
            // all three weights are zero, while index 7 was positive under the defaults.
            assertArrayEquals(new int[] {0, 0, 0}, java.util.Arrays.copyOfRange(Config.personalityWeights, 7, 10));
            assertEquals(37, EvolutionConfig.decisionIntervalTicks);
            assertTrue(t.run("otherplayers stats").stream().anyMatch(l -> l.contains("decisionInterval=37t")));
        } finally {
            // Restoring the file and loading again resets the shared static config for tests that
            // run later.
            Files.writeString(file, defaults);
            StandInLoader.load(dir, Dist.DEDICATED_SERVER);
        }
    }

    @Test
    void clientLoadRegistersTheRenderer(@TempDir Path dir) {
        StandInLoader.load(dir, Dist.CLIENT);
        EntityRendererProvider<?> provider = StandInLoader.renderers().get(ModEntities.OTHER_PLAYER.get());
        assertNotNull(provider);
        var renderer = (OtherPlayerRenderer) provider.create(new EntityRendererProvider.Context(new ModelManager()));
        // With a null entity the renderer returns the wide Steve skin.
        assertEquals("minecraft:textures/entity/player/wide/steve.png", renderer.getTextureLocation(null).toString());
    }
}
