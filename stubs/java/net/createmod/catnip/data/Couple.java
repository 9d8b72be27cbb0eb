// Stand-in for Catnip's Couple (host class, not the real library): an immutable pair of two values of one type.
package net.createmod.catnip.data;

import java.util.Objects;

public final class Couple<T> {
    /**
     * This stub has no getters, unlike Catnip's Couple, which offers getFirst(), getSecond() and
     * get(boolean).
     */
    private final T first;
    private final T second;

    private Couple(T first, T second) {
        this.first = first;
        this.second = second;
    }

    /** The only static two-argument factory (callers find it by reflection). */
    public static <T> Couple<T> create(T first, T second) {
        return new Couple<>(first, second);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Couple<?> couple && Objects.equals(first, couple.first) && Objects.equals(second, couple.second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }

    @Override
    public String toString() {
        return "Couple[" + first + ", " + second + "]";
    }
}
