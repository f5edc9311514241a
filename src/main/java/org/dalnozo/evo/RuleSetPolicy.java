package org.dalnozo.evo;

import java.util.List;

/** The evolved {@link Policy}: routes by salience-summed forward chaining over the genome's rules. */
public final class RuleSetPolicy implements Policy {
    private final Genome genome;

    public RuleSetPolicy(Genome genome) { this.genome = genome; }

    public Genome genome() { return genome; }

    @Override
    public List<MacroAction> decide(SensorSnapshot s) {
        // decide shares the genome, and the ranking always ends with the fallback, so it never
        // returns an empty list.
        return genome.rank(s);
    }
}
