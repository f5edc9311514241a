/*
 * Checks genome-driven behaviour: agents choosing intents from genome rules, the gene pool keeping
 * the fittest genomes of dead agents, and new agents inheriting from that pool. Tests write the
 * static EvolutionConfig fields directly, and restoreConfig reloads the configuration after each
 * test, so those settings do not leak into the next test. The temporary directory is a field, so
 * each test's server and the reload use the same directory.
 */
package org.dalnozo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.util.RandomSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.entity.Personality;
import org.dalnozo.evo.EvolutionConfig;
import org.dalnozo.evo.GenePool;
import org.dalnozo.evo.Genome;
import org.dalnozo.evo.Rule;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** G1–G3: genomes pick intents, enter the gene pool on death and pass on to new spawns. */
class EvolutionTest {
    @TempDir Path dir;

    @AfterEach
    void restoreConfig() {
        // Reloading from the test's directory replaces every EvolutionConfig value a test changed.
        StandInLoader.load(dir, Dist.DEDICATED_SERVER);
    }

    @Test
    void genomePicksIntentAndRulesShowWhichHold() {
        TestServer t = new TestServer(dir);
        OtherPlayerEntity agent = t.summonAgent();
        // Ticking one past the decision interval ensures at least one decision has run.
        t.tick(EvolutionConfig.decisionIntervalTicks + 1);
        assertNotNull(agent.currentIntent());

        List<String> rules = t.run("otherplayers rules");
        // The rules output is the genes header, one line per rule (marked ● or ○), and a final
        // ranking line, so it has two more lines than the genome has rules.
        assertEquals(agent.genome().rules().size() + 2, rules.size());
        for (String line : rules.subList(1, rules.size() - 1)) assertTrue(line.matches("  [●○] .+ -> .+"), line);
        assertTrue(rules.get(rules.size() - 1).startsWith("  ranking: "));

        // Turning evolution off affects only agents summoned afterwards, so the first agent keeps
        // its genome.
        EvolutionConfig.enabled = false;
        OtherPlayerEntity plain = t.summonAgent();
        t.tick(EvolutionConfig.decisionIntervalTicks + 1);
        assertNull(plain.genome());
        assertNull(plain.currentIntent());
        assertEquals(List.of("(no genome — evolution inactive for this entity)"), plain.genomeRuleLines());
    }

    @Test
    void deathsKeepTheFittestPerBucket() {
        TestServer t = new TestServer(dir);
        GenePool.get(t.server).clear();
        // With two slots, a single shared bucket and every other fitness weight set to zero,
        // fitness follows only how long an agent lived.
        EvolutionConfig.poolSizePerBucket = 2;
        EvolutionConfig.perPersonalityBuckets = false;
        EvolutionConfig.wResources = EvolutionConfig.wCollected = EvolutionConfig.wShelter = 0;
        EvolutionConfig.wKills = EvolutionConfig.wHealed = EvolutionConfig.wTasks = 0;
        OtherPlayerEntity[] agents = {t.summonAgent(), t.summonAgent(), t.summonAgent()};
        long born = t.level().getGameTime();
        for (int i = 0; i < agents.length; i++) {
            // The agents die 200, 400 and 600 ticks after being born. The expected fitnesses of 30
            // and 20, in that order, match one point per 20 ticks, so the 200-tick agent is
            // dropped and the bucket lists the higher fitness first.
            t.level().setGameTime(born + 20L * (i + 1) * 10);
            agents[i].hurt(t.level().damageSources().generic(), 1000f);
            t.tick(1);
        }
        List<GenePool.Entry> bucket = GenePool.get(t.server).bucket(Personality.SURVIVOR);
        assertEquals(2, bucket.size());
        assertEquals(30.0, bucket.get(0).fitness(), 0.5);
        assertEquals(20.0, bucket.get(1).fitness(), 0.5);
    }

    @Test
    void newSpawnsInheritFromThePoolOrAreSeeded() {
        TestServer t = new TestServer(dir);
        GenePool pool = GenePool.get(t.server);
        pool.clear();
        // With mutation and crossover off, inheritance is an exact copy: an empty pool gives the
        // default seed, and a pool holding only genome a gives a's rules.
        EvolutionConfig.mutationRate = EvolutionConfig.mutAddRule = EvolutionConfig.mutRemoveRule = EvolutionConfig.mutAction = 0;
        EvolutionConfig.crossoverRate = 0;
        EvolutionConfig.perPersonalityBuckets = false;
        assertEquals(Genome.seedDefault().rules(), t.summonAgent().genome().rules());

        Genome a = Genome.random(RandomSource.create(1)), b = Genome.random(RandomSource.create(2));
        pool.submit(Personality.SURVIVOR, a, 10, 0);
        assertEquals(a.rules(), t.summonAgent().genome().rules());

        pool.submit(Personality.SURVIVOR, b, 10, 0);
        // Once b is also in the pool and crossover always happens, each child's rules come only
        // from the union of both parents. Five spawns give the random cuts several chances to
        // break that.
        EvolutionConfig.crossoverRate = 1;
        Set<Rule> parents = new HashSet<>(a.rules());
        parents.addAll(b.rules());
        for (int i = 0; i < 5; i++) {
            List<Rule> child = t.summonAgent().genome().rules();
            // A crossover whose cuts keep nothing gets one fresh random rule instead.
            assertTrue(parents.containsAll(child) || child.size() == 1, child.toString());
        }
    }
}
