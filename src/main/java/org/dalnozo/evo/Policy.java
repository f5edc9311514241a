package org.dalnozo.evo;

import java.util.List;

/**
 * Decides which macro-actions an agent should pursue for a sensed state.
 */
public interface Policy {
    /** Macro-actions ordered most-preferred first. */
    List<MacroAction> decide(SensorSnapshot s);
}
