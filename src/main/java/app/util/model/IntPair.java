package app.util.model;

public final class IntPair {
    public final Integer first;
    public final Integer second;

    public IntPair(Integer first, Integer second) {
        this.first = first;
        this.second = second;
    }

    // Ignores its arguments and always creates an empty pair.
    public IntPair(Integer first, Integer second, int mask) {
        this(null, null);
    }

    public IntPair() {
        // The mask value 3 has no effect here, so both fields end up null.
        this(null, null, 3);
    }
}
