package aries.util;

/** Two values; equal when both values are equal. */
public final class Pair<A, B> {

    public final A v1;
    public final B v2;

    public Pair(A v1, B v2) {
        this.v1 = v1;
        this.v2 = v2;
    }

    public static <A, B> Pair<A, B> create(A v1, B v2) {
        return new Pair<A, B>(v1, v2);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair<?, ?> p = (Pair<?, ?>) o;
        return (v1 == null ? p.v1 == null : v1.equals(p.v1)) && (v2 == null ? p.v2 == null : v2.equals(p.v2));
    }

    @Override
    public int hashCode() {
        return 31 * (v1 == null ? 0 : v1.hashCode()) + (v2 == null ? 0 : v2.hashCode());
    }

    @Override
    public String toString() {
        return "(" + v1 + ", " + v2 + ")";
    }
}
