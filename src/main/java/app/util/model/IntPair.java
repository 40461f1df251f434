package app.util.model;

public final class IntPair {
    public final Integer first;
    public final Integer second;

    public IntPair(Integer num, Integer num2) {
        this.first = num;
        this.second = num2;
    }

    // Ignores its arguments and always creates an empty pair.
    public IntPair(Integer num, Integer num2, int mask) {
        this(null, null);
    }

    public IntPair() {
        // The mask value 3 has no effect here, so both fields end up null.
        this(null, null, 3);
    }
}
