/*
 * Runs each /otherplayers subcommand through TestServer.run and runAs and compares the returned
 * output lines with the expected text. Each test starts its own server in a temporary directory,
 * so the agent counts begin at zero. runAs(0, …) issues a command at permission level 0 to check
 * that operator-only commands are refused.
 */
package org.dalnozo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.world.damagesource.DamageSource;

import org.dalnozo.entity.OtherPlayerEntity;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** B1–B8: every /otherplayers command run through the dispatcher the mod registered. */
class CommandsTest {

    @Test
    void listsAgentsWithTheirGenesAndRules(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        assertEquals(List.of("Total OtherPlayers loaded: 0"), t.run("otherplayers"));
        assertEquals(List.of("No OtherPlayers loaded."), t.run("otherplayers rules"));

        OtherPlayerEntity agent = t.summonAgent();
        List<String> list = t.run("otherplayers");
        assertEquals(2, list.size());
        assertTrue(list.get(0).startsWith(agent.getGamertag() + " (" + agent.getPersonality().label() + ")"), list.get(0));
        assertEquals("Total OtherPlayers loaded: 1", list.get(1));

        assertEquals(List.of(agent.describeGenes()), t.run("otherplayers genes"));
        List<String> rules = t.run("otherplayers rules");
        assertEquals(agent.describeGenes(), rules.get(0));
        assertEquals(1 + agent.genomeRuleLines().size(), rules.size());
    }

    @Test
    void genePoolReportsAndResetsAfterADeath(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        // The pool is reset first, so the stats output starts from the "no deaths recorded" state.
        t.run("otherplayers genes reset");
        assertTrue(t.run("otherplayers stats").contains("  (empty — no deaths recorded yet)"));

        OtherPlayerEntity agent = t.summonAgent();
        t.tick(20);
        // Damage of 1000 kills the agent outright, and the two ticks that follow let its death
        // reach the gene pool.
        agent.hurt(t.level().damageSources().generic(), 1000f);
        t.tick(2);

        List<String> pool = t.run("otherplayers genes pool");
        assertTrue(pool.get(0).startsWith(agent.getPersonality().label() + " bucket (1):"), pool.toString());
        // The fitness pattern accepts a minus sign and either "." or "," in the number.
        assertTrue(pool.get(1).matches("  fitness -?[0-9.,]+ \\| [0-9]+ rules"), pool.get(1));
        assertEquals("Gene pool total: 1", pool.get(pool.size() - 1));
        assertTrue(t.run("otherplayers stats").stream().anyMatch(l -> l.contains(agent.getPersonality().label() + ": 1 genomes")));

        // A level-0 source must not clear the pool; the operator's reset that follows reports the
        // one genome removed.
        assertFalse(t.runAs(0, "otherplayers genes reset").get(0).startsWith("Gene pool cleared"));
        assertTrue(t.run("otherplayers genes reset").get(0).startsWith("Gene pool cleared (1 genomes removed)"));
        assertEquals(List.of("Gene pool total: 0"), t.run("otherplayers genes pool"));
    }

    @Test
    void settlementsReportWhenNone(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        assertEquals(List.of("No bands or settlements yet — lonely survivors form them."), t.run("otherplayers settlements"));
    }

    @Test
    void simFastForwardsAndIsRefusedToNonOps(@TempDir Path dir) {
        TestServer t = new TestServer(dir);
        // Both a non-operator and a run length of 0 must be refused.
        assertFalse(t.runAs(0, "otherplayers sim 100").get(0).startsWith("Simulation started"));
        assertFalse(t.run("otherplayers sim 0").get(0).startsWith("Simulation started"));

        long before = t.level().getGameTime();
        // After asking for 400 ticks at up to 100 per server tick, two server ticks must advance
        // game time by at least 100.
        assertEquals(List.of("Simulation started: 400 ticks at up to 100 per server tick."), t.run("otherplayers sim 400 100"));
        t.tick(2);
        assertTrue(t.level().getGameTime() - before >= 100, "fast-forwarded " + (t.level().getGameTime() - before));
        t.run("otherplayers sim status");
        t.run("otherplayers sim stop");
        // Once the simulation is stopped, each server tick advances game time by exactly one.
        long stopped = t.level().getGameTime();
        t.tick(2);
        assertEquals(stopped + 2, t.level().getGameTime());
    }
}
