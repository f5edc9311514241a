package org.dalnozo.evo;

/** A sampled sensor vector: index-aligned values; out-of-range indices read as 0. */
public final class SensorSnapshot {
    private final double[] values;

    /**
     * The array is kept as given and is not copied.
     */
    public SensorSnapshot(double[] values) { this.values = values; }

    public double get(int index) {
        return (index >= 0 && index < values.length) ? values[index] : 0.0;
    }

    /** Convenience: look up a sensor value by id (linear search). */
    public double getById(String id) {
        // An unknown id gives index -1, which reads as 0.0.
        return get(Sensors.indexOf(id));
    }

    public int size() { return values.length; }
}
