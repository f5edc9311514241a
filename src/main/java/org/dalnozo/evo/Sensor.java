package org.dalnozo.evo;

import java.util.function.ToDoubleFunction;

import org.dalnozo.entity.OtherPlayerEntity;

/** A named input: an id and a numeric extractor over an agent's sensed state. */
public record Sensor(String id, ToDoubleFunction<OtherPlayerEntity> fn) {}
